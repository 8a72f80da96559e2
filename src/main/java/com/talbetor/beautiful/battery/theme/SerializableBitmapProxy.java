/*
 * Wraps a bitmap loaded from a drawable resource of another installed package so that it can
 * travel inside a serialized object. Only the package name and resource id go into the stream; the
 * bitmap is looked up again through the PackageManager both at construction and after
 * deserialization, using the application instance from BatteryApplication as the context.
 */
package com.talbetor.beautiful.battery.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.talbetor.beautiful.battery.BatteryApplication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>
 * Class implements {@link Serializable} contract to include Bitmap object in a
 * serializable object.
 * </p>
 */
public class SerializableBitmapProxy implements Serializable {

    private static final long serialVersionUID = 8258546980317221727L;

    private int mResId;

    private String mPackageName;

    /**
     * Never written to the stream; it is rebuilt from mPackageName and mResId.
     */
    private Bitmap mBitmap;

    public SerializableBitmapProxy(int resId, String packageName) {
        this.mResId = resId;
        this.mPackageName = packageName;
        this.mBitmap = createBitmap();
    }

    /**
     * Gives null when the package is not installed; otherwise the resource is cast to
     * BitmapDrawable, so a resource of any other drawable kind throws ClassCastException.
     */
    private Bitmap createBitmap() {
        BitmapDrawable dr;
        Bitmap bitmap;
        Context context = BatteryApplication.getInstance();
        Resources res = getResourses(context, mPackageName);
        if (res != null) {
            dr = (BitmapDrawable) res.getDrawable(mResId);
            bitmap = dr.getBitmap();
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    private Resources getResourses(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Resources resources;
        try {
            resources = packageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        return resources;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Writes the package name and then the id; readObject must read them in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(mPackageName);
        out.writeInt(mResId);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        mPackageName = (String) in.readObject();
        mResId = in.readInt();
        // Deserialization resolves the resources again, so the bitmap reflects whatever that
        // package holds at read time, or null if the package is gone.
        mBitmap = createBitmap();
    }

}
