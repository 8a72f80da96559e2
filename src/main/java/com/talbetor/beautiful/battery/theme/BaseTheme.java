/*
 * Describes one battery theme that lives in another package: the package name plus layout and view
 * resource ids, which a creator such as FrameThemeCreator fills in through the setters while
 * parsing theme XML. Preview image ids are collected in order by addPreviewId and turned into
 * bitmaps on demand through ThemeCacheHelper, either the first one alone or all of them as a
 * cross-fade drawable. Two themes count as equal, and match a lookup, when both the package name
 * and the layout id agree. Subclasses supply the theme type and the mapping from a charge level to
 * a frame.
 */
package com.talbetor.beautiful.battery.theme;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.talbetor.beautiful.battery.ui.widget.CrossFadeAnimationDrawable;
import com.talbetor.beautiful.battery.utils.ThemeCacheHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseTheme implements Serializable {
    
    private static final long serialVersionUID = 5582923516568901378L;
    
    protected static final String SKIN_PATH = "skins/";
    /**
     * Full charge level; FrameTheme divides it by the frame count to get how many levels one frame
     * spans.
     */
    protected static final int MAX_FPROGRESS = 100;

    protected static final String ATTR_BAT_FRAME = "bat_img_view";
    protected static final String ATTR_VIEW_NAME = "view";

    protected static final String TAG_LAYOUT = "layout";
    protected static final String TAG_CHARGE_VIEW = "charge_text_view";
    protected static final String TAG_TEMP_VIEW = "temperature_view";
    protected static final String TAG_VOLT_VIEW = "voltage_view";
    
    protected static final String TAG_PLUG_TYPE = "plug_type_view";
    protected static final String TAG_HEALTH_VIEW = "bat_health_view";
    protected static final String TAG_TECH_VIEW = "bat_tech";
    
    protected static final String TAG_EXT_INFO = "extended_info";
    
    protected String mThemePack;
    
    protected String mThemeName;

    protected int mLayoutId;

    protected String mLayoutName;

    protected int mBatteryImageId;

    protected int mBatteryChargeViewId;

    protected int mTempViewId;

    protected int mVoltageViewId;

    protected int mExtInfoView;
    
    protected int mPlugTypeViewId;
    
    protected int mHealthViewId;
    
    protected int mTechViewId;

    protected boolean mIsExtendedInfo;

    /**
     * Drawable resource ids of the preview images in the order they were added; stays null until
     * the first addPreviewId call.
     */
    protected List<Integer> mPreviewFrames;

    protected CrossFadeAnimationDrawable mAnimatedPreview;

    public BaseTheme() {
    }

    public int getExtInfoView() {
        return mExtInfoView;
    }

    public void setExtInfoView(int extInfoView) {
        this.mExtInfoView = extInfoView;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public void setThemeName(String themeName) {
        this.mThemeName = themeName;
    }

    public String getThemePackage() {
        return mThemePack;
    }

    public void setThemePack(String themePack) {
        this.mThemePack = themePack;
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    public void setLayoutId(int layoutId) {
        this.mLayoutId = layoutId;
    }

    /**
     * Maps a charge level to the index of the frame image that represents it; FrameTheme spreads
     * levels up to MAX_FPROGRESS evenly over its frames and clamps to the last one.
     */
    public abstract int getFrameNumber(int level);

    public int getBatteryImageId() {
        return mBatteryImageId;
    }

    public void setBatteryImageId(int batteryImageId) {
        this.mBatteryImageId = batteryImageId;
    }

    public int getBatteryChargeViewId() {
        return mBatteryChargeViewId;
    }

    public void setBatteryChargeViewId(int batteryChargeViewId) {
        this.mBatteryChargeViewId = batteryChargeViewId;
    }

    public int getTempViewId() {
        return mTempViewId;
    }

    public void setTempViewId(int tempViewId) {
        this.mTempViewId = tempViewId;
    }

    public int getVoltageViewId() {
        return mVoltageViewId;
    }

    public void setVoltageViewId(int voltageViewId) {
        this.mVoltageViewId = voltageViewId;
    }

    public int getPlugTypeViewId() {
        return mPlugTypeViewId;
    }

    public void setPlugTypeViewId(int plugTypeViewId) {
        this.mPlugTypeViewId = plugTypeViewId;
    }

    public int getHealthViewId() {
        return mHealthViewId;
    }

    public void setHealthViewId(int healthViewId) {
        this.mHealthViewId = healthViewId;
    }

    public int getTechViewId() {
        return mTechViewId;
    }

    public void setTechViewId(int techViewId) {
        this.mTechViewId = techViewId;
    }

    /**
     * Numeric theme kind defined by each subclass, such as FrameTheme.THEME_TYPE_FRAME, which is
     * 0.
     */
    public abstract int getType();

    public boolean isIsExtendedInfo() {
        return mIsExtendedInfo;
    }

    public void setIsExtendedInfo(boolean isExtendedInfo) {
        this.mIsExtendedInfo = isExtendedInfo;
    }

    public String getLayoutName() {
        return mLayoutName;
    }

    public void setLayoutName(String layoutName) {
        this.mLayoutName = layoutName;
    }

    /**
     * Returns only the first preview frame, or null when no preview id was ever added; the bitmap
     * comes from ThemeCacheHelper keyed by this theme's package and that resource id.
     */
    public Bitmap getPreview() {
        return mPreviewFrames == null ? null : ThemeCacheHelper.getInstance().loadBitmap(mThemePack,mPreviewFrames.get(0));
    }

    /**
     * The list is created lazily, so ids keep the order they arrive in and duplicates are kept.
     */
    public void addPreviewId(int id) {
        if (mPreviewFrames == null) {
            mPreviewFrames = new ArrayList<Integer>();
        }
        mPreviewFrames.add(id);
    }

    /**
     * Builds a new drawable on each call, adding one BitmapDrawable per preview id in insertion
     * order, so the cross-fade follows the order in which addPreviewId received the ids.
     */
    public CrossFadeAnimationDrawable getAnimatedPreview() {
        CrossFadeAnimationDrawable dr = new CrossFadeAnimationDrawable();
        for (Integer id : mPreviewFrames) {
            Bitmap sb = ThemeCacheHelper.getInstance().loadBitmap(mThemePack,id);
            BitmapDrawable bdr = new BitmapDrawable(sb);
            dr.addFrame(bdr);
        }
        return dr;
    }
    
    /**
     * Identity is the pair of package name and layout id; theme name, frame data and view ids play
     * no part. TextUtils.equals treats two null package names as equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (obj == null || !(obj instanceof BaseTheme)) {
            result = false;
        } else {
            BaseTheme theme = (BaseTheme)obj;
            boolean isSamePackage = TextUtils.equals(mThemePack, theme.getThemePackage());
            boolean sameLayout = mLayoutId == theme.getLayoutId();
            if (!(isSamePackage && sameLayout)) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Same test as equals, applied to a package name and layout id instead of another theme
     * object.
     */
    public boolean match(String pack,int layoutId) {
        return TextUtils.equals(mThemePack, pack) && 
                mLayoutId == layoutId;
    }
    
}
