/*
 * Builds PreviewGen with native graphics, so views are drawn to real pixels. It then clicks the
 * first row of its list and reads back the four PNG files written under the app's external files
 * folder.
 */
package com.talbetor.beautiful.battery.internal;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.talbetor.beautiful.battery.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewGenTest {

    @Test
    public void saveWritesFourPreviewsPerThemePackage() throws Exception {
        PreviewGen activity = Robolectric.buildActivity(PreviewGen.class).setup().get();
        AppHost.idle();
        // The list is the first child of the content view's first child. It holds one extra row
        // ahead of six others, and that first row is the one clicked.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        list = (ViewGroup) list.getChildAt(0);
        assertEquals(1 + 6, list.getChildCount());

        list.getChildAt(0).performClick();

        File folder = new File(activity.getExternalFilesDir(null), activity.getPackageName());
        for (int i = 0; i < 4; i++) {
            BufferedImage png = ImageIO.read(new File(folder, "preview" + i + ".png"));
            assertEquals(146, png.getWidth());
            assertEquals(72, png.getHeight());
        }
    }
}
