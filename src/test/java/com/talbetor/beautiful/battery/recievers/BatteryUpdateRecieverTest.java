/*
 * Sends battery readings through AppHost and checks three results: the BatteryInfo singleton, the
 * home screen widget drawn with a theme that shows temperature and voltage, and one row per
 * reading in each history table. The last step repeats the previous reading to show that an
 * unchanged broadcast stores nothing.
 */
package com.talbetor.beautiful.battery.recievers;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetor.beautiful.battery.AppHost;
import com.talbetor.beautiful.battery.BatteryInfo;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.features.history.HistoryDBHelper;
import com.talbetor.beautiful.battery.theme.ThemeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryUpdateRecieverTest {

    @Test
    public void broadcastUpdatesInfoHistoryAndWidgetAndUnchangedValueAddsNoRow() {
        AppHost host = new AppHost();
        host.startService();
        host.addWidget();
        // Grunge Pink: a theme with extended info
        ThemeEngine.getInstance().applyNewTheme(ThemeEngine.getInstance().getThemesAsList().get(3));

        // The fourth and fifth values show as 3900 mV and 31.5°C, since 315 is in tenths of a
        // degree. Level 40 gives frame 4, and with no plug the plug icon is hidden.
        host.battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 3900, 315);
        assertEquals(40, BatteryInfo.getInstance().getLevel());
        assertWidget(host.widgetView(), "40 %", 4, "31.5°C", "3900 mV", View.GONE);
        assertRows(1);

        host.battery(41, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 3950, 320);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, BatteryInfo.getInstance().getStatus());
        assertWidget(host.widgetView(), "41 %", 4, "32.0°C", "3950 mV", View.VISIBLE);
        // On AC power the plug icon's drawable level is 1, the value of
        // BatteryManager.BATTERY_PLUGGED_AC.
        assertEquals(1, ((ImageView) host.widgetView().findViewById(R.id.widget_plug_type)).getDrawable().getLevel());
        assertRows(2);

        // These are the same values as the broadcast before, so the row count must stay at 2.
        host.battery(41, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 3950, 320);
        assertRows(2);
    }

    private static void assertWidget(View widget, String level, int frame, String temp, String volt, int plug) {
        assertEquals(level, ((TextView) widget.findViewById(R.id.widget_charge_text)).getText().toString());
        assertEquals(frame, ((ImageView) widget.findViewById(R.id.widget_battery_image)).getDrawable().getLevel());
        assertEquals(temp, ((TextView) widget.findViewById(R.id.widget_temperature)).getText().toString());
        assertEquals(volt, ((TextView) widget.findViewById(R.id.widget_voltage)).getText().toString());
        assertEquals(plug, widget.findViewById(R.id.widget_plug_type).getVisibility());
    }

    /**
     * Each of the three history cursors must hold the same number of rows. Each cursor is closed
     * after counting, so none is left open between steps.
     */
    private static void assertRows(int rows) {
        HistoryDBHelper history = HistoryDBHelper.getInstance(RuntimeEnvironment.getApplication());
        for (Cursor cursor : new Cursor[] {history.getLevel(), history.getTemperature(), history.getVoltage()}) {
            assertEquals(rows, cursor.getCount());
            cursor.close();
        }
    }
}
