/*
 * Checks the app's statusbar notification and its icon table under Robolectric. The first test
 * feeds battery readings through AppHost, switches the indicator setting on and off, and reads the
 * posted notification back from the shadow NotificationManager. The second checks that each entry
 * of StatusbarIcons.DEFAULT_ICONS names the drawable for its own level.
 */
package com.talbetor.beautiful.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.BatteryManager;

import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;
import com.talbetor.beautiful.battery.utils.StatusbarIcons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryApplicationTest {

    @Test
    public void statusbarIndicatorFollowsBatteryAndGoesWhenTurnedOff() {
        AppHost host = new AppHost();
        host.startService();
        host.battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 3900, 315);
        SettingsProvider.getInstance().setStatusbarIndicatorEnabled(true);
        AppHost.idle();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals("Discharging 40%", title(notifications.getAllNotifications().get(0)));

        // A second reading must update the indicator in place rather than add one, so the count
        // stays 1. The title, text and icon then follow level 41, and the temperature 320 shows as
        // 32.0°C because it is given in tenths of a degree.
        host.battery(41, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 3950, 320);
        assertEquals(1, notifications.size());
        Notification indicator = notifications.getAllNotifications().get(0);
        assertEquals("Charging 41%", title(indicator));
        assertEquals("32.0°C / 3950 mV", indicator.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.stat_battery_41, indicator.getSmallIcon().getResId());
        // FLAG_ONGOING_EVENT marks the notification as one the user cannot swipe away.
        assertTrue((indicator.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Switching the setting off must remove the notification once the queued work has run.
        SettingsProvider.getInstance().setStatusbarIndicatorEnabled(false);
        AppHost.idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void everyStatusbarIconIsTheDrawableOfItsLevel() {
        Resources res = new AppHost().app.getResources();
        // There are 101 entries, one per level from 0 to 100 inclusive. The entry name check below
        // catches an array that is out of order, not only one with a missing drawable.
        assertEquals(101, StatusbarIcons.DEFAULT_ICONS.length);
        for (int level = 0; level <= 100; level++) {
            int id = StatusbarIcons.DEFAULT_ICONS[level];
            assertEquals("stat_battery_" + level, res.getResourceEntryName(id));
            assertNotNull(res.getDrawable(id));
        }
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }
}
