package com.talbetor.beautiful.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.talbetor.beautiful.battery.service.BeautifulBatteryService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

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
        while (!started.getComponent().getClassName().equals(type.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        IntentServiceController<T> controller = Robolectric.buildIntentService(type, started).create().startCommand(0, 1);
        idle();
        if (shadowOf(controller.get()).isStoppedBySelf()) {
            controller.destroy();
        }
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
        if (view.getWidth() == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(320 * 2, View.MeasureSpec.EXACTLY);
            int h = View.MeasureSpec.makeMeasureSpec(110 * 2, View.MeasureSpec.EXACTLY);
            view.measure(w, h);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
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
