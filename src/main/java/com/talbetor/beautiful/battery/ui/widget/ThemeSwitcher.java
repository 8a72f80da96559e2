/*
 * Shows one theme preview at a time and slides to another when asked for a new position. Two
 * RelativeLayout containers come from the view factory. showTheme fills the hidden one with the
 * adapter's view for the position, centred at a fixed dip size, chooses the slide direction and
 * flips to it. Views are kept in a two-entry CacheLRU keyed by position and passed back to the
 * adapter for reuse. Separately, startAnimation runs a timer that sweeps a level up and down and
 * pushes it to the adapter. setAdapter must run before showTheme or startAnimation, since both
 * dereference mAdapter.
 */
package com.talbetor.beautiful.battery.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.adapters.ThemesSwitcherAdapter;
import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.Utils;
import com.talbetor.beautiful.battery.utils.cache.CacheLRU;

public class ThemeSwitcher extends ViewSwitcher {

    private static final int WIDGET_WIDTH_IN_DIP = 146;
    private static final int WIDGET_HEIGHT_IN_DIP = 72;
    private static final int ANIMATION_INTERVAL = 250;
    private static final int CACHE_SIZE = 2;

    private static final String TAG = ThemeSwitcher.class.getSimpleName();
    private static final int MSG_ANIMATION_TIME = 1;

    private Context mContext;
    private ThemesSwitcherAdapter mAdapter;
    private ThemeObserver mThemeDataObserver;

    private Animation mSlideInAnimation;
    private Animation mSlideOutAnimation;

    private Animation mSlideInRightAnimation;
    private Animation mSlideOutRightAnimation;

    private boolean mIsAnimated;

    /**
     * Each container fills the switcher; the preview inside it is sized separately by
     * createThemePreviewLayoutParams.
     */
    private final ViewFactory mThemePreviewFactory = new ViewFactory() {
        @Override
        public View makeView() {
            RelativeLayout parentLayout = new RelativeLayout(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            parentLayout.setLayoutParams(lp);
            return parentLayout;
        }
    };

    private Handler mHandler = new Handler() {

        // The step size and direction live in the handler, so after stopAnimation and
        // startAnimation the sweep resumes where it left off.
        private int mProgressStep = 5;

        private int mCurrentProgress;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ANIMATION_TIME:
                    // Bounces between 0 and 100 in steps of 5. After 95 and 100, 100 + 5 exceeds
                    // 100, so the step turns to -5 and gives 95; at 0 it turns back to 5. One
                    // round trip is 40 steps, about 10 seconds at 250 ms each.
                    if (mProgressStep > 0) {
                        if (mCurrentProgress + mProgressStep > 100) {
                            mProgressStep = -5;
                        }

                    }

                    if (mProgressStep < 0) {
                        if (mCurrentProgress + mProgressStep < 0) {
                            mProgressStep = 5;
                        }
                    }

                    mCurrentProgress += mProgressStep;
                    // Each step sends the new level to the adapter before scheduling the next one.
                    mAdapter.updateLevel(mCurrentProgress);

                    mHandler.sendEmptyMessageDelayed(MSG_ANIMATION_TIME, ANIMATION_INTERVAL);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Holds -1 before any theme is shown, so the first showTheme always proceeds and slides in
     * with the left animations.
     */
    private int mCurrentPosition = -1;
    private CacheLRU mLRUCache = new CacheLRU(CACHE_SIZE);

    public ThemeSwitcher(Context context) {
        super(context);
        init(context);
    }

    public ThemeSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        mSlideInRightAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        mSlideOutRightAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);


        mSlideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
        mSlideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);


        setFactory(mThemePreviewFactory);
    }

    public void showTheme(int position) {

        // Asking again for the position already shown does nothing.
        if (mCurrentPosition != position) {

            // The hidden container is cleared and refilled before showNext brings it on screen.
            RelativeLayout parent = (RelativeLayout) getNextView();

            if (parent.getChildCount() > 0) {
                parent.removeAllViews();
            }

            View themePreview = (View) mLRUCache.getElement(position);

            // On a miss, the adapter builds a new view and that view is cached. On a hit, the
            // cached view is handed back to the adapter as the view to reuse.
            if (themePreview == null) {
                themePreview = mAdapter.getView(position, themePreview, parent);
                mLRUCache.addElement(position, themePreview);
            } else {
                themePreview = mAdapter.getView(position, themePreview, parent);
                Log.d(TAG, "Theme preview taken from cache");
            }

            RelativeLayout.LayoutParams layoutParams = createThemePreviewLayoutParams();

            parent.addView(themePreview, layoutParams);

            setAnimationAccordingToPos(position);

            showNext();
        }

    }

    private void setAnimationAccordingToPos(int position) {

        // Compares against the old position before it is overwritten below, so the order matters.
        // Going from 3 to 1 uses the right-slide pair, and any position not lower uses the left
        // pair.
        if (position < mCurrentPosition) {
            setInAnimation(mSlideInRightAnimation);
            setOutAnimation(mSlideOutRightAnimation);
        } else {
            setInAnimation(mSlideInAnimation);
            setOutAnimation(mSlideOutAnimation);
        }

        mCurrentPosition = position;

    }

    private RelativeLayout.LayoutParams createThemePreviewLayoutParams() {
        int widthInPix = Utils.dip2pix(WIDGET_WIDTH_IN_DIP, getContext());
        int heightInPix = Utils.dip2pix(WIDGET_HEIGHT_IN_DIP, getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widthInPix, heightInPix);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return lp;
    }

    public void setAdapter(ThemesSwitcherAdapter adapter) {
        // The previous adapter stops notifying this switcher. The new adapter must be non-null.
        if (mAdapter != null && mThemeDataObserver != null) {
            mAdapter.unregisterDataSetObserver(mThemeDataObserver);
        }

        mAdapter = adapter;
        mThemeDataObserver = new ThemeObserver();
        mAdapter.registerDataSetObserver(mThemeDataObserver);
    }

    public void startAnimation() {
        // The first level step comes after one interval. mIsAnimated only records these calls.
        mHandler.sendEmptyMessageDelayed(MSG_ANIMATION_TIME, ANIMATION_INTERVAL);
        mIsAnimated = true;
    }

    public void stopAnimation() {
        mHandler.removeMessages(MSG_ANIMATION_TIME);
        mIsAnimated = false;
    }


    public boolean isAnimated() {
        return mIsAnimated;
    }

    private class ThemeObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Rebinds the cached view for the shown position, with the switcher as parent. The
            // returned view is not used, so a change shows only through what the adapter does to
            // the view passed in.
            mAdapter.getView(mCurrentPosition, (View) mLRUCache.getElement(mCurrentPosition), ThemeSwitcher.this);
        }

        @Override
        public void onInvalidated() {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops every pending message, so no level step runs after detach.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
