package com.talbetor.beautiful.battery.recievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseActivity;
import com.talbetor.beautiful.battery.AppHost;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.theme.BaseTheme;
import com.talbetor.beautiful.battery.theme.ThemeEngine;
import com.talbetor.beautiful.battery.ui.AppNavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PackageUpdateRecieverTest {

    private static final String THEME_PACKAGE = "com.talbetor.beautiful.battery.theme.x";

    @Test
    public void themePackageIsListedWhilePremiumAndGoesWhenRemoved() throws Exception {
        AppHost host = new AppHost();
        host.startService();
        AppNavigationActivity activity = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        AppHost.idle();
        buyPremium(activity);

        install(host.app);
        ListAdapter page = ((ListView) activity.findViewById(R.id.installed_themes_list)).getAdapter();
        assertEquals(7, page.getCount());
        assertEquals("Extra X", ((BaseTheme) page.getItem(6)).getThemeName());

        shadowOf(host.app.getPackageManager()).deletePackage(THEME_PACKAGE);
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + THEME_PACKAGE)));
        AppHost.idle();
        assertEquals(6, page.getCount());
    }

    @Test
    public void themePackageIsNotListedWithoutPremium() throws Exception {
        AppHost host = new AppHost();
        host.startService();
        install(host.app);
        for (BaseTheme theme : ThemeEngine.getInstance().getThemesAsList()) {
            assertFalse(THEME_PACKAGE.equals(theme.getThemePackage()));
        }
    }

    private static void buyPremium(AppNavigationActivity activity) {
        BillingService.setAnswerPaid(true);
        try {
            activity.startPremiumFlow();
            Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
            PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, buy).create().get();
            shadowOf(activity).receiveResult(buy, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        } finally {
            BillingService.setAnswerPaid(false);
        }
        AppHost.idle();
    }

    /** Installs a theme package whose apk holds only a skin.xml asset, then tells the app. */
    private static void install(Application app) throws Exception {
        File apk = new File(app.getCacheDir(), "theme.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/skin.xml"));
        zip.write(("<themes><theme name=\"Extra X\"><layout view=\"widget_layout_x\" frame_count=\"10\""
                + " bat_img_view=\"widget_battery_image\" /></theme></themes>").getBytes("UTF-8"));
        zip.close();
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        ShadowApplicationPackageManager.resources.put(THEME_PACKAGE,
                new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()));
        PackageInfo info = new PackageInfo();
        info.packageName = THEME_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = THEME_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + THEME_PACKAGE)));
        AppHost.idle();
    }
}
