/*
 * Temperature chart that differs from the base render only in how grid values become text.
 */
package com.talbetor.beautiful.battery.ui.widget.chart.render;

import android.content.Context;

import com.talbetor.beautiful.battery.ui.widget.chart.model.ChartBorder;
import com.talbetor.beautiful.battery.utils.Utils;

public class BatteryTempRender extends BaseBatteryStatsRender {
    public BatteryTempRender(Context context, float height, float width, ChartBorder b) {
        super(context, height, width, b);
    }

    @Override
    protected String gridValueToString(float value) {
        // The cast applies before the multiplication, so 36.7 is truncated to 36 and 360 is passed
        // on.
        String stringValue = Utils.getTemperatureString((int) value * 10);
        return stringValue;
    }
}
