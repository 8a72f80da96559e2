package com.talbetor.beautiful.battery.utils.cache;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font file of the assets once and hands out the same Typeface after that.
 */
public class TypefaceCache {

    private static final HashMap<String, Typeface> sCache = new HashMap<String, Typeface>();

    public static Typeface get(Context context, String fontFileName) {
        // The lock covers both the lookup and the put, so two threads never load the same file
        // twice.
        synchronized (sCache) {
            Typeface typeface = sCache.get(fontFileName);
            if (typeface == null) {
                // Loaded through the application context's assets, so the cached typeface refers
                // to no activity.
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontFileName);
                sCache.put(fontFileName, typeface);
            }
            return typeface;
        }
    }
}
