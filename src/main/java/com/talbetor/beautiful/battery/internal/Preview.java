/*
 * Shows a theme's battery widget inside this frame by inflating the layout the theme names from
 * the theme's own installed package, sized to 146 by 72 dp and centered. setPreview has to run
 * first: it sets the skin and inflated view that updateValues later searches to show a given
 * temperature, voltage and charge level. The drawing cache is built at the end so a caller can
 * capture the result as a bitmap.
 */
package com.talbetor.beautiful.battery.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetor.beautiful.battery.theme.BaseTheme;
import com.talbetor.beautiful.battery.utils.Utils;

public class Preview extends FrameLayout {

    private static final int WIDGET_WIDTH_IN_DIP = 146;
    private static final int WIDGET_HEIGHT_IN_DIP = 72;

    private BaseTheme mCurrentSkin;
    private Resources mSkinRes;
    private View mCurrentView;

    /**
     * Set from the theme on each setPreview; PreviewGen uses it as the folder name for saved
     * images.
     */
    public String packageName;

    public Preview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview(Context context) {
        super(context);
    }

    public void setPreview(BaseTheme theme) {
        packageName = theme.getThemePackage();

        // Clearing old children keeps the new widget at index 0, which the getChildAt(0) below
        // relies on.
        if (getChildCount() > 0) {
            removeAllViews();
            mCurrentView = null;
        }

        PackageManager packageManager = getContext().getPackageManager();

        try {
            // The layout id belongs to the theme package, so its XML has to come from that
            // package's resources rather than this app's.
            mSkinRes = packageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mCurrentSkin = theme;
        XmlResourceParser xml = mSkinRes.getXml(mCurrentSkin.getLayoutId());
        Context theirContext = null;
        try {
            // Inflating with the theme's own context makes references inside the layout resolve
            // against the theme package; if this lookup fails, theirContext stays null and the
            // inflater lookup below throws.
            theirContext = getContext().createPackageContext(mCurrentSkin.getThemePackage(),
                    Context.CONTEXT_RESTRICTED);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LayoutInflater inflater = (LayoutInflater)theirContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.cloneInContext(theirContext);
        mCurrentView = inflater.inflate(xml, null);
        addView(mCurrentView, dip2pix(WIDGET_WIDTH_IN_DIP), dip2pix(WIDGET_HEIGHT_IN_DIP));
        LayoutParams slp = (LayoutParams) getChildAt(0).getLayoutParams();
        slp.gravity = Gravity.CENTER;
        initPreview();
        this.buildDrawingCache();

    }

    private void initPreview() {

        // An id of 0 or less means the theme has no such view, so that field is skipped.
        if (mCurrentSkin.getTempViewId() > 0) {
            TextView tempId = (TextView)mCurrentView.findViewById(mCurrentSkin.getTempViewId());
            tempId.setText(Utils.getTemperatureString(327));
        }
        if (mCurrentSkin.getVoltageViewId() > 0) {
            TextView voltId = (TextView)mCurrentView.findViewById(mCurrentSkin.getVoltageViewId());
            voltId.setText("3789 mV");
        }
        if (mCurrentSkin.getBatteryChargeViewId() > 0) {
            TextView battery = (TextView)mCurrentView.findViewById(mCurrentSkin.getBatteryChargeViewId());
            battery.setText(Utils.getFormatedLevel(100));
        }
    }

    public void updateValues(int temp, int volt, int level) {
        if (mCurrentSkin.getTempViewId() > 0) {
            TextView tempId = (TextView)mCurrentView.findViewById(mCurrentSkin.getTempViewId());
            tempId.setText(Utils.getTemperatureString(temp));
        }
        if (mCurrentSkin.getVoltageViewId() > 0) {
            TextView voltId = (TextView)mCurrentView.findViewById(mCurrentSkin.getVoltageViewId());
            voltId.setText(Utils.getFormatedVoltage(volt));
        }
        if (mCurrentSkin.getBatteryChargeViewId() > 0) {
            TextView battery = (TextView)mCurrentView.findViewById(mCurrentSkin.getBatteryChargeViewId());
            battery.setText(Utils.getFormatedLevel(level));
        }

        // The theme's getFrameNumber maps the charge level to the drawable level that
        // setImageLevel applies, which the ImageView's drawable uses to pick what it draws.
        if (mCurrentSkin.getBatteryImageId() > 0) {
            int lv = mCurrentSkin.getFrameNumber(level);
            int batImgId = mCurrentSkin.getBatteryImageId();
            ImageView img = (ImageView) mCurrentView.findViewById(batImgId);
            img.setImageLevel(lv);
        }
    }

    /**
     * Converts dp to pixels with the screen density and truncates: at density 1.5, 146 dp becomes
     * 219 px and 72 dp becomes 108 px.
     */
    private int dip2pix(int value) {
        Resources r = getResources();
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                r.getDisplayMetrics());
    }

}
