/*
 * Sits between callers and HistoryDBHelper: it forwards new level, temperature and voltage samples
 * to the database and turns stored rows into chart series or time estimates. The fill methods copy
 * every row of a table into a ChartSeries as (time, value) points and set its Y range. The predict
 * methods read the 100 most recent level rows and split them into strictly rising or strictly
 * falling runs. They ask BatteryLifetimeAnalyzer for a time per level point on each run, average
 * those results, and scale the average by the levels left to go from BatteryInfo's current level.
 * Each method closes the cursor it opens on both the empty and the non-empty path.
 */
package com.talbetor.beautiful.battery.features.history;

import android.content.Context;
import android.database.Cursor;

import com.talbetor.beautiful.battery.BatteryInfo;
import com.talbetor.beautiful.battery.ui.widget.chart.model.ChartSeries;
import com.talbetor.beautiful.battery.utils.BatteryLifetimeAnalyzer;
import com.talbetor.beautiful.battery.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager {

    /**
     * Top of the level scale: the fixed maximum of the level chart, the target of charge
     * predictions, and a level that charge runs leave out.
     */
    private static final int MAX_BATTERY_LEVEL = 100;

    /**
     * Below this many points, the temperature and voltage charts get a padded Y range.
     */
    private static final int MIN_POINTS = 10;

    private static final String TAG = HistoryManager.class.getSimpleName();

    private static final String LOG_FILE_NAME = "battery_level.log";

    private static HistoryManager sInstance;

    private HistoryDBHelper mDBHelper;

    private Context mContext;

    /**
     * The context is used only on the first call, which builds the shared instance and its
     * database helper.
     */
    public static synchronized HistoryManager getInstance(
            final Context context) {
        if (sInstance == null) {
            sInstance = new HistoryManager(context);
        }

        return sInstance;
    }

    private HistoryManager(final Context context) {
        long time = System.currentTimeMillis();
        mContext = context;
        mDBHelper = HistoryDBHelper.getInstance(mContext);
        Log.d(TAG, "creating time = " + (System.currentTimeMillis() - time));
    }

    /**
     * Multiplication binds tighter than ^, so this computes (0x1f1f1f1f * a) ^ b, with int
     * overflow wrapping.
     */
    public int hash(int a, int b) {
        return 0x1f1f1f1f * a ^ b;
    }

    public long hash2(int a, int b) {
        // Cantor pairing: a 2 and b 3 give 0.5*5*6 + 3 = 18. The product is computed as a double
        // before the cast to long.
        return (long) (0.5 * (a + b) * (a + b + 1)) + b;
    }

    public void addLevel(int level) {
        mDBHelper.addLevel(level);
    }

    public void addTemperature(int temp) {
        mDBHelper.addTemperature(temp);
    }

    public void addVoltage(int volt) {
        mDBHelper.addVoltage(volt);
    }

    /**
     * Adds one point per stored level row, with x as the time and y as the level. The Y range is
     * then fixed to 0..100 regardless of the data. An empty table leaves the series untouched.
     */
    public void fillSeriesWithLevel(final ChartSeries series) {
        Cursor cursor = mDBHelper.getLevel();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int i = 0;
            int levelIndex = cursor
                    .getColumnIndex(HistoryDBHelper.LEVEL_COLUMN_NAME);
            int timeIndex = cursor
                    .getColumnIndex(HistoryDBHelper.TIME_COLUMN_NAME);

            do {
                long x = cursor.getLong(timeIndex);
                float y = cursor.getInt(levelIndex);
                series.addPoint(x, y);
                i++;
            } while (cursor.moveToNext());
            series.setMinY(0);
            series.setMaxY(MAX_BATTERY_LEVEL);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Log.e();
        }
    }

    /**
     * One sample in a run: its time in milliseconds and its battery level.
     */
    private class HistoryElement {
        public long time;
        public int value;

        public HistoryElement(long t, int v) {
            time = t;
            value = v;
        }

        public String toString() {
            return value + ":" + time;
        }
    }

    /**
     * Feeds each (level, time) pair of the run to the analyzer in order. It then subtracts the
     * run's last time from the analyzer's prediction for curLevel and divides by the level points
     * between the last sample and curLevel, which gives a time per point. For example, curLevel
     * 100 with a last value of 80 divides by 20. The callers' run rules keep last.value away from
     * curLevel, so the divisor is never zero. el must not be empty.
     */
    public double computePrediction(ArrayList<HistoryElement> el, float curLevel) {
        Log.d(TAG, "compute prediction:");
        BatteryLifetimeAnalyzer bla = new BatteryLifetimeAnalyzer();
        for (HistoryElement e : el) {
            Log.d(TAG, e.toString());
            bla.addData(e.value, e.time);
        }
        HistoryElement last = el.get(el.size() - 1);
        double prediction = bla.getLifePrediction(curLevel) - last.time;
        double diff = Math.abs(curLevel - last.value);
        Log.d(TAG, "prediction:" + prediction / diff);
        return prediction / diff;
    }

    /**
     * Returns -1 when there are no rows or no finished rising run; otherwise it returns an
     * estimate in the time unit of the stored rows.
     */
    public double predictChargeTime() {
        Cursor cursor = mDBHelper.getLevels(100);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            List<ArrayList<HistoryElement>> el = new ArrayList<>();
            ArrayList<HistoryElement> tmp = new ArrayList<>();
            int levelIndex = cursor
                    .getColumnIndex(HistoryDBHelper.LEVEL_COLUMN_NAME);
            int timeIndex = cursor
                    .getColumnIndex(HistoryDBHelper.TIME_COLUMN_NAME);
            float curLevel = -1; // current level counter
            do {
                long time = cursor.getLong(timeIndex);
                int level = cursor.getInt(levelIndex);

                // Rows at 100 are skipped: they neither extend nor end a run. A level above the
                // previous one extends the run. Any other level ends the run, which is kept only
                // if it has two or more samples, and the ending sample is dropped. For example,
                // 50, 51, 52, 52, 53 keeps [50, 51, 52], while the trailing [53] is never stored
                // because a run is added only when a later row ends it.
                if (level < MAX_BATTERY_LEVEL) {// max
                    if (level > curLevel) {
                        curLevel = level;
                        tmp.add(new HistoryElement(time, level));
                    } else {
                        if (tmp.size() >= 2) {
                            el.add(new ArrayList<>(tmp));
                        }
                        tmp.clear();
                        curLevel = -1;
                    }
                }
            } while (cursor.moveToNext());
            cursor.close();

            // Without a finished run there is nothing to average, so the error value is returned.
            if (el.isEmpty()) {
                return -1;
            }

            double prediction = 0;

            for (ArrayList<HistoryElement> val : el) {
                // Each run is measured against a target of 100, so each result is a time per level
                // point while charging.
                double tmpPrediction = computePrediction(val, MAX_BATTERY_LEVEL);
                prediction += tmpPrediction;
            }

            prediction /= el.size();

            // Scales the average time per point by the points still left to charge: 60,000 per
            // point at level 70 gives 30 × 60,000 = 1,800,000.
            double chargeTime = (MAX_BATTERY_LEVEL - BatteryInfo
                    .getInstance().getLevel()) * prediction;

            return chargeTime;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Log.e();
            return -1;
        }

    }

    /**
     * Mirror of predictChargeTime for falling runs; it also returns -1 when there are no rows or
     * no finished run.
     */
    public double predictDischargeTime() {
        Cursor cursor = mDBHelper.getLevels(100);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            List<ArrayList<HistoryElement>> el = new ArrayList<>();
            ArrayList<HistoryElement> tmp = new ArrayList<>();
            int levelIndex = cursor
                    .getColumnIndex(HistoryDBHelper.LEVEL_COLUMN_NAME);
            int timeIndex = cursor
                    .getColumnIndex(HistoryDBHelper.TIME_COLUMN_NAME);
            float curLevel = Float.MAX_VALUE; // current level counter

            do {
                long time = cursor.getLong(timeIndex);
                int level = cursor.getInt(levelIndex);
                // Rows at level 0 are skipped. A lower level extends the run, and any other level
                // ends it under the same keep-if-two-or-more rule. Resetting to Float.MAX_VALUE
                // makes the next row start a new run.
                if (level > 0) {// min
                    if (level < curLevel) {
                        curLevel = level;
                        tmp.add(new HistoryElement(time, level));
                    } else {
                        if (tmp.size() >= 2) {
                            el.add(new ArrayList<>(tmp));
                        }
                        tmp.clear();
                        curLevel = Float.MAX_VALUE;
                    }
                }
            } while (cursor.moveToNext());
            cursor.close();

            if (el.isEmpty()) {
                return -1;
            }

            double prediction = 0; // in mills

            for (ArrayList<HistoryElement> val : el) {
                double tmpPrediction = computePrediction(val, 0);
                prediction += tmpPrediction;
            }
            prediction /= el.size();
            // Multiplies the remaining level by the average drain time per point: level 40 at
            // 90,000 per point gives 3,600,000.
            double dischargeTime = BatteryInfo.getInstance()
                    .getLevel() * prediction;

            return dischargeTime;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Log.e();
            return -1;
        }

    }

    /**
     * Stored values are divided by 10 before plotting, and the running min and max track the range
     * of those scaled values.
     */
    public void fillSeriesWithTemperature(final ChartSeries series) {
        Cursor cursor = mDBHelper.getTemperature();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            int i = 0;
            int levelIndex = cursor
                    .getColumnIndex(HistoryDBHelper.TEMP_COLUMN_NAME);
            int timeIndex = cursor
                    .getColumnIndex(HistoryDBHelper.TIME_COLUMN_NAME);

            do {
                long x = cursor.getLong(timeIndex);
                float y = cursor.getFloat(levelIndex) / 10; // get val in
                                                            // Celsius
                if (y < minY) {
                    minY = y;
                }
                if (y > maxY) {
                    maxY = y;
                }
                series.addPoint(x, y);
                i++;
            } while (cursor.moveToNext());
            // With fewer than MIN_POINTS points, the top is raised by a fifth and the bottom
            // pinned at 0, so a maximum of 35.0 is shown over 0..42.
            if (series.getSize() < MIN_POINTS) {
                maxY += maxY / 5;
            }
            series.setMaxY(maxY);
            if (series.getSize() < MIN_POINTS) {
                minY = 0;
            }
            series.setMinY(minY);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Log.e();
        }
    }

    /**
     * Works like the temperature chart, including the padding rule for short series, but plots
     * voltage values unscaled.
     */
    public void fillSeriesWithVoltage(final ChartSeries series) {
        Cursor cursor = mDBHelper.getVoltage();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            int i = 0;
            int levelIndex = cursor
                    .getColumnIndex(HistoryDBHelper.VOLT_COLUMN_NAME);
            int timeIndex = cursor
                    .getColumnIndex(HistoryDBHelper.TIME_COLUMN_NAME);

            do {
                long x = cursor.getLong(timeIndex);
                float y = cursor.getFloat(levelIndex);
                if (y < minY) {
                    minY = y;
                }
                if (y > maxY) {
                    maxY = y;
                }
                series.addPoint(x, y);
                i++;
            } while (cursor.moveToNext());
            if (series.getSize() < MIN_POINTS) {
                maxY += maxY / 5;
            }
            series.setMaxY(maxY);
            if (series.getSize() < MIN_POINTS) {
                minY = 0;
            }
            series.setMinY(minY);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Log.e();
        }
    }

}
