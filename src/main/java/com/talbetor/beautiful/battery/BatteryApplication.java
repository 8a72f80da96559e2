/*
 * Sets up process-wide state when the app starts: crash reporting, a shared background Handler,
 * analytics, the settings, theme and cache singletons, and the image loader, then starts the
 * battery and theme-finder services. A settings listener sends each changed key to the matching
 * refresh, so changes to analytics, app mode, widget action, status bar indicator, temperature
 * unit or charging animation take effect without a restart. updateStatusbar and
 * updateChargingAnimStatus read the shared BatteryInfo values and turn them into an ongoing
 * notification or an enable/disable request to BeautifulBatteryService. Other code reaches this
 * object through the static getInstance.
 */
package com.talbetor.beautiful.battery;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;

import com.talbetor.beautiful.battery.service.BeautifulBatteryService;
import com.talbetor.beautiful.battery.service.ThemesFinderService;
import com.talbetor.beautiful.battery.theme.ThemeEngine;
import com.talbetor.beautiful.battery.theme.ThemeEngineController;
import com.talbetor.beautiful.battery.ui.AppNavigationActivity;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;
import com.talbetor.beautiful.battery.utils.AppIntents;
import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.StatusbarIcons;
import com.talbetor.beautiful.battery.utils.ThemeCacheHelper;
import com.talbetor.beautiful.battery.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * Crash reports go to the configured form URI as JSON over HTTP PUT with basic authentication, and
 * the user sees a toast with the crash_report_text string.
 */
@ReportsCrashes( formKey = "",
formUri = "http://crash-reports.example/acra-myapp/_design/acra-storage/_update/report",
httpMethod = HttpSender.Method.PUT,
reportType = HttpSender.Type.JSON,
formUriBasicAuthLogin = "REPORT_LOGIN_PLACEHOLDER",
formUriBasicAuthPassword = "REPORT_PASSWORD_PLACEHOLDER",
mode = ReportingInteractionMode.TOAST,
resToastText = R.string.crash_report_text)
public class BatteryApplication extends Application {
    private static final String TAG = BatteryApplication.class.getSimpleName();

    /**
     * Set near the end of onCreate, so getInstance returns null until then.
     */
    private static BatteryApplication sInstanse;
    /**
     * A fixed notification id, so each updateStatusbar call replaces the same indicator and cancel
     * removes exactly that one.
     */
    private static final int INDICATOR_ID = 1234;

    /**
     * Posts work to the "Shared Thread" HandlerThread so callers can run it off the main thread;
     * this class never quits that thread.
     */
    private Handler mSharedNonUIHandler;

    private EasyTracker mTracker;

    @Override
    public void onCreate() {
        long start = System.currentTimeMillis();
        Log.d(TAG, "#time onCreate");
        // ACRA is initialised first so that crashes in the rest of startup are reported.
        ACRA.init(this);

        HandlerThread handlerThread = new HandlerThread("Shared Thread");
        handlerThread.start();
        // The thread must be started before getLooper, which waits until the looper exists.
        mSharedNonUIHandler = new Handler(handlerThread.getLooper());

        mTracker = EasyTracker.getInstance(this);

        // The three singletons are created before initAnalytics and the listener below, because
        // both call SettingsProvider.getInstance.
        SettingsProvider.create(this);
        ThemeEngineController.create(this);
        ThemeCacheHelper.create(this);

        initAnalytics();

        // Only the listed keys trigger work and any other key is ignored. Status bar indicator and
        // temperature unit both rebuild the notification, because the temperature text is part of
        // it.
        SettingsProvider.getInstance().addListener(new SettingsProvider.SettingsListener() {
            @Override
            public void onSettingChanged(String key) {
                if(key.equals(SettingsProvider.KEY_IS_ANALYTICS_ENABLED))
                    initAnalytics();
                else if(key.equals(SettingsProvider.KEY_APP_MODE))
                    ThemeEngine.getInstance().reloadThemes();
                else if(key.equals(SettingsProvider.KEY_WIDGET_ACTION))
                    ThemeEngine.getInstance().updateWidget();
                else if(key.equals(SettingsProvider.KEY_STATUSBAR_INDICATOR) || key.equals(SettingsProvider.KEY_TEMPERATURE_UNIT))
                    updateStatusbar();
                else if(key.equals(SettingsProvider.KEY_WIDGET_CHARGING_ANIM))
                    updateChargingAnimStatus();
            }
        });

        Intent battaryServiceIntent = new Intent(this, BeautifulBatteryService.class);
        startService(battaryServiceIntent);
        // ThemesFinderService gets the APP_STARTUP action, while the battery service above gets a
        // plain intent with no action.
        startService(new Intent(this, ThemesFinderService.class).setAction(AppIntents.APP_STARTUP));

        sInstanse = this;
        initImageLoader(getApplicationContext());
        super.onCreate();
        Log.d(TAG, "#time onCreate finished :" + (System.currentTimeMillis() - start));
    }

    public EasyTracker getTracker() {
        return mTracker;
    }

    /**
     * Any image load without its own options shows def_theme_icon while loading, for empty URIs
     * and on failure, and is cached in memory and on disk. Disk files are named by the MD5 of the
     * URI, and the most recently queued request runs first (LIFO) on threads two steps below
     * normal priority.
     */
    public void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.def_theme_icon)
                .showImageForEmptyUri(R.drawable.def_theme_icon)
                .showImageOnFail(R.drawable.def_theme_icon)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY -2)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .defaultDisplayImageOptions(defaultOptions)
        .build();
        ImageLoader.getInstance().init(config);
    }

    public static BatteryApplication getInstance() {
        return sInstanse;
    }

    @Override
    public void onTerminate() {
    }

    /**
     * Sets the opt-out from the current setting on each call, so calling it again after the
     * setting changes turns analytics on or off.
     */
    private void initAnalytics() {
        GoogleAnalytics gAnalytics = GoogleAnalytics.getInstance(getApplicationContext());
        if(SettingsProvider.getInstance().isAnalyticsEnabled()) {
            Log.d(TAG, "ENABLE ANALYTICS!");
            gAnalytics.setAppOptOut(false);
        } else {
            Log.d(TAG, "DISABLE ANALYTICS!");
            gAnalytics.setAppOptOut(true);
        }
    }

    /**
     * Sends DISABLE_CHARGING_ANIM when the setting is off. Otherwise it sends ENABLE_CHARGING_ANIM
     * only while charging below 100. For example, level 80 while charging enables it, while level
     * 100 while charging or level 80 while discharging disables it.
     */
    public void updateChargingAnimStatus() {
        boolean chargingAnimEnabled = SettingsProvider.getInstance().isWidgetChargingAnimEnabled();
        Intent batteryService = new Intent(this, BeautifulBatteryService.class);
        if(!chargingAnimEnabled) {
            batteryService.setAction(AppIntents.DISABLE_CHARGING_ANIM);
            startService(batteryService);
        } else {
            BatteryInfo info = BatteryInfo.getInstance();
            if(info.getLevel() != 100 && info.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
                batteryService.setAction(AppIntents.ENABLE_CHARGING_ANIM);
            } else {
                batteryService.setAction(AppIntents.DISABLE_CHARGING_ANIM);
            }
            startService(batteryService);
        }
    }

    /**
     * Cancels the indicator when it is disabled. Otherwise it posts an ongoing notification under
     * INDICATOR_ID, with the charge status as title, temperature and voltage as text, and an icon
     * picked by level.
     */
    public void updateStatusbar() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        boolean statusBarEnabled = SettingsProvider.getInstance().isStatusbarEnabled();
        if(!statusBarEnabled) {
            notificationManager.cancel(INDICATOR_ID);
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setOngoing(true);

            BatteryInfo info = BatteryInfo.getInstance();

            String title = null;
            // There is no default case, so a status other than the four handled, such as unknown,
            // leaves the title null. Not charging is shown the same as discharging.
            switch (info.getStatus()) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    title = getString(R.string.charging) + " " + Utils.getFormatedLevel(info.getLevel(), false);
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    title = getString(R.string.discharging) + " " + Utils.getFormatedLevel(info.getLevel(), false);
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    title = getString(R.string.charged);
                    break;
            }

            int level = info.getLevel();
            mBuilder.setContentTitle(title);
            String info1 = Utils.getFormatedTemperature(info.getTemperature());
            String info2 = Utils.getFormatedVoltage(info.getVoltage());
            String contentText = info1 + " / " + info2;
            mBuilder.setContentText(contentText);
            // The level is used directly as an array index, so it must lie within DEFAULT_ICONS;
            // level 57 picks element 57.
            mBuilder.setSmallIcon(StatusbarIcons.DEFAULT_ICONS[level]);

            Intent intentOnClick = new Intent(this, AppNavigationActivity.class);
            // Tapping the notification opens AppNavigationActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentOnClick, 0);
            mBuilder.setContentIntent(pendingIntent);
            // A fixed when value keeps the notification's time the same each time it is reposted.
            mBuilder.setWhen(0);
            Notification notification = mBuilder.build();
            notificationManager.notify(INDICATOR_ID, notification);
        }
    }

    public Handler getSharedNonUIHandler() {
        return mSharedNonUIHandler;
    }
}
