/*
 * Checks the widget's charging animation. Each change of battery state or setting is followed by
 * deliverServiceStarts, and frame() reads the widget image's drawable level as the frame on show.
 */
package com.talbetor.beautiful.battery.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.BatteryManager;
import android.widget.ImageView;

import com.talbetor.beautiful.battery.AppHost;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeautifulBatteryServiceTest {

    @Test
    public void chargingAnimationStepsToLastFrameLoopsAndStops() {
        AppHost host = new AppHost();
        host.startService();
        host.addWidget();
        host.battery(41, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 3900, 315);
        SettingsProvider.getInstance().setWidgetChargingAnimEnabled(true);
        AppHost.idle();
        host.deliverServiceStarts();
        assertEquals(4, frame(host));

        host.battery(41, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 3900, 315);
        host.deliverServiceStarts();
        StringBuilder frames = new StringBuilder();
        // Takes eight samples 400 ms apart. If the first step lands before the first sample the
        // text is 56789456, otherwise 45678945, which is what the pattern's two optional digits
        // allow.
        for (int i = 0; i < 8; i++) {
            AppHost.advance(400);
            frames.append(frame(host));
        }
        // one step every 400 ms from the level's frame (4) to the last (9), then again from 4
        assertTrue(frames.toString(), frames.toString().matches("4?56789456?"));

        // Discharging stops the animation: after 1200 ms, which is three steps' time, the frame is
        // still the level's frame 4.
        host.battery(41, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 3900, 315);
        host.deliverServiceStarts();
        AppHost.advance(1200);
        assertEquals(4, frame(host));

        host.battery(41, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 3900, 315);
        host.deliverServiceStarts();
        AppHost.advance(1000);
        // Turning the setting off after 1000 ms of charging must also bring the frame back to 4
        // and keep it there.
        SettingsProvider.getInstance().setWidgetChargingAnimEnabled(false);
        AppHost.idle();
        host.deliverServiceStarts();
        AppHost.advance(1200);
        assertEquals(4, frame(host));
    }

    private static int frame(AppHost host) {
        return ((ImageView) host.widgetView().findViewById(R.id.widget_battery_image)).getDrawable().getLevel();
    }
}
