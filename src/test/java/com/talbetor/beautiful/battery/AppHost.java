package com.talbetor.beautiful.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.talbetor.beautiful.battery.service.BeautifulBatteryService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Does the phone's part for the start and the tests: starts the battery service that the
 * application asked for, delivers battery readings, adds the widget, draws screenshots.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();

    public BeautifulBatteryService service;

    public int widgetId;

    public void startService() {
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(BeautifulBatteryService.class, started).create().startCommand(0, 1).get();
        idle();
    }

    /** The app started again in a new process: no singletons left, the application created anew. */
    public void restartApp() {
        FreshProcess.clearSingletons();
        app.onCreate();
        idle();
    }

    /** Hands the service the start commands the app sent it since (the system's part). */
    public void deliverServiceStarts() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
        idle();
    }

    public void battery(int level, int status, int plugged, int voltage, int temperature) {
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

    /** Runs what the app posted, on its own threads too, until all is quiet. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the given time pass on the main thread's clock, running what falls due. */
    public static void advance(long millis) {
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        idle();
    }

    public static File screenshot(View view, String name) throws Exception {
        if (!view.isAttachedToWindow()) {
            // Shown as the home screen shows a widget: in a window of its own, 320 x 110 dp.
            WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
            windows.addView(view, new WindowManager.LayoutParams(320 * 2, 110 * 2,
                    WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT));
            idle();
            try {
                return screenshot(view, name);
            } finally {
                windows.removeView(view);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        return screenshot(activity.getWindow().getDecorView(), name);
    }
}
