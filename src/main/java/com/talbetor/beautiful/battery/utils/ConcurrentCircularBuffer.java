/*
 * Keeps the latest entries in a fixed array under one lock and copies them out oldest first.
 */
package com.talbetor.beautiful.battery.utils;

import java.lang.reflect.Array;

/**
 * Fixed-size ring of the latest entries; once full, each add overwrites the oldest one.
 */
public class ConcurrentCircularBuffer<T> {

    private final T[] mBuffer;

    /**
     * A T[] cannot be built from the type parameter alone, so the class is kept for the result
     * array of snapshot.
     */
    private final Class<T> mType;

    private int mNext;

    private int mCount;

    @SuppressWarnings("unchecked")
    public ConcurrentCircularBuffer(Class<T> type, int capacity) {
        mType = type;
        mBuffer = (T[]) Array.newInstance(type, capacity);
    }

    public synchronized void add(T item) {
        mBuffer[mNext] = item;
        mNext = (mNext + 1) % mBuffer.length;
        if (mCount < mBuffer.length) {
            mCount++;
        }
    }

    /**
     * Returns the entries oldest first.
     */
    @SuppressWarnings("unchecked")
    public synchronized T[] snapshot() {
        T[] result = (T[]) Array.newInstance(mType, mCount);
        // With capacity 4 after six adds, mNext is 2 and mCount 4, so start is (2 - 4 + 4) % 4 = 2
        // and the copy reads slots 2, 3, 0, 1.
        int start = (mNext - mCount + mBuffer.length) % mBuffer.length;
        for (int i = 0; i < mCount; i++) {
            result[i] = mBuffer[(start + i) % mBuffer.length];
        }
        return result;
    }
}
