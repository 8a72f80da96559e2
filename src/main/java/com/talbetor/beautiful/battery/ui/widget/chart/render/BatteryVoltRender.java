/*
 * Voltage chart that uses the base render unchanged, so grid values are shown as truncated
 * integers.
 */
package com.talbetor.beautiful.battery.ui.widget.chart.render;

import android.content.Context;

import com.talbetor.beautiful.battery.ui.widget.chart.model.ChartBorder;

public class BatteryVoltRender extends BaseBatteryStatsRender {
    public BatteryVoltRender(Context context, float height, float width, ChartBorder b) {
        super(context, height, width, b);
    }
}
