/*
 * Boots the whole app under Robolectric with real draws and view animations, printing what a user
 * would see and saving screenshots. It covers the widget after one battery reading, the navigation
 * activity with its title, themes and drawer, the themes pager's download page, and the dialog a
 * row click opens. A server runs around it all.
 */
package com.talbetor.beautiful.battery;

import android.app.Dialog;
import android.os.BatteryManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetor.beautiful.battery.features.themes.downloader.ThemeInfo;

import com.talbetor.beautiful.battery.theme.BaseTheme;
import com.talbetor.beautiful.battery.theme.ThemeEngine;
import com.talbetor.beautiful.battery.ui.AppNavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

/**
 * The start command (mvn test -Pstart): boots the app as a phone would and shows what it shows,
 * with the stand-in server of stubs/server running for its time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is stopped in finally, so a failing run does not leave it up.
        StandInServerHost.start();
        try {
            run();
        } finally {
            StandInServerHost.stop();
        }
    }

    private void run() throws Exception {
        // The phone's display: frames are drawn, so the drawer slides and view animations run.
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
        AppHost host = new AppHost();
        host.startService();
        // Level 40 of scale 100, discharging, plugged 0 (shown as the battery source), 3900 mV,
        // and 315 tenths of a degree, which Utils formats as 31.5 °C.
        host.battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 3900, 315);
        host.addWidget();
        System.out.println("widget screenshot: " + AppHost.screenshot(host.widgetView(), "widget"));

        AppNavigationActivity activity = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        AppHost.idle();
        System.out.println("action bar title: " + activity.getSupportActionBar().getTitle());
        for (BaseTheme theme : ThemeEngine.getInstance().getThemesAsList()) {
            System.out.println("theme: " + theme.getThemeName());
        }
        System.out.println("launcher screenshot: " + AppHost.screenshot(activity, "launcher"));

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Two seconds pass on the main clock, so delayed work of the first run has run before the
        // drawer is checked.
        AppHost.advance(2000);
        System.out.println("drawer shown by itself on first run: "
                + ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerVisible(drawer));
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("drawer entry: " + drawer.getAdapter().getItem(i));
        }
        System.out.println("drawer screenshot: " + AppHost.screenshot(activity, "drawer"));

        // The themes screen's second page: the themes list and thumbnails from the stand-in server.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
        ((ViewPager) activity.findViewById(R.id.themes_pager)).setCurrentItem(1, false);
        ListView download = (ListView) activity.findViewById(R.id.themes_download_list_view);
        // The download list gets its adapter only after work on other threads finishes, so idle
        // rounds repeat up to 40 times and stop as soon as an adapter appears.
        for (int i = 0; i < 40 && download.getAdapter() == null; i++) {
            AppHost.idle();
        }
        // One second of drawn frames lets the list's animation finish before the list is printed
        // and captured.
        AppHost.frames(activity, 1000);
        // The adapter check guards against a list that did not load within those rounds.
        for (int i = 0; download.getAdapter() != null && i < download.getAdapter().getCount(); i++) {
            ThemeInfo theme = (ThemeInfo) download.getAdapter().getItem(i);
            System.out.println("download list: " + theme.getThemeName() + " (" + theme.getThemePackage() + ")");
        }
        System.out.println("download screenshot: " + AppHost.screenshot(activity, "download"));

        // Clicks position 1 with no row view; the newest dialog is then taken as the one the click
        // opened.
        download.performItemClick(null, 1, 1);
        AppHost.idle();
        Dialog premium = ShadowDialog.getLatestDialog();
        System.out.println("premium dialog: " + ((TextView) premium.findViewById(R.id.dialog_message)).getText());
        System.out.println("premium dialog screenshot: " + AppHost.screenshot(premium.getWindow().getDecorView(), "premium_dialog"));
    }
}
