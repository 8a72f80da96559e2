/*
 * Static helpers that turn battery extras into display strings and read the voltage from kernel
 * files when needed. They also open system and market screens with intents that may have no
 * handler, and send analytics hits through the application's tracker when one exists. The
 * temperature unit is read from the settings singleton on every call, so a changed unit shows up
 * on the next formatted value.
 */
package com.talbetor.beautiful.battery.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;

import com.talbetor.beautiful.battery.BatteryApplication;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog;
import com.talbetor.beautiful.battery.ui.dialogs.TwoButtonDialogBuilder;
import com.talbetor.beautiful.battery.ui.dialogs.helpers.BaseDialogHelper;
import com.talbetor.beautiful.battery.ui.dialogs.helpers.ChangelogDialogHelper;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Formatting of battery values, small intent helpers and the analytics calls of the app.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Kernel files holding the battery voltage, in microvolts or millivolts.
     */
    private static final String[] VOLTAGE_FILES = {
            "/sys/class/power_supply/battery/voltage_now",
            "/sys/class/power_supply/battery/batt_vol"
    };

    public static String getFormatedLevel(int level) {
        return getFormatedLevel(level, true);
    }

    /**
     * 40 gives "40 %" with the space and "40%" without; the one-argument form uses the space.
     */
    public static String getFormatedLevel(int level, boolean withSpace) {
        return level + (withSpace ? " %" : "%");
    }

    private static boolean isFahrenheit() {
        return SettingsProvider.VALUE_FARENHEIGHT.equals(SettingsProvider.getInstance().getTemperatureUnit());
    }

    /**
     * The temperature arrives in tenths of a degree Celsius and is shown in the chosen unit with
     * one decimal, without the unit: 315 gives "31.5", or "88.7" in Fahrenheit.
     */
    public static String getTemperatureString(int temperature) {
        float value = temperature / 10f;
        if (isFahrenheit()) {
            value = value * 9 / 5 + 32;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device language is.
        return String.format(Locale.US, "%.1f", value);
    }

    public static String getTemperatureUnitString() {
        return isFahrenheit() ? "\u00b0F" : "\u00b0C";
    }

    public static String getFormatedTemperature(int temperature) {
        return getTemperatureString(temperature) + getTemperatureUnitString();
    }

    public static String getFormatedVoltage(int voltage) {
        return voltage + " mV";
    }

    public static String getFormatedStatus(Context context, int plugged) {
        // Only the three single-source values get their own text; 0, a combination of flags or any
        // unknown value falls to the battery text.
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return context.getString(R.string.power_source_ac);
            case BatteryManager.BATTERY_PLUGGED_USB:
                return context.getString(R.string.power_source_usb);
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return context.getString(R.string.power_source_wireless);
            default:
                return context.getString(R.string.power_source_battery);
        }
    }

    /**
     * Reads the voltage from the kernel for devices whose battery broadcast carries it in volts;
     * returns millivolts, or 0 when no file can be read.
     */
    public static int htcVoltageHack() {
        // Files are tried in order, and the first one that reads and parses wins.
        for (String path : VOLTAGE_FILES) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(path));
                // An empty file makes readLine return null, so trim throws; like a missing file or
                // a non-number, that lands in the catch and the next file is tried.
                int value = Integer.parseInt(reader.readLine().trim());
                // Values above 100000 are taken as microvolts: 3900000 becomes 3900, while 3900 is
                // kept as millivolts.
                return value > 100000 ? value / 1000 : value;
            } catch (Exception e) {
                Log.d(TAG, "no voltage in " + path);
            } finally {
                // Runs on the return path too, so the reader is closed whether parsing worked or
                // not.
                closeQuietly(reader);
            }
        }
        return 0;
    }

    public static boolean isStringOk(String value) {
        // Null, empty and whitespace-only strings all count as not ok.
        return value != null && value.trim().length() > 0;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(e);
            }
        }
    }

    /**
     * The system's battery usage screen, or null when nothing on the device shows it.
     */
    public static Intent getSystemBatteryIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        // resolveActivity gives null when no installed activity handles the action, so callers
        // must check for null before starting the intent.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return intent;
    }

    public static void showChangelogDialog(Activity activity) {
        AppDialog.Builder builder = new AppDialog.Builder(new TwoButtonDialogBuilder(activity), 0);
        BaseDialogHelper helper = new ChangelogDialogHelper(activity, builder);
        // The dialog is prepared with the changelog title before getDialog is asked for it.
        helper.prepare(activity.getString(R.string.menu_chnagelog), null);
        helper.getDialog().show();
    }

    public static void rateApp(Context context) {
        trackClickAction("rate_app");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // With no market app installed the click has still been tracked, and only a warning is
        // logged.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no market app");
        }
    }

    public static void showInstalledAppDetails(Context context, String packageName) {
        // The package: uri names which app's details screen opens; a missing screen is logged, not
        // thrown.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no details screen for " + packageName);
        }
    }

    public static int getCodeVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package the manager cannot find yields 0.
            return 0;
        }
    }

    public static int dip2pix(int dip, Context context) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5 +
        // 0.5 = 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static void trackEvent(String category, String action, String label) {
        BatteryApplication app = BatteryApplication.getInstance();
        // Without the application instance or its tracker the hit is dropped silently, so a
        // missing tracker does not stop the caller.
        if (app != null && app.getTracker() != null) {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("hitType", "event");
            hit.put("category", category);
            hit.put("action", action);
            hit.put("label", label);
            app.getTracker().send(hit);
        }
    }

    public static void trackClickAction(String action) {
        trackEvent("ui_action", "click", action);
    }

    public static void trackScreen(Class<?> screen) {
        BatteryApplication app = BatteryApplication.getInstance();
        if (app != null && app.getTracker() != null) {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("hitType", "appview");
            // Screens are reported by simple class name, so two classes with the same name in
            // different packages report as the same screen.
            hit.put("screenName", screen.getSimpleName());
            app.getTracker().send(hit);
        }
    }

    public static void trackThemeSelection(String themeName) {
        trackEvent("theme", "select", themeName);
    }

    public static void trackPremiumThemeSelection(String themeName) {
        trackEvent("premium_theme", "select", themeName);
    }

    public static void trackPremiumDialogAction(boolean accepted) {
        // The choice is carried in the action, buy or cancel, with no label.
        trackEvent("premium_dialog", accepted ? "buy" : "cancel", null);
    }
}
