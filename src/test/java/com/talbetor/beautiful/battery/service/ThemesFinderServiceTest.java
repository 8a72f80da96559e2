/*
 * Runs ThemesFinderService by hand and checks the theme cache under the app's files folder. Each
 * cached name starts with its package and a colon, and the app alone gives six. A new theme
 * package adds more, and a THEME_REMOVED request deletes that package's files again.
 */
package com.talbetor.beautiful.battery.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.talbetor.beautiful.battery.AppHost;
import com.talbetor.beautiful.battery.utils.AppIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ThemesFinderServiceTest {

    private static final String THEME = "com.talbetor.beautiful.battery.theme.neon";

    @Test
    public void themeFilesAreCachedOnStartupAndInstallAndRemovedWithTheirPackage() {
        AppHost host = new AppHost();
        host.startService();
        File themes = new File(host.app.getFilesDir(), "themes");

        host.runIntentService(ThemesFinderService.class);
        assertEquals(6, themes.list().length);
        assertTrue(themes.list()[0].startsWith(host.app.getPackageName() + ":"));
        // The first broadcast the app sent must be THEMES_LOADING_FINISHED.
        assertEquals(AppIntents.THEMES_LOADING_FINISHED, shadowOf(host.app).getBroadcastIntents().get(0).getAction());

        // A theme package arrives; its resources hold the same skin.xml as the app's own.
        PackageInfo theme = new PackageInfo();
        theme.packageName = THEME;
        shadowOf(host.app.getPackageManager()).installPackage(theme);
        ShadowPackageManager.resources.put(THEME, host.app.getResources());
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", THEME, null)));
        AppHost.idle();
        host.runIntentService(ThemesFinderService.class);
        // Only more than six is required, since the test does not fix how many files the theme
        // package adds.
        assertTrue(Arrays.toString(themes.list()), themes.list().length > 6);

        // The removal is asked for with the THEME_REMOVED action and the package name as an extra.
        // Afterwards only the app's own six files may remain.
        host.app.startService(new Intent(host.app, ThemesFinderService.class).setAction(AppIntents.THEME_REMOVED)
                .putExtra(AppIntents.EXTRA_THEME_PACKAGE, THEME));
        host.runIntentService(ThemesFinderService.class);
        for (String name : themes.list()) {
            assertTrue(name, name.startsWith(host.app.getPackageName() + ":"));
        }
        assertEquals(6, themes.list().length);
    }
}
