/*
 * Maps raw points linearly into a box of the given height and width. x is scaled from the start to
 * the end time, and y from the series' min to max, flipped so larger values sit higher. A series
 * of one point becomes a flat line across the full width.
 */
package com.talbetor.beautiful.battery.ui.widget.chart.model;

import java.util.ArrayList;

public class StandartPointMapper extends PointMapper {
    private final static String TAG = StandartPointMapper.class.getSimpleName();

    private float mAbscissaCompressRatio;
    private float mOrdinateCompressRation;
    private long mAbscissaOffsetRatio;
    private ArrayList<RawPoint> mSeries;

    public StandartPointMapper(float height, float width) {
        mChartHeight = height;
        mChartWidth = width;
    }

    @Override
    public ArrayList<ScreenPoint> getMappedPoints(ChartSeries seriesObject, long startTime, long endTime) {
        mSeries = seriesObject.getAllPoints();
        float maxY = seriesObject.getMaxY();
        float minY = seriesObject.getMinY();

        ArrayList<ScreenPoint> result = new ArrayList<ScreenPoint>(500);
        if (mSeries.size() == 1) {
            RawPoint point = mSeries.get(0);
            float x1 = 0;
            float x2 = mChartWidth;
            // Example: minY 0, maxY 100, height 200 and y 25 give 200 - 50 = 150.
            float y = mChartHeight - (((point.getY() - minY) * mChartHeight) / (maxY - minY));
            result.add(new ScreenPoint(x1, y));
            result.add(new ScreenPoint(x2, y));
        } else {
            int left = 0;
            int right = mSeries.size() - 1;

            float width = endTime - startTime;
            // Example: start 1000, end 3000 and width 400 give a ratio of 0.2, so x 2000 maps to
            // (2000 - 1000) * 0.2 = 200.
            mAbscissaCompressRatio = mChartWidth / width;
            mAbscissaOffsetRatio = -startTime;

            float heigth = maxY - minY;
            mOrdinateCompressRation = mChartHeight / heigth;

            RawPoint point;
            ScreenPoint mappedPoint;

            for (int i = left; i <= right; i++) {
                point = mSeries.get(i);
                float x = getMappedX(point.getX());
                // minY is subtracted here, so getMappedY only scales and flips.
                float y = getMappedY(point.getY() - minY);
                mappedPoint = new ScreenPoint(x, y);
                result.add(mappedPoint);
            }
        }

        return result;
    }

    protected float getMappedX(long value) {
        return (value + mAbscissaOffsetRatio) * mAbscissaCompressRatio;
    }

    protected float getMappedY(float value) {
        return mChartHeight - value * mOrdinateCompressRation;
    }

}
