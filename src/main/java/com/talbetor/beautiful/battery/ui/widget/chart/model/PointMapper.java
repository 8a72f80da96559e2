/*
 * Base for converting a series' raw points into screen coordinates inside a drawing area of the
 * given height and width.
 */
package com.talbetor.beautiful.battery.ui.widget.chart.model;

import java.util.ArrayList;

public abstract class PointMapper {
    float mChartHeight;
    float mChartWidth;

    public abstract ArrayList<ScreenPoint> getMappedPoints(ChartSeries series, long startTime, long endTime);

    protected abstract float getMappedY(float y);

    protected abstract float getMappedX(long x);
}
