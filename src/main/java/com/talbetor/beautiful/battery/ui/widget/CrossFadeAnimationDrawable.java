/*
 * Cycles through a list of frame drawables, holding each for DURATION milliseconds and then
 * cross-fading to the next over 550 milliseconds. Frames come in through addFrame, which also
 * grows the intrinsic size to the largest frame and shows the first frame at once; start begins
 * the cycle. Control loops between selectDrawable, which schedules mCrossFadeAnim after the hold,
 * and animate, which sets the alphas every 16 milliseconds. When a fade ends, animate calls
 * nextFrame to schedule the following hold. Both mCurrentDrawable and mLastDrawable are drawn
 * while visible, so the outgoing frame is painted over the incoming one.
 */
package com.talbetor.beautiful.battery.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.talbetor.beautiful.battery.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class CrossFadeAnimationDrawable extends Drawable implements
        Animatable {

    private static final int DURATION = 1200;

    private static String TAG = CrossFadeAnimationDrawable.class.getSimpleName();

    private Drawable mCurrentDrawable;
    private Drawable mLastDrawable;

    private int mCurrentFrame = -1;
    private int mMaxFrameWidth;
    private int mMaxFrameHeight;

    private boolean mMutated;

    private boolean mIsAnimationRunning = false;

    private Interpolator mInterpolator = new LinearInterpolator();

    /**
     * Built without a looper argument, it posts to the looper of the thread that creates the
     * drawable, so every fade step runs on that thread.
     */
    private Handler mHandler = new Handler();

    private List<Drawable> mDrawables = new ArrayList<Drawable>();

    /**
     * Zero means no fade is in progress; otherwise it holds the uptime at which the current fade
     * started. Both animate and stop use it to tell the two phases apart.
     */
    private long mAnimStart;

    private Runnable mCrossFadeAnim = new Runnable() {
        @Override
        public void run() {
            animate();
        }
    };

    /**
     * The first run of a fade (mAnimStart zero) records the start, makes both frames visible and
     * reposts at once. Later runs set the alphas until 550 ms have passed, then hide the old
     * frame, clear the start and hand off to nextFrame, which schedules the next fade after the
     * hold.
     */
    private void animate(){

        final long now = SystemClock.uptimeMillis();

        if (mAnimStart != 0) {
            // Example: a fade started at uptime 1000 keeps stepping through 1550 and finishes on
            // the first run after that.
            if (mAnimStart + 550 >= now) {
                mCurrentDrawable.setAlpha(getAlphaForCurrent());
                mLastDrawable.setAlpha(getAlphaForLast());
                invalidateSelf();
                mHandler.postDelayed(mCrossFadeAnim, 16);
            } else {
                mLastDrawable.setVisible(false, false);
                mCurrentDrawable.setVisible(true, false);
                mAnimStart = 0;
                invalidateSelf();
                nextFrame(true);
            }
        } else {
            mAnimStart = now;
            mLastDrawable.setVisible(true, false);
            mCurrentDrawable.setVisible(true, false);
            mHandler.post(mCrossFadeAnim);
        }
    }

    private int getAlphaForCurrent(){
        // Elapsed time is scaled to the range 0 to 1 and clamped. With the linear interpolator,
        // 275 ms into a fade gives 0.5 and an alpha of 127 for the incoming frame.
        float normalizedTime = Math.max(Math.min((SystemClock.uptimeMillis() - mAnimStart) / 550.0F, 1.0F), 0.0F);
        return    (int)(0.0F + 255.0F *  mInterpolator.getInterpolation(normalizedTime));

    }

    private int getAlphaForLast(){
        float normalizedTime = Math.max(Math.min((SystemClock.uptimeMillis() - mAnimStart) / 550.0F, 1.0F), 0.0F);
        // Mirror of getAlphaForCurrent: at 0.5 this gives 255 - 127.5, truncated to 127, so the
        // two alphas do not always sum to 255.
        return    (int)(255.0F + -255.0F *  mInterpolator.getInterpolation(normalizedTime));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Only frames already added receive these bounds.
        for (Drawable dr : mDrawables) {
            dr.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }

    public void addFrame(Drawable dr) {
        // The intrinsic size is the largest width and the largest height over all frames, and
        // these may come from different frames.
        if (dr.getIntrinsicHeight() > mMaxFrameHeight) {
            mMaxFrameHeight = dr.getIntrinsicHeight();
        }

        if (dr.getIntrinsicWidth() > mMaxFrameWidth) {
            mMaxFrameWidth = dr.getIntrinsicWidth();
        }

        dr.setVisible(true, true);
        mDrawables.add(dr);

        // Only the first frame added is selected here, and without a fade. Later frames join the
        // rotation, since nextFrame reads the list size each time.
        if (mCurrentFrame < 0) {
            nextFrame(false);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return mMaxFrameHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return mMaxFrameWidth;
    }

    @Override
    public void draw(Canvas canvas) {

        // The drawing order puts the outgoing frame on top, so its falling alpha reveals the
        // incoming frame beneath.
        if (mCurrentDrawable != null && mCurrentDrawable.isVisible()) {
            mCurrentDrawable.draw(canvas);
        }

        if (mLastDrawable != null && mLastDrawable.isVisible()) {
            mLastDrawable.draw(canvas);
        }

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha from callers is ignored; frame alphas are set only by the fade.
     */
    @Override
    public void setAlpha(int alpha) {
        // no-op
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // no-op
    }

    @Override
    public boolean isRunning() {
        // Reflects the start and stop calls, not whether a fade is in the middle of running.
        return mIsAnimationRunning;
    }

    private void nextFrame(boolean animate) {

        // Wraps past the end: with three frames, index 2 moves to 0. An empty list makes the get
        // in selectDrawable throw, so start needs at least one frame.
        int next = mCurrentFrame + 1;
        int size = mDrawables.size();

        if (next >= size) {
            next = 0;
        }

        setFrame(next, animate);
    }

    private void setFrame(int frame, boolean animate) {
        mCurrentFrame = frame;
        selectDrawable(animate);
    }

    /**
     * A frame to fade to starts hidden and is only made visible when the fade begins, so it does
     * not pop in before then; a frame selected without a fade is shown at once.
     */
    private void selectDrawable(boolean animate) {
        mLastDrawable = mCurrentDrawable;

        if(mLastDrawable != null){
            mLastDrawable.setVisible(true, false);
        }

        mCurrentDrawable = mDrawables.get(mCurrentFrame);
        mCurrentDrawable.setVisible(!animate, false);

        if (animate) {
            // The fade itself begins only after this DURATION hold, when animate runs for the
            // first time.
            mHandler.postDelayed(mCrossFadeAnim, DURATION);
        }
    }

    @Override
    public void start() {
        Log.d(TAG, "start");

        if (!isRunning()) {
            mIsAnimationRunning = true;
            nextFrame(true);
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            mIsAnimationRunning = false;
            mHandler.removeCallbacks(mCrossFadeAnim);
            // A fade cut short ends on the new frame, and the next start fades afresh.
            if (mAnimStart != 0) {
                mLastDrawable.setVisible(false, false);
                mCurrentDrawable.setAlpha(255);
                mAnimStart = 0;
                invalidateSelf();
            }
        }
    }

    @Override
    public Drawable mutate() {
        // Frames are mutated once, and only when the base mutate returns this drawable.
        if (!mMutated && super.mutate() == this) {
            for (Drawable dr : mDrawables) {
                dr.mutate();
            }
            mMutated = true;
        }
        return this;
    }
}
