/*
 * Custom view that plots one time series through a pluggable ChartRender, or shows an
 * indeterminate drawable while data loads. Callers add a series and then attach a render, which
 * receives the shared legend and series. onDraw then asks the render for the grid, the series line
 * and the legend, using the first and last point times as the horizontal range. When the series is
 * empty, onDraw asks the render for its no-data text instead. startLoadingAnimation sets a flag
 * through a Handler after a short delay, and while that flag is set onDraw animates the drawable's
 * level instead of drawing the chart.
 */
package com.talbetor.beautiful.battery.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.talbetor.beautiful.battery.ui.widget.chart.model.ChartBorder;
import com.talbetor.beautiful.battery.ui.widget.chart.model.ChartSeries;
import com.talbetor.beautiful.battery.ui.widget.chart.render.ChartRender;
import com.talbetor.beautiful.battery.utils.Log;

public class BaseChartView extends View {
    private static final String TAG = BaseChartView.class.getSimpleName();

    private static final int MSG_START_ANIMATION = 1;

    /**
     * Drawable levels run from 0 to this value, so an animation fraction of 0.25 becomes level
     * 2500.
     */
    private static final int MAX_LEVEL = 10000;
    /**
     * Minimum spacing in milliseconds between scheduled redraws while the loading drawable
     * animates.
     */
    private static final int ANIMATION_RESOLUTION = 100;

    /**
     * Set by the handler message and cleared by stopLoadingAnimation; while it is true, onDraw
     * draws only the loading drawable.
     */
    private boolean mIsShowAnimation = false;

    private Interpolator mInterpolator;
    private Transformation mTransformation;
    private AlphaAnimation mAnimation;
    private Drawable mIndeterminateDrawable;
    private int mProgressPading;
    /**
     * True only around setLevel in drawProgress, so that invalidateDrawable ignores the
     * invalidation that call can raise.
     */
    private boolean mInDrawing;

    /**
     * Horizontal range passed to the render, taken from the x of the first and last points when a
     * series is added.
     */
    private long mStartTime;
    private long mEndTime;
    private long mLastDrawTime;

    ChartLegend mLegend;
    ChartSeries mSeries;

    ChartRender mRender;
    ChartBorder mBorder;

    public class ChartLegend {
        public Typeface fontFace;
        public String chartLabel;
        public String ordinateLabel;
    }

    public BaseChartView(Context context) {
        super(context);
        init();
    }

    public BaseChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mInterpolator = new LinearInterpolator();
        mLegend = new ChartLegend();
        mTransformation = new Transformation();
        // Alpha runs from 0 to 1 linearly over four seconds and restarts forever; drawProgress
        // reads it as a progress fraction, not as transparency.
        mAnimation = new AlphaAnimation(0.0f, 1.0f);

        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setDuration(4000);
        mAnimation.setInterpolator(mInterpolator);
        mAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
    }

    /**
     * The series must be added before this call, because setChartSeries builds the series paint
     * from the series color. The legend paint is also built here, so set the font face before
     * calling this.
     */
    public void setChartRender(ChartRender r) {
        Log.d(TAG, "setChartRender : " + r);
        mRender = r;
        r.setChartLegend(mLegend);
        r.setChartSeries(mSeries);
    }

    public void addSeries(ChartSeries series) {
        mSeries = series;
        setDefaultValues();
    }

    /**
     * Uses the x of the first and last points as the range, so points are expected in x order; an
     * empty series leaves the previous range in place.
     */
    private void setDefaultValues() {
        if (mSeries.getSize() > 0) {
            mStartTime = mSeries.getPoint(0).getX();
            int last = mSeries.getSize() - 1;
            mEndTime = mSeries.getPoint(last).getX();
        }
    }

    public void setChartBorder(ChartBorder b) {
        mBorder = b;
    }

    public void setChartTitle(String title) {
        mLegend.chartLabel = title;
    }

    public void setOrdinateTitle(String title) {
        mLegend.ordinateLabel = title;
    }

    public void setFontFace(Typeface tf) {
        mLegend.fontFace = tf;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The loading state takes priority over data; if no series has been added, nothing is
        // drawn.
        if (mIsShowAnimation) {
            drawProgress(canvas);
        } else if (mSeries != null) {
            if (mSeries.getSize() > 0) {
                if (mRender != null) {
                    // The grid is drawn before the legend because drawGrid records the widest
                    // ordinate label, which drawLegend uses to place the rotated title.
                    mRender.drawGrid(canvas, mStartTime, mEndTime);
                    mRender.drawSeries(canvas, mStartTime, mEndTime);
                    if (mLegend != null) {
                        mRender.drawLegend(canvas, mLegend);
                    }
                }
            } else {
                mRender.drawNoData(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "OnSizeCHanged  " + w + ":" + h);
        if (mRender != null) {
            // Argument order matches the render's (height, width) signature.
            mRender.onChartViewSizeChanged(h, w);
        }
        if (mIndeterminateDrawable != null) {
            //TODO change for a good value
            mProgressPading = 0;
            int left = 0;
            int top = 0;
            int right = w - mProgressPading * 2;
            int bottom = h - mProgressPading * 2;
            mIndeterminateDrawable.setBounds(left, top, right, bottom);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void startLoadingAnimation() {
        Log.d(TAG, "ChartView : startAnimation");
        // Delayed by 150 ms so that a load finishing quickly can cancel it in stopLoadingAnimation
        // before the drawable ever shows.
        mHandler.sendEmptyMessageDelayed(MSG_START_ANIMATION, 150);
    }

    public void stopLoadingAnimation() {
        // Removing the pending message first keeps a late start from setting the flag after this
        // stop.
        mHandler.removeMessages(MSG_START_ANIMATION);
        Log.d(TAG, "ChartView : stopAnimation");
        mIsShowAnimation = false;
        postInvalidate();
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (d != null) {
            // Registering this view as the callback lets the drawable request redraws through
            // invalidateDrawable.
            d.setCallback(this);
        }

        mIndeterminateDrawable = d;
    }

    private void drawProgress(Canvas canvas) {
        Drawable d = mIndeterminateDrawable;
        if (d != null) {
            canvas.save();
            canvas.translate(mProgressPading, mProgressPading);

            // Example: 1000 ms into a cycle the linear alpha is 0.25, which gives level 2500.
            long time = getDrawingTime();
            if (mAnimation != null) {
                mAnimation.getTransformation(time, mTransformation);
                float scale = mTransformation.getAlpha();
                try {
                    mInDrawing = true;
                    d.setLevel((int) (MAX_LEVEL * scale));
                } finally {
                    mInDrawing = false;
                }
                // Schedules the next frame at most once per 100 ms, so repeated draws within that
                // window do not pile up delayed invalidations.
                if (SystemClock.uptimeMillis() - mLastDrawTime >= ANIMATION_RESOLUTION) {
                    mLastDrawTime = SystemClock.uptimeMillis();
                    postInvalidateDelayed(ANIMATION_RESOLUTION);
                }
            }
            d.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Created with the default constructor, so it runs on the looper of the thread that builds the
     * view; its only message turns the loading state on.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_ANIMATION:
                    mIsShowAnimation = true;
                    postInvalidate();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void invalidateDrawable(Drawable dr) {
        // Drops invalidations raised while drawProgress sets the level, since that same draw pass
        // already uses the new level.
        if (!mInDrawing) {
            super.invalidateDrawable(dr);
        }
    }
}
