/*
 * Wraps a LinkedHashMap kept in access order, so both reads and writes make an entry the newest.
 */
package com.talbetor.beautiful.battery.utils.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most size elements; adding one more drops the least recently used.
 */
public class CacheLRU {

    private final LinkedHashMap<Object, Object> mMap;

    public CacheLRU(final int size) {
        mMap = new LinkedHashMap<Object, Object>(size + 1, 1f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
                // Runs after each put; with size 2, adding a third key drops the one used longest
                // ago.
                return size() > size;
            }
        };
    }

    public Object getElement(Object key) {
        return mMap.get(key);
    }

    public void addElement(Object key, Object value) {
        mMap.put(key, value);
    }
}
