/*
 * Feeds three discharging readings and opens the usage screen (drawer entry 1). The level chart
 * must end with 81, 77, 73 on a 0 to 100 scale, and the temperature chart must end with the
 * readings converted to degrees. Only the level chart is visible, and both charge and discharge
 * predictions return -1. A fourth, charging reading sent while the screen is open must appear in
 * the battery_info text with its level, temperature, voltage and AC plug.
 */
package com.talbetor.beautiful.battery.ui.widget.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.BatteryManager;
import android.view.View;
import android.widget.ListView;

import com.talbetor.beautiful.battery.AppHost;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.features.history.HistoryManager;
import com.talbetor.beautiful.battery.ui.AppNavigationActivity;
import com.talbetor.beautiful.battery.ui.widget.chart.model.ChartSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class UsageChartsTest {

    @Test
    public void usageScreenChartsShowStoredReadingsAndListFollowsNewOnes() {
        AppHost host = new AppHost();
        host.startService();
        host.battery(81, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 4010, 291);
        host.battery(77, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 3990, 305);
        host.battery(73, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 3970, 330);
        AppNavigationActivity activity = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        AppHost.idle();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        AppHost.advance(500);

        BaseChartView level = (BaseChartView) activity.findViewById(R.id.battery_usage_chart);
        // mSeries is read directly; this test is in the chart view's package.
        assertEndsWith(level.mSeries, 81, 77, 73);
        assertEquals(0, level.mSeries.getMinY(), 0);
        assertEquals(100, level.mSeries.getMaxY(), 0);
        BaseChartView temperature = (BaseChartView) activity.findViewById(R.id.battery_temp_chart);
        // Temperatures arrive in tenths of a degree, so 291, 305 and 330 become 29.1, 30.5 and
        // 33.0.
        assertEndsWith(temperature.mSeries, 29.1f, 30.5f, 33f);
        assertEquals(View.VISIBLE, level.getVisibility());
        assertEquals(View.GONE, temperature.getVisibility());
        // one discharge still going on: no finished run to predict from
        assertEquals(-1, HistoryManager.getInstance(host.app).predictDischargeTime(), 0);
        assertEquals(-1, HistoryManager.getInstance(host.app).predictChargeTime(), 0);

        host.battery(70, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 4200, 335);
        String info = ShadowView.innerText(activity.findViewById(R.id.battery_info));
        // The whole info text is the failure message, so a mismatch shows what was displayed.
        assertTrue(info, info.contains("70 %") && info.contains("33.5°C") && info.contains("4200 mV") && info.contains("AC"));
    }

    private static void assertEndsWith(ChartSeries series, float... values) {
        // Compares only the last points of the series. With 10 points and 3 expected values, from
        // is 7, so points 7, 8 and 9 are checked.
        int from = series.getSize() - values.length;
        for (int i = 0; i < values.length; i++) {
            // A 0.001 tolerance absorbs float rounding such as 29.1f.
            assertEquals(values[i], series.getPoint(from + i).getY(), 0.001f);
        }
    }
}
