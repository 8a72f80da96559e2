package com.talbetor.beautiful.battery;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * The phone starts each app launch in a new process: before each test's application is created
 * (and on AppHost.restartApp), the app's static singletons are dropped, as a new process would
 * not have them. Registered in META-INF/services.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    /**
     * Each listed class must declare a static field named sInstance. A renamed class or field
     * fails every test's setup rather than letting a singleton leak into the next test.
     */
    private static final String[] SINGLETONS = {
            "com.talbetor.beautiful.battery.BatteryInfo",
            "com.talbetor.beautiful.battery.features.history.HistoryDBHelper",
            "com.talbetor.beautiful.battery.features.history.HistoryManager",
            "com.talbetor.beautiful.battery.features.themes.downloader.ThemesDownloader",
            "com.talbetor.beautiful.battery.theme.ThemeEngine",
            "com.talbetor.beautiful.battery.theme.ThemeEngineController",
            "com.google.analytics.tracking.android.EasyTracker",
            "com.google.analytics.tracking.android.GoogleAnalytics",
    };

    @Override
    public void onSetupApplicationState() {
        clearSingletons();
    }

    /**
     * This is public so a restart inside one test can drop the singletons again.
     */
    public static void clearSingletons() {
        try {
            for (String name : SINGLETONS) {
                Field field = Class.forName(name).getDeclaredField("sInstance");
                // setAccessible lets the field be cleared whatever its access modifier.
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
