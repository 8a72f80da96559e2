/*
 * Draws a battery statistics chart inside a border: two vertical bounds, eleven horizontal grid
 * lines with value labels, and start and end time labels below. It also draws the series as a
 * filled and stroked area, a centered title and a rotated ordinate title. Coordinates from
 * StandartPointMapper are relative to the inner area and are shifted by the left and top border.
 * Subclasses change only how grid values are turned into text. The mapper captures the inner
 * height and width, so it is rebuilt whenever the view size changes.
 */
package com.talbetor.beautiful.battery.ui.widget.chart.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.widget.chart.BaseChartView;
import com.talbetor.beautiful.battery.ui.widget.chart.model.ChartBorder;
import com.talbetor.beautiful.battery.ui.widget.chart.model.ScreenPoint;
import com.talbetor.beautiful.battery.ui.widget.chart.model.StandartPointMapper;
import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.cache.TypefaceCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BaseBatteryStatsRender extends ChartRender {
    private static final String TAG = BaseBatteryStatsRender.class
            .getSimpleName();

    /**
     * Pixel gap between the chart border and the grid labels placed next to it.
     */
    private static final int GRID_VALUE_OFFSET = 5;
    private static final int DEFAULT_BACKGROUND_ALPHA = 150;
    private static final String TIME_FORMAT = "dd.MM.yyyy HH:mm";

    private int mChartBackgroundAlpha;
    /**
     * Widest ordinate label measured so far; it only grows, and drawLegend uses it to keep the
     * rotated title clear of the labels.
     */
    private int mMaxGridValueWidth;

    protected SimpleDateFormat mDateFormat;
    protected static final int NUMBER_OF_LINES = 10;

    private String mNoDataString;

    /**
     * The superclass constructor has already built the grid and no-data paints by the time this
     * body runs.
     */
    public BaseBatteryStatsRender(Context context, float height, float width, ChartBorder b) {
        super(context, height, width, b);
        mChartBackgroundAlpha = DEFAULT_BACKGROUND_ALPHA;
        mDateFormat = new SimpleDateFormat(TIME_FORMAT);
        mNoDataString = mContext.getString(R.string.no_data_string);
        // The mapper works in the inner area, so the borders are taken off both axes.
        float realHeight = height - b.down - b.top;
        float realWidth = width - b.left - b.right;
        mPointMapper = new StandartPointMapper(realHeight, realWidth);
    }

    @Override
    public void onChartViewSizeChanged(float newHeight, float newWidth) {
        super.onChartViewSizeChanged(newHeight, newWidth);
        float realHeight = newHeight - mBorder.down - mBorder.top;
        float realWidth = newWidth - mBorder.left - mBorder.right;
        mPointMapper = new StandartPointMapper(realHeight, realWidth);
    }

    protected void createSeriesPaint() {
        mSeriesPaint = new Paint();
        mSeriesPaint.setStyle(Style.STROKE);
        mSeriesPaint.setStrokeWidth(2);
        mSeriesPaint.setColor(mChartSeries.getChartColor());
        mSeriesPaint.setAntiAlias(true);

        mSeriesBackgroundPaint = new Paint(mSeriesPaint);
        // Same color as the line but with alpha 150 and fill style, so the area under the line is
        // shaded translucently.
        mSeriesBackgroundPaint.setAlpha(mChartBackgroundAlpha);
        mSeriesBackgroundPaint.setStrokeWidth(0);
        mSeriesBackgroundPaint.setStyle(Style.FILL);
    }

    protected void createGridPaint() {
        mGridPaint = new Paint();
        mGridPaint.setStyle(Style.STROKE);
        mGridPaint.setColor(Color.GRAY);
        mGridPaint.setStrokeWidth(0);
        mGridPaint.setAntiAlias(true);
        int size = mContext.getResources().getDimensionPixelSize(
                R.dimen.chart_legend_grid_values_size);
        mGridPaint.setTextSize(size);
    }

    protected void createLegendPaint() {
        mLegendPaint = new Paint();
        Typeface tf = mChartLegend.fontFace;
        if (tf != null) {
            mLegendPaint.setTypeface(tf);
        }
        mLegendPaint.setTextAlign(Align.CENTER);
        mLegendPaint.setColor(Color.DKGRAY);
        mLegendPaint.setAntiAlias(true);
        int size = mContext.getResources().getDimensionPixelSize(
                R.dimen.chart_legend_size);
        mLegendPaint.setTextSize(size);
    }

    @Override
    public void drawSeries(Canvas canvas, long startTime, long endTime) {
        if (mChartSeries != null) {
            ArrayList<ScreenPoint> mappedPoints = mPointMapper
                    .getMappedPoints(mChartSeries, startTime, endTime);
            int numberOfPoints = mappedPoints.size();

            Path path = new Path();
            // The path starts at the bottom border under the first point, rises to it, follows
            // every point, then drops to the bottom under the last one, closing a region the fill
            // paint can shade. onDraw calls this only for a non-empty series, for which the mapper
            // returns at least one point.
            float startX = mBorder.left + mappedPoints.get(0).getX();
            float startY = mappedPoints.get(0).getY() + mBorder.top;
            path.moveTo(startX, mChartHeight - mBorder.down);
            path.lineTo(startX, startY);
            float stopX = startX;
            float stopY;
            for (int i = 0; i < numberOfPoints; i++) {
                stopX = mBorder.left + mappedPoints.get(i).getX();
                stopY = mappedPoints.get(i).getY() + mBorder.top;
                path.lineTo(stopX, stopY);
            }
            path.lineTo(stopX, mChartHeight - mBorder.down);

            // Fill first, then stroke, so the line is drawn on top of the shaded area.
            canvas.drawPath(path, mSeriesBackgroundPaint);
            canvas.drawPath(path, mSeriesPaint);
        } else {
            Log.w(TAG, "Chart Series is null. drawSeries() failed.");
        }
    }

    @Override
    public void drawGrid(Canvas canvas, long startTimeStamp, long endTimeStamp) {

        // draw left and right bound lines

        canvas.drawLine(mBorder.left, mBorder.top, mBorder.left,
                mChartHeight - mBorder.down, mGridPaint);
        canvas.drawLine(mChartWidth - mBorder.right, mBorder.top, mChartWidth
                - mBorder.right, mChartHeight - mBorder.down, mGridPaint);
        // draw time labels

        mGridPaint.setTextAlign(Align.LEFT);
        // Time labels sit below the bottom border, with the baseline lowered by the offset plus
        // the text height. The start label is left aligned at the left border and the end label is
        // right aligned at the right edge.
        Date resultdate = new Date(startTimeStamp);
        String timeString = mDateFormat.format(resultdate);

        int textHeight = getTextHeight(timeString, mGridPaint);
        canvas.drawText(timeString, mBorder.left, mChartHeight - mBorder.down +
                GRID_VALUE_OFFSET + textHeight, mGridPaint);

        mGridPaint.setTextAlign(Align.RIGHT);
        resultdate = new Date(endTimeStamp);
        timeString = mDateFormat.format(resultdate);
        textHeight = getTextHeight(timeString, mGridPaint);
        canvas.drawText(timeString, mChartWidth - mBorder.right, mChartHeight -
                mBorder.down + GRID_VALUE_OFFSET + textHeight, mGridPaint);

        // Draw horizontal lines and ordinate labels

        float ordinateStep = (mChartHeight - mBorder.down - mBorder.top) / NUMBER_OF_LINES;
        float valueStep = (mChartSeries.getMaxY() - mChartSeries.getMinY()) /
                NUMBER_OF_LINES;

        float val = mChartSeries.getMinY();
        float ordinatePosition = mChartHeight - mBorder.down;

        for (int i = 0; i <= NUMBER_OF_LINES; i++) {
            canvas.drawLine(mBorder.left, ordinatePosition, mChartWidth -
                    mBorder.right, ordinatePosition, mGridPaint);

            String labelString = gridValueToString(val);
            int labelLength = getTextWidth(labelString, mGridPaint);
            if (labelLength > mMaxGridValueWidth) {
                mMaxGridValueWidth = labelLength;
            }

            // Alignment is still RIGHT from the end time label, so each label ends just left of
            // the left border.
            canvas.drawText(labelString, mBorder.left - GRID_VALUE_OFFSET,
                    ordinatePosition, mGridPaint);
            val += valueStep;
            ordinatePosition -= ordinateStep;
        }

    }

    protected int getTextHeight(String s, Paint p) {
        Rect bounds = new Rect();
        p.getTextBounds(s, 0, s.length(), bounds);
        // Height and width come from the tight bounds of the glyphs, not from font metrics.
        int length = bounds.bottom - bounds.top;
        return length;
    }

    protected int getTextWidth(String s, Paint p) {
        Rect bounds = new Rect();
        p.getTextBounds(s, 0, s.length(), bounds);
        int length = bounds.right - bounds.left;
        return length;
    }

    protected String gridValueToString(float value) {
        // Truncates toward zero, so 49.9 is shown as 49.
        String stringValue = String.valueOf((int) value);
        return stringValue;
    }

    @Override
    public void drawLegend(Canvas canvas, BaseChartView.ChartLegend legend) {
        // chartLabel and ordinateLabel must be set before drawing, as both are used directly. The
        // height is measured on a lowercase copy, and the baseline is half the top border plus
        // half that height; for example, a top border of 60 and a height of 20 give 40.
        String temp = legend.chartLabel.toLowerCase();
        int offset = getTextHeight(temp, mLegendPaint);
        offset = mBorder.top / 2 + offset / 2;
        canvas.drawText(legend.chartLabel, mChartWidth / 2, offset, mLegendPaint);

        canvas.save();
        // The rotated title is anchored 10 px left of the widest grid label, at the vertical
        // middle of the inner area, and rotating -90 degrees around that point makes it read
        // bottom to top.
        float x = mBorder.left - mMaxGridValueWidth - 10;
        float y = mChartHeight - mBorder.down -
                ((mChartHeight - mBorder.down - mBorder.top) / 2);
        canvas.rotate(-90, x, y);
        canvas.drawText(legend.ordinateLabel, x, y, mLegendPaint);
        canvas.restore();
    }

    @Override
    public void drawNoData(Canvas canvas) {
        // Centered both ways: the paint centers text on x, and the baseline sits at half the
        // height.
        float x = mChartWidth / 2;
        float y = mChartHeight / 2;
        canvas.drawText(mNoDataString, x, y, mNoDataPaint);
    }

    @Override
    protected void createNoDataPaint() {
        mNoDataPaint = new Paint();
        mNoDataPaint.setTextAlign(Align.CENTER);
        mNoDataPaint.setStyle(Style.STROKE);
        mNoDataPaint.setColor(Color.GRAY);
        mNoDataPaint.setAntiAlias(true);
        int size = mContext.getResources().getDimensionPixelOffset(
                R.dimen.no_data_text_size);
        // The typeface is looked up in TypefaceCache by font file name.
        Typeface tf = TypefaceCache.get(mContext, "Roboto-Light.ttf");
        mNoDataPaint.setTypeface(tf);
        mNoDataPaint.setTextSize(size);
    }

}
