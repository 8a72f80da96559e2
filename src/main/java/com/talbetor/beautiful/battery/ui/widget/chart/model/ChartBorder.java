package com.talbetor.beautiful.battery.ui.widget.chart.model;

/**
 * Space in pixels kept free around the plot area of a chart for titles and labels.
 */
public class ChartBorder {
    public int left;
    public int top;
    public int right;
    /**
     * Holds the bottom margin; the constructor's bottom argument goes here.
     */
    public int down;

    public ChartBorder(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.down = bottom;
    }
}
