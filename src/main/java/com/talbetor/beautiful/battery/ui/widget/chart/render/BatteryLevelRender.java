/*
 * Battery level chart that keeps every drawing rule of the base render, so grid values show as
 * plain integers.
 */
package com.talbetor.beautiful.battery.ui.widget.chart.render;

import android.content.Context;

import com.talbetor.beautiful.battery.ui.widget.chart.model.ChartBorder;

public class BatteryLevelRender extends BaseBatteryStatsRender {

    public BatteryLevelRender(Context context, float height, float width, ChartBorder b) {
        super(context, height, width, b);
    }

}
