/*
 * Lays out one Preview per theme from ThemeEngine in a scrolling column under a Save button, and
 * on Save writes each preview as PNG images at several charge levels into the app's external files
 * directory. The previews are kept in pl in display order so save can redraw and capture each one.
 */
package com.talbetor.beautiful.battery.internal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talbetor.beautiful.battery.theme.BaseTheme;
import com.talbetor.beautiful.battery.theme.ThemeEngine;
import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PreviewGen extends Activity implements View.OnClickListener {

    private static final String TAG = PreviewGen.class.getSimpleName();

    List<Preview> pl = new ArrayList<>();

    /**
     * Returns whatever the view's drawing cache holds, which needs the cache enabled, as onCreate
     * does for every preview.
     */
    public static Bitmap loadBitmapFromView(View v) {
        return v.getDrawingCache();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView sv = new ScrollView(getApplicationContext());
        setContentView(sv);
        LinearLayout ll = new LinearLayout(getApplicationContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        Button btn = new Button(getApplicationContext());
        btn.setText("Save");
        ll.addView(btn);
        btn.setOnClickListener(this);

        List<BaseTheme> list = ThemeEngine.getInstance().getThemesAsList();
        for (BaseTheme theme : list) {
            Log.d(TAG,theme.getThemePackage());
            Preview pr = new Preview(getApplicationContext());
            pr.setPreview(theme);
            pr.setDrawingCacheEnabled(true);
            pl.add(pr);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.addView(pr, lp);

        }
        sv.addView(ll);
    }

    private void save() {
        File fold = getExternalFilesDir(null);
        for (Preview preview :pl) {
            // Each theme gets its own folder named after its package; mkdir's result is ignored,
            // so an existing folder is reused.
            File file = new File(fold, preview.packageName);
            file.mkdir();
            // File names follow the array index, so preview0 shows level 37, preview1 59, preview2
            // 100 and preview3 10, all with the same temperature and voltage.
            int[] level = {37, 59, 100, 10};
            for (int i = 0; i < level.length; i++) {
                preview.updateValues(327, 3789, level[i]);
                Bitmap bmp = loadBitmapFromView(preview);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file.toString() + "/" + "preview" + i + ".png");
                    // Quality is ignored for PNG, which is lossless.
                    bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                } catch (Exception e) {
                    // Any failure, including a null bitmap, is printed and only that image is
                    // skipped while the loop goes on.
                    e.printStackTrace();
                } finally {
                    Utils.closeQuietly(out);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        save();
    }

}
