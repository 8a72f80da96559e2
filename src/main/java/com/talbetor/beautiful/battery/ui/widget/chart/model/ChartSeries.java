/*
 * Holds one chart line: a list of raw (time, value) points in insertion order, its color, and y
 * bounds that callers set themselves, since they are not derived from the points.
 */
package com.talbetor.beautiful.battery.ui.widget.chart.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Random;

public class ChartSeries {
    private static final String TAG = "[ChartSeries] ";

    private ArrayList<RawPoint> mSeries;
    private PointMapper mPointMapper;
    private float mMinY;
    private float mMaxY;

    private int mChartColor;

    public ChartSeries() {
        mSeries = new ArrayList<RawPoint>();
        Random randomGenerator = new Random();
        // Any int, including its alpha bits, so until setChartColor is called the color is random
        // and may be partly transparent.
        mChartColor = randomGenerator.nextInt();
    }

    public void setPointMapper(PointMapper p) {
        mPointMapper = p;
    }

    public RawPoint getPoint(int index) {
        // Throws for any index outside 0..size-1, which includes every index on an empty series.
        if (index < 0 || index > mSeries.size() - 1) {
            throw new IllegalArgumentException(TAG + "Incorect index : " + index);
        }
        return mSeries.get(index);
    }

    public void addPoint(long x, float y) {
        mSeries.add(new RawPoint(x, y));
    }

    /**
     * Returns the backing list itself, so changes made by the caller alter this series.
     */
    public ArrayList<RawPoint> getAllPoints() {
        return mSeries;
    }

    public void setChartColor(int r, int g, int b) {
        mChartColor = Color.rgb(r, g, b);
    }

    public int getChartColor() {
        return mChartColor;
    }

    public int getSize() {
        return mSeries.size();
    }

    public float getMinY() {
        return mMinY;
    }

    public float getMaxY() {
        return mMaxY;
    }

    public void setMaxY(float max) {
        mMaxY = max;
    }

    public void setMinY(float min) {
        mMinY = min;
    }
}
