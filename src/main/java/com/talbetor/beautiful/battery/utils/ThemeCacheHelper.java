/*
 * Loads bitmaps from other installed packages' resources by package name and resource id. It keeps
 * them in an LRU memory cache capped at an eighth of the VM heap. One process-wide instance is
 * built by create(Context) and fetched with getInstance, which throws until create has run.
 */
package com.talbetor.beautiful.battery.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

public class ThemeCacheHelper {

    // Get max available VM memory, exceeding this amount will throw an
    // OutOfMemory exception. Stored in kilobytes as LruCache takes an
    // int in its constructor.
    static final int MAX_MEMORY = (int)(Runtime.getRuntime().maxMemory() / 1024);

    // Use 1/8th of the available memory for this memory cache.
    static final int CACHE_SIZE = MAX_MEMORY / 8;

    private static final String TAG = ThemeCacheHelper.class.getSimpleName();

    private Context mContext;

    private PackageManager mPm;

    private static ThemeCacheHelper sInstanse;

    /**
     * Each call replaces the previous instance along with its cache.
     */
    public static synchronized void create(Context c) {
        Log.d(TAG, "thems cache size = " + CACHE_SIZE);
        sInstanse = new ThemeCacheHelper(c);
    }

    public static synchronized ThemeCacheHelper getInstance() {
        if (sInstanse == null) {
            throw new IllegalStateException("call create() first");
        }
        return sInstanse;
    }

    private ThemeCacheHelper(Context c) {
        mContext = c;
        mPm = c.getPackageManager();
    }

    /**
     * The capacity and sizeOf both count kilobytes: a 1080×1920 ARGB_8888 bitmap has 4320 row
     * bytes, so 4320 × 1920 / 1024 = 8100 KB. Integer division counts a bitmap under 1 KB as 0.
     */
    private LruCache<String, Bitmap> mPreviewChache = new LruCache<String, Bitmap>(CACHE_SIZE) {

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight() / 1024;
        }

    };

    public Bitmap loadBitmap(String pkg, int id) {
        String key = new StringBuilder().append(pkg).append(":").append(id).toString();
        Bitmap bitmap = mPreviewChache.get(key);

        if (bitmap == null) {
            Log.d(TAG, new StringBuilder().append(key)
                    .append(" not found in memory cache").toString());
            try {
                Resources r = mPm.getResourcesForApplication(pkg);
                // Only NameNotFoundException is caught, so a drawable that is not a BitmapDrawable
                // throws ClassCastException to the caller.
                BitmapDrawable dr = (BitmapDrawable)r.getDrawable(id);
                bitmap = dr.getBitmap();
                mPreviewChache.put(key, bitmap);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package returns null and caches nothing, so the next call for that key
                // tries again.
                Log.e(e);
            }
        }
        return bitmap;
    }

}
