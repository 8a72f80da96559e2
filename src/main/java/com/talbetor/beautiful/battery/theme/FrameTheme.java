/*
 * Theme drawn as a sequence of frame images, where the charge level selects one frame and,
 * optionally, a background drawable for the charge text. FrameThemeCreator fills in the frame
 * count and the ordered level-colour list; getFrameNumber turns a level into a frame index, and
 * getLevelColor turns that index into a background resource id.
 */
package com.talbetor.beautiful.battery.theme;

import com.talbetor.beautiful.battery.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FrameTheme extends BaseTheme {
    
    private static final long serialVersionUID = 6815682974827623966L;

    /**
     *  Holds the colour of background on each level percentage
     */

    public class LevelColors implements Serializable {
        private static final long serialVersionUID = -847023590215466289L;
        /**
         * Inclusive upper bound of the frame numbers this entry covers; getLevelColor compares the
         * frame number against it.
         */
        public int num;

        /**
         * Drawable resource id returned for the frames this entry covers.
         */
        public int background;
    }

    /**
     * Holds the number of frames in this theme
     */
    private int mFrameCount;

    /**
     * True if text view on this theme can be colored on each level percentage
     */
    private boolean mIsColored;

    /**
     * Holds the background colors for each level percentage
     */
    private List<LevelColors> mLevelColorList;
    
    public void addLevelColor(LevelColors level) {
        if (mLevelColorList == null) {
            mLevelColorList = new ArrayList<LevelColors>();
        }
        mLevelColorList.add(level);
    }

    public FrameTheme(String packageName) {
        mThemePack = packageName;
    }

    public int getFrameCount() {
        return mFrameCount;
    }

    public void setFrameCount(int frameCount) {
        this.mFrameCount = frameCount;
    }

    public boolean isColored() {
        return mIsColored;
    }

    public void setIsColored(boolean isColored) {
        this.mIsColored = isColored;
    }

    @Override
    public int getFrameNumber(int level) {
        // Each frame covers MAX_FPROGRESS / mFrameCount levels using integer division, and the
        // result is clamped to the last frame. With 3 frames the step is 33, so level 50 gives 1,
        // and level 99 gives 3, which is clamped to 2; with 10 frames, level 57 gives 5.
        int nMaxFrameNumber = mFrameCount - 1;
        int step = FrameTheme.MAX_FPROGRESS / mFrameCount;
        int index = level / step;
        Log.d(TAG, "index = " + index);
        return index > nMaxFrameNumber ? nMaxFrameNumber : index;
    }

    public static final int THEME_TYPE_FRAME = 0;

    private static final String TAG = FrameTheme.class.getSimpleName();

    @Override
    public int getType() {
        return THEME_TYPE_FRAME;
    }

    /**
     * Scans from the end back to the start and overwrites the result on every hit, so the winner
     * is the earliest entry in list order whose num is at least frameNumber, and -1 means none
     * qualifies. With entries {num 2, A} then {num 5, B}, frame 1 gives A, frame 3 gives B and
     * frame 6 gives -1.
     */
    public int getLevelColor(int frameNumber) {
        int size = mLevelColorList.size();
        int res = -1;
        for (int i = size - 1; i >= 0; i--) {
            if (frameNumber <= mLevelColorList.get(i).num) {
                res = mLevelColorList.get(i).background;
            }
        }
        return res;
    }
    
    
}
