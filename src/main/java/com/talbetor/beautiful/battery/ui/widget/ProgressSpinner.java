/*
 * Spins an ImageView's content around its centre by stepping a rotation angle on a Handler and
 * redrawing. A step message every ANIMATION_RESOLUTION milliseconds adds ANIMATION_ANGLE_PER_FRAME
 * degrees and reposts itself, and onDraw applies the angle. Visibility changes start and stop the
 * chain, and detaching stops it.
 */
package com.talbetor.beautiful.battery.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.talbetor.beautiful.battery.utils.Log;

public class ProgressSpinner extends ImageView {

    private static final int MAX_ANGLE = 360;

    private static final int ANIMATION_RESOLUTION = 40;

    private static final int ANIMATION_DURATION = 2000;

    /**
     * Integer arithmetic: 360 * 40 / 2000 is 14400 / 2000, which truncates to 7 degrees. A full
     * turn therefore takes about 52 steps, close to 2.1 seconds rather than 2000 milliseconds.
     */
    private static final int ANIMATION_ANGLE_PER_FRAME = MAX_ANGLE * ANIMATION_RESOLUTION / ANIMATION_DURATION;

    private static final int MSG_ANIMATION_STEP = 1;

    Context mContext;

    Animation mSpinAnim;

    public ProgressSpinner(Context context) {
        super(context);

        init();
    }

    public ProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ProgressSpinner(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Built without a looper argument, it handles messages on the thread that constructs the view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ANIMATION_STEP:
                    mCurrentAngle += ANIMATION_ANGLE_PER_FRAME;

                    // Wraps only past 360: 357 plus 7 gives 364, which becomes 4. An angle of
                    // exactly 360 is kept for one frame.
                    if (mCurrentAngle > MAX_ANGLE)
                        mCurrentAngle -= MAX_ANGLE;

                    invalidate();

                    // Each step schedules the next, so the chain runs until its pending message is
                    // removed.
                    mHandler.sendEmptyMessageDelayed(
                            MSG_ANIMATION_STEP,
                            ANIMATION_RESOLUTION);
                    break;
            }
        }
    };

    private int mCurrentAngle;

    private void startAnimation() {
        if (mHandler != null) {
            // Each start begins the spin from an upright image.
            mCurrentAngle = 0;
            // A step still pending from an earlier start is dropped, so only one chain runs.
            mHandler.removeMessages(MSG_ANIMATION_STEP);
            mHandler.sendEmptyMessage(MSG_ANIMATION_STEP);
        }
    }

    private void stopAnimation() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_ANIMATION_STEP);
        }
    }

    private void init() {
        Log.d("Spinner","init");

        mCurrentAngle = 0;

        mContext = getContext();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Any other visibility value leaves the animation as it is.
        switch (visibility) {
            case View.VISIBLE:
                startAnimation();
                break;
            case View.INVISIBLE:
            case View.GONE:
                stopAnimation();
                break;
        }

        super.onVisibilityChanged(changedView, visibility);

    }

    @Override
    protected void onDetachedFromWindow() {
        // Attaching again reports the visibility, which starts the spin anew.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The restore undoes the rotation, so it does not affect later drawing on the same canvas.
        // The pivot uses integer halves of the view size.
        canvas.save();
        canvas.rotate(mCurrentAngle, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }
}
