package com.talbetor.beautiful.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.talbetor.beautiful.battery.features.history.HistoryDBHelper;
import com.talbetor.beautiful.battery.features.history.HistoryManager;
import com.talbetor.beautiful.battery.features.themes.downloader.ThemesDownloader;
import com.talbetor.beautiful.battery.service.BeautifulBatteryService;
import com.talbetor.beautiful.battery.theme.ThemeEngine;
import com.talbetor.beautiful.battery.theme.ThemeEngineController;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Does the phone's part for the start and the tests: starts the battery service that the
 * application asked for, delivers battery readings, runs started intent services, adds the
 * widget, draws screenshots.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();

    public BeautifulBatteryService service;

    public int widgetId;

    public void startService() {
        Intent started = shadowOf(app).getNextStartedService();
        // No flags and start id 1, as for a first start.
        service = Robolectric.buildService(BeautifulBatteryService.class, started).create().startCommand(0, 1).get();
        idle();
    }

    /**
     * Runs the next started service of the given IntentService class as the system does: creates
     * it, hands it the intent, and destroys it once it has stopped itself. Services started
     * before it are passed over.
     */
    public <T extends IntentService> void runIntentService(Class<T> type) {
        Intent started = shadowOf(app).getNextStartedService();
        // The type must have been started, or started turns null and this throws. Intents passed
        // over are used up.
        while (!started.getComponent().getClassName().equals(type.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        IntentServiceController<T> controller = Robolectric.buildIntentService(type, started).create().startCommand(0, 1);
        idle();
        // A service that has not stopped itself stays created, as the system would keep it.
        if (shadowOf(controller.get()).isStoppedBySelf()) {
            controller.destroy();
        }
    }

    /** The app started again in a new process: no singletons left, the application created anew. */
    public void restartApp() {
        // Singletons are cleared first, so onCreate builds new ones instead of reusing the old.
        FreshProcess.clearSingletons();
        app.onCreate();
        idle();
    }

    /** Hands the service the start commands the app sent it since (the system's part). */
    public void deliverServiceStarts() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Starts of other services are used up and dropped here.
            if (intent.getComponent().getClassName().equals(BeautifulBatteryService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
        idle();
    }

    public void battery(int level, int status, int plugged, int voltage, int temperature) {
        // Scale 100 makes level a percentage.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PRESENT, true);
        // Sticky, so receivers registered later still get the last reading, as on a phone.
        app.sendStickyBroadcast(intent);
        idle();
    }

    public void addWidget() {
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(BatteryWidgetProvider.class, R.layout.layout_widget);
        idle();
    }

    public View widgetView() {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    /** Installs a theme package whose apk holds only a skin.xml asset, then tells the app. */
    public void installThemePackage(String packageName) throws Exception {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/skin.xml"));
        zip.write(("<themes><theme name=\"Extra X\"><layout view=\"widget_layout_x\" frame_count=\"10\""
                + " bat_img_view=\"widget_battery_image\" /></theme></themes>").getBytes("UTF-8"));
        zip.close();
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Registered so the package manager hands out these resources for the package, and
        // getResourcesForApplication reads the skin.xml from this apk.
        ShadowApplicationPackageManager.resources.put(packageName,
                new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()));
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Sent after installPackage, so receivers find the package when the broadcast arrives.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        idle();
    }

    /**
     * The system's part of startActivityForResult: starts the activity that the given one asked
     * for, lets it finish, and hands its result back to the asker.
     */
    public static void finishStartedForResult(Activity asker, Class<? extends Activity> started) {
        Intent request = shadowOf(asker).getNextStartedActivityForResult().intent;
        Activity activity = Robolectric.buildActivity(started, request).create().get();
        // The result code and data are taken right after create; an activity that finishes later
        // hands back only what it had set by then.
        shadowOf(asker).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle();
    }

    /** Runs what the app posted, on its own threads too, until all is quiet. */
    public static void idle() {
        // Five rounds with pauses, so work that one thread posts to another, or that a background
        // thread posts late, runs in a later round.
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers of threads that have ended are skipped.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the settings writes posted so far and what their listeners do, then what they posted. */
    public static void settle() {
        // Read by reflection, so the name must match the field in SettingsProvider exactly as it
        // is spelled there.
        HandlerThread worker = ReflectionHelpers.getField(SettingsProvider.getInstance(), "mWorkerhread");
        // The worker runs first, so what its listeners post to the main looper exists before idle
        // runs it.
        shadowOf(worker.getLooper()).idle();
        idle();
    }

    /** Lets the given time pass on the main thread's clock, running what falls due. */
    public static void advance(long millis) {
        // Time passes in 16 ms steps, about one frame each, so timed work falls due in order. The
        // last step may overshoot: 1000 gives 63 steps, or 1008 ms.
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        idle();
    }

    /**
     * The phone's renderer: draws the activity's window frame by frame for the given time, each
     * frame at its own frame time, so that view animations (e.g. a list's layout animation) run.
     */
    public static void frames(Activity activity, long millis) {
        View view = activity.getWindow().getDecorView();
        Object attachInfo = ReflectionHelpers.getField(view, "mAttachInfo");
        // One bitmap is reused for every frame. The view must already be laid out, since a width
        // or height of 0 makes createBitmap throw.
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        for (long passed = 0; passed < millis; passed += 16) {
            // Each frame's drawing time is the current uptime, which view animations read to work
            // out their progress.
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            view.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        idle();
    }

    public static File screenshot(View view, String name) throws Exception {
        // A view outside any window, such as the widget's, is first put in one so it gets measured
        // and laid out; the recursive call then draws it.
        if (!view.isAttachedToWindow()) {
            // Shown as the home screen shows a widget: in a window of its own, 320 x 110 dp.
            WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
            // Times 2 is the xhdpi density of the test's configuration.
            windows.addView(view, new WindowManager.LayoutParams(320 * 2, 110 * 2,
                    WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT));
            idle();
            try {
                return screenshot(view, name);
            } finally {
                // Removed after drawing, so the same view can be added to a window again.
                windows.removeView(view);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative to the working directory.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        return screenshot(activity.getWindow().getDecorView(), name);
    }
}
