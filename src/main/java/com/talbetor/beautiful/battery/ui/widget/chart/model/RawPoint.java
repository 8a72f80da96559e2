package com.talbetor.beautiful.battery.ui.widget.chart.model;

/**
 * One stored value: x is a time in milliseconds, y the measured value.
 */
public class RawPoint {
    /**
     * A long, since times in milliseconds exceed the range of int.
     */
    private final long mX;
    private final float mY;

    public RawPoint(long x, float y) {
        mX = x;
        mY = y;
    }

    public long getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
