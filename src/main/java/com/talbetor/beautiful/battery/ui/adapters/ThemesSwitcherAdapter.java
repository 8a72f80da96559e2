/*
 * Renders a live preview of each installed theme by inflating that theme's own layout from its
 * package and filling it with sample battery readings. getView builds a row by calling
 * createThemeInflatater, then createThemeLayout, then addViewHolder, and afterwards updateView
 * writes the readings into whichever of the theme's views exist. The ViewHolder tag ties a
 * recycled row to the theme it was built for, so a row is reused only for the same theme. Only the
 * level can change, through updateLevel; temperature and voltage keep their defaults.
 */
package com.talbetor.beautiful.battery.ui.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetor.beautiful.battery.theme.BaseTheme;
import com.talbetor.beautiful.battery.theme.FrameTheme;
import com.talbetor.beautiful.battery.utils.Utils;

import java.util.List;

public class ThemesSwitcherAdapter extends BaseAdapter {
    private static final int DEFAULT_TEMP = 327;
    private static final int DEFAULT_VOLTAGE = 3789;
    private static final int DEFAULT_LEVEL = 55;
    private Context mContext;
    private List<BaseTheme> mThemes;

    /**
     * Caches a row's theme and its optional views. Any view id that is missing from the theme
     * layout leaves its field null, and updateView skips that field.
     */
    private static class ViewHolder {
        public BaseTheme theme;
        /**
         * isFrame and isColored are set only for frame themes. For other themes they stay false,
         * so no level colour is applied.
         */
        public boolean isFrame;
        public boolean isColored;
        public ImageView batteryView;
        public TextView batteryLevel;
        public TextView batteryTemp;
        public TextView batteryVolt;

    }

    private int mThemeBatteryLevel = DEFAULT_LEVEL;
    private int mThemeBatteryTemp = DEFAULT_TEMP;
    private int mThemeBatteryVolt = DEFAULT_VOLTAGE;

    public ThemesSwitcherAdapter(Context ctx, List<BaseTheme> list) {
        mContext = ctx;
        mThemes = list;
    }

    /**
     * Stores the new level and notifies observers, so visible previews are rebound through getView
     * and updateView with the new value.
     */
    public void updateLevel(int newLevel) {
        mThemeBatteryLevel = newLevel;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mThemes != null) ? mThemes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mThemes != null) ? mThemes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null when the theme is null or its package cannot be found. Otherwise it returns an
     * inflater taken from a restricted package context for the theme, so the theme's own resources
     * resolve during inflation.
     */
    private LayoutInflater createThemeInflatater(BaseTheme theme) {
        LayoutInflater inflater = null;
        if(theme != null) {
            String packageName = theme.getThemePackage();
            Context themeContext;
            try {
                themeContext = mContext.createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
            } catch (PackageManager.NameNotFoundException e) {
                return inflater;
            }

            inflater = (LayoutInflater)themeContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            inflater.cloneInContext(themeContext);
        }

        return inflater;
    }

    /**
     * Loads the layout by id from the theme package's Resources and inflates it from an XML
     * parser. Returns null when the inflater or theme is null, or when the package is not found.
     */
    private View createThemeLayout(LayoutInflater inflater, BaseTheme theme) {
        View view = null;
        if(inflater != null && theme != null) {
            PackageManager packageManager = mContext.getPackageManager();

            try {
                String packageName = theme.getThemePackage();
                int id = theme.getLayoutId();

                final Resources res = packageManager.getResourcesForApplication(packageName);
                final XmlResourceParser xml = res.getXml(id);
                view = inflater.inflate(xml, null);
                xml.close();
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        return view;
    }

    private void updateView(View view, BaseTheme theme) {
        if(view != null && theme != null) {
            Context themeContext = view.getContext();
            ViewHolder holder = (ViewHolder) view.getTag();
            //temp
            if (holder.batteryTemp != null) {
                holder.batteryTemp.setText(Utils.getFormatedTemperature(mThemeBatteryTemp));
            }

            //volt
            if (holder.batteryVolt != null) {
                holder.batteryVolt.setText(Utils.getFormatedVoltage(mThemeBatteryVolt));
            }

            //level
            if (holder.batteryLevel != null) {
                holder.batteryLevel.setText(Utils.getFormatedLevel(mThemeBatteryLevel));

                // set level color
                if (holder.isColored && holder.isFrame) {
                    // Uses a two-step lookup: the level maps to a frame number, and the frame
                    // number maps to a drawable resource id. That id is resolved through the
                    // context the view was inflated with.
                    FrameTheme frameTheme = (FrameTheme)theme;
                    int val = frameTheme.getFrameNumber(mThemeBatteryLevel);
                    val = frameTheme.getLevelColor(val);
                    //noinspection deprecation
                    holder.batteryLevel.setBackgroundDrawable(themeContext.getResources().getDrawable(val));
                }
            }

            //update battery level
            if (holder.batteryView != null) {
                // The frame number is set as the image level, which lets a level-aware drawable
                // such as a level-list show the matching frame.
                int val = theme.getFrameNumber(mThemeBatteryLevel);
                holder.batteryView.setImageLevel(val);
            }


        }
    }

    private void addViewHolder(View view, BaseTheme theme) {
        if (view != null && theme != null) {
            ViewHolder holder = new ViewHolder();
            holder.theme = theme;
            holder.batteryView = (ImageView) view.findViewById(theme.getBatteryImageId());
            holder.batteryLevel = (TextView) view.findViewById(theme.getBatteryChargeViewId());
            holder.batteryTemp = (TextView) view.findViewById(theme.getTempViewId());
            holder.batteryVolt = (TextView) view.findViewById(theme.getVoltageViewId());
            // type 0 is a frame theme
            if (theme.getType() == FrameTheme.THEME_TYPE_FRAME) {
                holder.isFrame = true;
                FrameTheme frameTheme = (FrameTheme)theme;
                holder.isColored = frameTheme.isColored();
            }

            view.setTag(holder);
        }
    }

    /**
     * A recycled view is reused only when it was built for the same theme; any other is replaced.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = convertView;
        BaseTheme theme = mThemes.get(position);

        // A fresh row is built when there is none to recycle or when the recycled row's tag
        // belongs to another theme. If the package or layout cannot be resolved, root stays null
        // and getView returns null.
        if(root == null || !theme.equals(((ViewHolder) root.getTag()).theme)) {
            LayoutInflater inflater = createThemeInflatater(theme);
            root = createThemeLayout(inflater, theme);
            addViewHolder(root, theme);
        }

        updateView(root, theme);
        return root;
    }
}
