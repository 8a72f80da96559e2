/*
 * Checks the installed-themes screen with native graphics. Tapping the fourth theme redraws the
 * widget with charge and temperature text, checks only that theme's row and stores its package and
 * layout name in APP_PREFS. It also starts an animated preview whose drawn pixels change over
 * time. After restartApp, ThemeEngine restores the stored theme, and a stored layout name the
 * package does not offer falls back to "Bubbles Blue". A second test checks that
 * ThemesSwitcherAdapter builds a new view for another theme instead of reusing the one passed in.
 * NATIVE graphics mode makes Bitmap drawing produce real pixels, so the sameAs comparisons are
 * meaningful.
 */
package com.talbetor.beautiful.battery.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.os.BatteryManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetor.beautiful.battery.AppHost;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.theme.BaseTheme;
import com.talbetor.beautiful.battery.theme.ThemeEngine;
import com.talbetor.beautiful.battery.ui.AppNavigationActivity;
import com.talbetor.beautiful.battery.ui.adapters.ThemesSwitcherAdapter;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;
import com.talbetor.beautiful.battery.ui.widget.CrossFadeAnimationDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstalledThemesFragmentTest {

    @Test
    public void tappingThemeRedrawsWidgetStoresItAndPlaysItsPreview() {
        AppHost host = new AppHost();
        host.startService();
        // The temperature is given in tenths of a degree: 315 becomes the "31.5°C" checked below.
        host.battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 3900, 315);
        host.addWidget();
        AppNavigationActivity activity = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        AppHost.idle();
        ListView list = (ListView) activity.findViewById(R.id.installed_themes_list);
        // Position 3 of the installed list is Grunge Pink.
        BaseTheme grunge = (BaseTheme) list.getAdapter().getItem(3);
        assertEquals("Grunge Pink", grunge.getThemeName());

        list.performItemClick(null, 3, 3);
        AppHost.advance(400);

        // only this theme's layout has the extended info views
        assertEquals("40 %", text(host.widgetView(), R.id.widget_charge_text));
        assertEquals("31.5°C", text(host.widgetView(), R.id.widget_temperature));
        // Only the tapped row is checked; its neighbour at position 2 is not.
        assertTrue(checked(list, 3));
        assertFalse(checked(list, 2));
        SharedPreferences prefs = host.app.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
        // The stored theme id is the app's own package, because Grunge Pink ships inside the app.
        assertEquals("com.talbetor.beautiful.battery", prefs.getString(SettingsProvider.KEY_THEME_ID, null));
        assertEquals("widget_layout_grunge_pink", prefs.getString(SettingsProvider.KEY_THEME_LAYOUT_NAME, null));

        ImageView preview = (ImageView) ((ImageSwitcher) activity.findViewById(R.id.page_switcher)).getCurrentView();
        // The preview drawable must already be running right after the tap.
        assertTrue(((Animatable) preview.getDrawable()).isRunning());
        Bitmap first = draw(preview);
        AppHost.advance(1600);
        // Two draws 1600 apart must differ, which shows that the animation moves between frames.
        assertFalse(first.sameAs(draw(preview)));
        // not started yet, the preview already shows its first frame
        CrossFadeAnimationDrawable still = grunge.getAnimatedPreview();
        still.setBounds(0, 0, 40, 40);
        Bitmap painted = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        still.draw(new Canvas(painted));
        // A fresh 40×40 bitmap is fully transparent, so any painted pixel makes the two differ.
        assertFalse(painted.sameAs(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));

        host.restartApp();
        // After the restart, the engine must hand back the same theme that was stored before.
        assertEquals(grunge, ThemeEngine.getInstance().getCurrentTheme());

        // a layout its package no longer offers: the package's first theme is taken
        prefs.edit().putString(SettingsProvider.KEY_THEME_LAYOUT_NAME, "widget_layout_removed").commit();
        host.restartApp();
        assertEquals("Bubbles Blue", ThemeEngine.getInstance().getCurrentTheme().getThemeName());
    }

    @Test
    public void themePreviewIsNotReusedForAnotherTheme() {
        ThemesSwitcherAdapter adapter = new ThemesSwitcherAdapter(new AppHost().app, ThemeEngine.getInstance().getThemesAsList());

        View classic = adapter.getView(0, null, null);
        // Passes Classic's view as convertView; a reused instance would show Classic's preview
        // under Flat Battery.
        View flat = adapter.getView(1, classic, null);
        assertNotSame(classic, flat);
        assertEquals("Flat Battery", ThemeEngine.getInstance().getThemesAsList().get(1).getThemeName());
    }

    private static boolean checked(ListView list, int position) {
        // getChildAt indexes visible children only, so the first visible position is subtracted.
        // For example, position 3 with first visible position 1 is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((CheckedTextView) row.findViewById(R.id.theme_name)).isChecked();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Bitmap draw(View view) {
        // The view must already be laid out; a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
