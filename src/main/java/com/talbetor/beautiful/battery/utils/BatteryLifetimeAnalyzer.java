/*
 * Fits a least-squares line, second value = alpha + beta × first value, to the recorded samples
 * and evaluates that line at the given argument.
 */
package com.talbetor.beautiful.battery.utils;

import java.util.ArrayList;
import java.util.List;

public class BatteryLifetimeAnalyzer {

    List<Double> mTime = new ArrayList<>();
    List<Double> mLevel = new ArrayList<>();

    public void addData(double t, double l) {
        mTime.add(t);
        mLevel.add(l);
    }

    public long getLifePrediction(float level) {

        double xavg = 0.0, yavg = 0.0, x2avg = 0.0, xyavg = 0.0;
        int n = mTime.size();

        for (int i = 0; i < n; i++) {
            xavg += mTime.get(i);
            yavg += mLevel.get(i);
            x2avg += mTime.get(i) * mTime.get(i);
            xyavg += mTime.get(i) * mLevel.get(i);
        }
        xavg /= n;
        x2avg /= n;
        xyavg /= n;
        yavg /= n;

        // Intercept and slope come from the sample means; for example, points (0,100) and (10,90)
        // give beta −1 and alpha 100. With no samples every mean is NaN, and Math.round(NaN)
        // returns 0.
        double alpha = (x2avg * yavg - xavg * xyavg) / (x2avg - xavg * xavg);
        double beta = (xyavg - xavg * yavg) / (x2avg - xavg * xavg);

        return Math.round(level * beta + alpha);
    }

}
