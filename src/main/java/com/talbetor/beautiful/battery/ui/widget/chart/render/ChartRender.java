/*
 * Abstract drawing contract for the chart view, plus the state that renders share: context, size,
 * border, series, legend, mapper and paints. Subclass hooks build the paints at fixed moments: the
 * grid and no-data paints in the constructor, the legend paint when a legend is set, and the
 * series paint when a series is set.
 */
package com.talbetor.beautiful.battery.ui.widget.chart.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.talbetor.beautiful.battery.ui.widget.chart.BaseChartView;
import com.talbetor.beautiful.battery.ui.widget.chart.model.ChartBorder;
import com.talbetor.beautiful.battery.ui.widget.chart.model.ChartSeries;
import com.talbetor.beautiful.battery.ui.widget.chart.model.PointMapper;

public abstract class ChartRender {
    protected Context mContext;

    protected Paint mGridPaint;
    protected Paint mNoDataPaint;
    protected Paint mLegendPaint;
    protected Paint mSeriesPaint;
    protected Paint mSeriesBackgroundPaint;

    protected float mChartHeight;
    protected float mChartWidth;

    protected ChartSeries mChartSeries;
    protected BaseChartView.ChartLegend mChartLegend;
    protected ChartBorder mBorder;
    protected PointMapper mPointMapper;

    /**
     * Calls subclass hooks from the constructor, so overrides must rely only on fields this
     * constructor has already assigned.
     */
    public ChartRender(Context context, float height, float width, ChartBorder b) {
        mContext = context;
        mChartHeight = height;
        mChartWidth = width;
        mBorder = b;
        createGridPaint();
        createNoDataPaint();
    }

    /**
     * Only stores the new size; subclasses that derive state from it, such as the mapper, override
     * this and call it first.
     */
    public void onChartViewSizeChanged(float newHeight, float newWidth) {
        mChartHeight = newHeight;
        mChartWidth = newWidth;
    }

    public void setChartLegend(BaseChartView.ChartLegend legend) {
        mChartLegend = legend;
        createLegendPaint();
    }

    public void setChartSeries(ChartSeries s) {
        mChartSeries = s;
        createSeriesPaint();
    }

    protected abstract void createNoDataPaint();

    protected abstract void createSeriesPaint();

    protected abstract void createGridPaint();

    protected abstract void createLegendPaint();

    public abstract void drawSeries(Canvas canvas, long startTimeStamp, long endTimeStamp);

    public abstract void drawGrid(Canvas canvas, long startTimeStamp, long endTimeStamp);

    public abstract void drawLegend(Canvas canvas, BaseChartView.ChartLegend legend);

    public abstract void drawNoData(Canvas canvas);

}
