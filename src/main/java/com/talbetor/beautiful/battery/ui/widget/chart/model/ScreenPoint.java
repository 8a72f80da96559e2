package com.talbetor.beautiful.battery.ui.widget.chart.model;

/**
 * A point in pixels inside the plot area of a chart.
 */
public class ScreenPoint {
    /**
     * Floats, so positions between pixels keep their fraction.
     */
    private final float mX;
    private final float mY;

    public ScreenPoint(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
