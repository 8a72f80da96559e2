/*
 * Keeps one process-wide engine that finds installed theme packages, chooses the active theme from
 * saved settings and draws battery state into the home-screen widget through RemoteViews.
 * reloadThemes asks ThemeFactory for each package's themes and fills mThemesMap and mThemesList.
 * It then resolves the saved package and layout name to mCurrentTheme, redraws only if the theme
 * changed, and notifies listeners. updateWidget rebuilds the whole RemoteViews from mCurrentTheme
 * on each call, so a theme must be set first by reloadThemes or applyNewTheme. create must run
 * before getInstance.
 */
package com.talbetor.beautiful.battery.theme;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.view.View;
import android.widget.RemoteViews;

import com.talbetor.beautiful.battery.BatteryInfo;
import com.talbetor.beautiful.battery.BatteryWidgetProvider;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.theme.exception.ThemeCreatorException;
import com.talbetor.beautiful.battery.ui.AppNavigationActivity;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;
import com.talbetor.beautiful.battery.utils.AppIntents;
import com.talbetor.beautiful.battery.utils.Log;
import com.talbetor.beautiful.battery.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThemeEngine implements SettingsProvider.SettingsListener {

    private static final String TAG = ThemeEngine.class.getSimpleName();

    /**
     * Substring a package name must contain to be scanned as an external theme package, and only
     * for premium users.
     */
    public static final String THEME_PACKAGE_SIGN = "com.talbetor.beautiful.battery.theme";

    /**
     * Called at the end of every reloadThemes, after the maps are refilled, whether or not the
     * current theme changed.
     */
    public static interface ThemesListChangeListener {

        public void onThemeListChange();
    }

    private static ThemeEngine sInstance;

    private Context mContext;

    /**
     * Cached copy of the setting, refreshed in onSettingChanged so updateWidget does not query
     * settings on each redraw.
     */
    private boolean mIsShowExtendedInfo;
    /**
     * Replaced by initWidgetView on each updateWidget and by the placeholder in resetOldTheme;
     * updateWidgetImageDirectly reuses whatever is held here.
     */
    private RemoteViews mWidgetView;
    private ThemeFactory mThemeFactory;
    /**
     * Null until reloadThemes or applyNewTheme assigns it, and every widget method dereferences
     * it.
     */
    private BaseTheme mCurrentTheme;

    private AppWidgetManager mAppWidgetManager;

    /**
     * Copy-on-write, so reloadThemes can iterate while a listener adds or removes itself without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ThemesListChangeListener> mThemeChangeListener = new CopyOnWriteArrayList<ThemesListChangeListener>();

    /**
     * Package name to layout name to theme; the TreeMap keeps layout names sorted, so firstKey()
     * gives the alphabetically first layout as the fallback theme.
     */
    private Map<String, TreeMap<String, BaseTheme>> mThemesMap;
    /**
     * The same themes in flat order: packages in the order the PackageManager lists them, each
     * package's themes in the order its creator returned them.
     */
    private List<BaseTheme> mThemesList;

    private SettingsProvider mSettingsProvider;

    private ThemeEngine(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null");
        }
        // The application context is kept so the long-lived singleton does not pin the caller's
        // activity.
        mContext = context.getApplicationContext();
        mAppWidgetManager = AppWidgetManager.getInstance(mContext);
        mThemesMap = new HashMap<String, TreeMap<String, BaseTheme>>();
        mThemesList = new ArrayList<BaseTheme>();

        mSettingsProvider = SettingsProvider.getInstance();
        // Reads the current value before registering, so changes made after this point arrive
        // through onSettingChanged.
        mIsShowExtendedInfo = mSettingsProvider.isShowExtendedInfo();
        mSettingsProvider.addListener(this);

        mThemeFactory = new ThemeFactory(mContext);
    }

    /**
     * Only the first call builds the engine; later calls ignore their context. Synchronization
     * keeps concurrent first calls from creating two instances.
     */
    public synchronized static ThemeEngine create(Context context) {
        if (sInstance == null) {
            sInstance = new ThemeEngine(context);
        }
        return sInstance;
    }

    public synchronized static ThemeEngine getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call create() first");
        }
        return sInstance;
    }

    public void addThemesListChangeListener(ThemesListChangeListener listener) {
        // addIfAbsent means a listener registered twice still gets one callback per reload.
        mThemeChangeListener.addIfAbsent(listener);
    }

    public void removeThemesListChangeListener(ThemesListChangeListener listener) {
        mThemeChangeListener.remove(listener);
    }

    public BaseTheme getCurrentTheme() {
        return mCurrentTheme;
    }

    /**
     * Returns the live list, which reloadThemes clears and refills, and any change a caller makes
     * alters the engine's own state.
     */
    public List<BaseTheme> getThemesAsList() {
        return mThemesList;
    }

    public Map<String, TreeMap<String, BaseTheme>> getThemesAsMap() {
        return mThemesMap;
    }

    /**
     * Deserializes one BaseTheme; a missing file, read error or unknown class is logged and yields
     * null.
     */
    private BaseTheme loadThemeFromFile(File savedTheme) {
        BaseTheme theme = null;
        FileInputStream fin = null;
        ObjectInputStream objIn = null;

        try {
            fin = new FileInputStream(savedTheme);
            objIn = new ObjectInputStream(fin);
            theme = (BaseTheme) objIn.readObject();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "loadThemeFromFile", e);
        } catch (IOException e) {
            Log.e(TAG, "loadThemeFromFile", e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "loadThemeFromFile", e);
        } finally {
            // Closed in finally so the file handle is released on every exit path.
            Utils.closeQuietly(fin);
            Utils.closeQuietly(objIn);
        }
        return theme;
    }

    /**
     * Synchronized with applyNewTheme so a theme swap and a redraw do not interleave. The update
     * is sent to every widget instance of BatteryWidgetProvider through its ComponentName.
     */
    public synchronized void updateWidget() {
        initWidgetView();
        ComponentName thisWidget = new ComponentName(mContext, BatteryWidgetProvider.class);
        BatteryInfo info = BatteryInfo.getInstance();
        updateImageAccordingToLevel(info.getLevel());
        updatePercentageView(info.getLevel());

        // An id of 0 or less means the theme has no extended-info block, and then none of its
        // fields are touched.
        if (mCurrentTheme.getExtInfoView() > 0) {
            updateTemperatureView(info.getTemperature());
            updateVoltageView(info.getVoltage());
            updatePlugTypeView(info.getPlugged());

            // GONE rather than INVISIBLE, so the hidden block takes no layout space.
            int extVisibility = mIsShowExtendedInfo ? View.VISIBLE : View.GONE;
            mWidgetView.setViewVisibility(mCurrentTheme.getExtInfoView(), extVisibility);
        }
        mAppWidgetManager.updateAppWidget(thisWidget, mWidgetView);
    }

    private void updateImageAccordingToLevel(int batteryLevel) {
        // The theme maps the raw battery percentage to a frame number, which becomes the image
        // level so the battery drawable shows the frame for that level.
        int level = mCurrentTheme.getFrameNumber(batteryLevel);
        int batImgId = mCurrentTheme.getBatteryImageId();
        mWidgetView.setInt(batImgId, "setImageLevel", level);
    }

    /**
     * Reuses the last built mWidgetView, so updateWidget() or applyNewTheme() must have run
     * first.
     */
    public void updateWidgetImageDirectly(int level) {
        ComponentName thisWidget = new ComponentName(mContext, BatteryWidgetProvider.class);
        int batImgId = mCurrentTheme.getBatteryImageId();
        // Unlike updateImageAccordingToLevel, the value goes to setImageLevel without
        // getFrameNumber, so callers pass a frame number, not a percentage; text views keep their
        // last rendered values.
        mWidgetView.setInt(batImgId, "setImageLevel", level);
        mAppWidgetManager.updateAppWidget(thisWidget, mWidgetView);
    }

    private void updatePercentageView(int level) {
        int batPercId = mCurrentTheme.getBatteryChargeViewId();
        mWidgetView.setTextViewText(batPercId, Utils.getFormatedLevel(level));
        // type 0 is a frame based theme
        if (mCurrentTheme.getType() == FrameTheme.THEME_TYPE_FRAME) {
            // The type check above guarantees this is a FrameTheme.
            FrameTheme skin = (FrameTheme) this.mCurrentTheme;
            if (skin.isColored()) {
                // For colored themes the percentage is mapped to a frame, the frame to a color
                // resource id, and that id becomes the background of the percentage view, so the
                // color steps with the same frames as the image.
                int val = skin.getFrameNumber(level);
                val = skin.getLevelColor(val);
                mWidgetView.setInt(batPercId, "setBackgroundResource", val);
            }
        }
    }

    private void updateTemperatureView(int temp) {
        // Each extended field is optional; an id of 0 or less skips it.
        if (mCurrentTheme.getTempViewId() > 0) {
            mWidgetView.setTextViewText(mCurrentTheme.getTempViewId(),
                    Utils.getFormatedTemperature(temp));
        }
    }

    private void updateVoltageView(int voltage) {
        if (mCurrentTheme.getVoltageViewId() > 0) {
            mWidgetView.setTextViewText(mCurrentTheme.getVoltageViewId(),
                    Utils.getFormatedVoltage(voltage));
        }
    }

    private void updatePlugTypeView(int type) {
        if (mCurrentTheme.mPlugTypeViewId > 0) {
            // A plugged value of 0 means the device runs on battery, so the plug icon is hidden
            // instead of set to a level.
            if (type == 0) {
                mWidgetView.setViewVisibility(mCurrentTheme.mPlugTypeViewId, View.GONE);
            } else {
                mWidgetView.setViewVisibility(mCurrentTheme.mPlugTypeViewId, View.VISIBLE);

                /*
                 * @see BatteryManager EXTRA_PLUGGED
                 */
                int plugType;
                // Only AC gets image level 1; every other plugged value, including USB,
                // shares level 0.
                if (type == BatteryManager.BATTERY_PLUGGED_AC) {
                    plugType = 1;
                } else {
                    plugType = 0;
                }
                mWidgetView.setInt(mCurrentTheme.getPlugTypeViewId(), "setImageLevel", plugType);
            }
        }
    }

    /**
     * The theme is persisted before drawing, and the app's placeholder layout is pushed before
     * updateWidget builds the new theme's layout, so hosts receive the placeholder first and then
     * the new theme.
     */
    public synchronized void applyNewTheme(BaseTheme newTheme) {
        this.mCurrentTheme = newTheme;
        mSettingsProvider.setCurrentTheme(newTheme);
        resetOldTheme();
        updateWidget();
    }

    /**
     * 
     * @return boolean true if new theme loaded, else false
     */
    private boolean loadCurrentTheme() {
        // Converts a legacy stored layout id to a layout name before the name is read below.
        moveToNewVersion();
        String current = mSettingsProvider.getCurrentThemePackage();
        String layoutName = mSettingsProvider.getCurrentThemeLayoutName();

        TreeMap<String, BaseTheme> themes = mThemesMap.get(current);
        Log.d(TAG, "loadCurrentTheme() themes = " + themes);

        BaseTheme theme;
        // The saved package has no loaded themes (uninstalled, not premium, or never set), so the
        // first layout of the app's own package is used. This requires the app's package to have
        // loaded at least one theme: a missing map throws NullPointerException, and an empty one
        // throws NoSuchElementException from firstKey().
        if (themes == null) {
            Log.d(TAG, "loadCurrentTheme() themes is null, lets found first available");
            TreeMap<String, BaseTheme> internalThemes = mThemesMap.get(mContext.getPackageName());
            Log.d(TAG, "internal themes size = " + internalThemes.size());
            theme = internalThemes.get(internalThemes.firstKey());
            Log.d(TAG, "first theme = " + theme);
        } else {
            Log.d(TAG, "layoutId = " + layoutName);
            // A saved layout name the package no longer offers falls back to its first theme.
            if (layoutName != null && themes.containsKey(layoutName)) {
                theme = themes.get(layoutName);
            } else {
                theme = themes.get(themes.firstKey());
            }
            Log.d(TAG, "theme = " + theme);
        }

        boolean changed;
        // On the first reload mCurrentTheme is null, so by the equals contract this reports a
        // change. When the themes are equal, the previous instance is kept even though the reload
        // created a new object.
        if (!theme.equals(mCurrentTheme)) {
            this.mCurrentTheme = theme;
            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    /**
     * Resource ids are not stable across builds of the app, so a stored id is mapped to the
     * matching layout name and saved as a name. Ids of 0 or less are skipped, and an id outside
     * the listed layouts returns early and leaves the setting as it is.
     */
    private void moveToNewVersion() {
        int layoutId = mSettingsProvider.getCurrentThemeLayoutId();
        if (layoutId > 0) {

            String widgetLayout;

            switch (layoutId) {
                case R.layout.widget_layout_classic_battery:
                    widgetLayout = "widget_layout_classic_battery";
                    break;
                case R.layout.widget_layout_flat_battery:
                    widgetLayout = "widget_layout_flat_battery";
                    break;
                case R.layout.widget_layout_bubbles_blue:
                    widgetLayout = "widget_layout_bubbles_blue";
                    break;
                case R.layout.widget_layout_grunge_pink:
                    widgetLayout = "widget_layout_grunge_pink";
                    break;
                case R.layout.widget_layout_reactor:
                    widgetLayout = "widget_layout_reactor";
                    break;
                case R.layout.widget_layout_led:
                    widgetLayout = "widget_layout_led";
                    break;
                default:
                    return;
            }

            mSettingsProvider.updateToLayoutName(widgetLayout);
        }
    }

    private void loadThemesList() {
        // Both collections are cleared first, so readers see them empty while the load runs.
        mThemesMap.clear();
        mThemesList.clear();

        List<BaseTheme> allThemes = new ArrayList<BaseTheme>();

        List<String> packages = getInstalledThemesPackages();
        for (String themePackage : packages) {
            Log.d(TAG, "loading theme: " + themePackage);
            /*
             * This will load themes from the skin.xml asset of the package
             */
            List<BaseTheme> themes = loadThemes(themePackage);
            // Null means the package's creator could not be built, and that package is skipped.
            if (themes != null) {
                allThemes.addAll(themes);
            }
        }

        // If one package has two themes with the same layout name, the later one replaces the
        // earlier in the map, but both stay in the list.
        for (BaseTheme theme : allThemes) {
            TreeMap<String, BaseTheme> themes = mThemesMap.get(theme.getThemePackage());
            if (themes == null) {
                Log.d(TAG, "loadThemesList theme not found in map, create it");
                themes = new TreeMap<String, BaseTheme>();
                mThemesMap.put(theme.getThemePackage(), themes);
            }
            themes.put(theme.getLayoutName(), theme);
            mThemesList.add(theme);
        }
    }

    /**
     * Returns null when ThemeFactory throws, for example when the package's resources or skin.xml
     * cannot be loaded.
     */
    private List<BaseTheme> loadThemes(String packageName) {
        long time = System.currentTimeMillis();
        List<BaseTheme> theme = null;
        try {
            ThemeCreator creator = mThemeFactory.getThemeCreator(packageName);
            theme = creator.getThemes();
        } catch (ThemeCreatorException e) {
            Log.e(e);
        }
        Log.d(TAG,
                "#time loadThemes: " + packageName + " time:"
                        + (System.currentTimeMillis() - time));
        return theme;
    }

    private List<String> getInstalledThemesPackages() {
        List<String> themePackList = new ArrayList<String>();
        List<ApplicationInfo> packagesList = mContext.getPackageManager().getInstalledApplications(
                PackageManager.GET_META_DATA);

        boolean isPremium = SettingsProvider.getInstance().isPremium();
        Log.d(TAG, "getInstalledThemesPackages packages:" + packagesList.size());
        
        for (ApplicationInfo packageInfo : packagesList) {
            String name = packageInfo.packageName;
            // The app's own package is always included, and others only when they match
            // THEME_PACKAGE_SIGN and the user is premium; matching is by substring, not prefix.
            if ((name.contains(THEME_PACKAGE_SIGN) && isPremium) 
                    || name.equals(mContext.getPackageName())) {
                Log.d(TAG, "getInstalledThemesPackages added:" + name);
                themePackList.add(name);
            }
        }
        return themePackList;
    }

    public void reloadThemes() {
        loadThemesList();
        // The widget is redrawn only when the resolved theme differs from the one already shown.
        if (loadCurrentTheme()) {
            updateWidget();
        }

        for (ThemesListChangeListener listener : mThemeChangeListener) {
            listener.onThemeListChange();
        }
    }

    private void initWidgetView() {
        // The layout is inflated from the theme's own package, so a theme's layout id refers to
        // that package's resources.
        this.mWidgetView = new RemoteViews(mCurrentTheme.getThemePackage(),
                mCurrentTheme.getLayoutId());

        Intent pIntent = null;

        int widgetAction = SettingsProvider.getInstance().getWidgetAction();
        // The tap on the battery image opens either the system battery usage screen or the app's
        // navigation activity with CLEAR_TOP.
        if (widgetAction == SettingsProvider.WIDGET_ACTION_POWER_USAGE) {
            pIntent = Utils.getSystemBatteryIntent(mContext);
        } else {
            pIntent = new Intent(mContext, AppNavigationActivity.class);
            pIntent.setAction(AppIntents.WIDGET_ACTION);
            pIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
        // with its extras replaced, not duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, pIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mWidgetView.setOnClickPendingIntent(mCurrentTheme.getBatteryImageId(), pendingIntent);
    }

    /**
     * Uses the app's own placeholder layout, which lives in the app's package.
     */
    private void resetOldTheme() {
        // The placeholder layout comes from the app's package, so it can be inflated whatever
        // theme package was active before.
        this.mWidgetView = new RemoteViews(mContext.getPackageName(), R.layout.layout_widget);
        ComponentName thisWidget = new ComponentName(mContext, BatteryWidgetProvider.class);
        mAppWidgetManager.updateAppWidget(thisWidget, mWidgetView);
    }

    @Override
    public void onSettingChanged(String key) {
        if (key.equals(SettingsProvider.KEY_EXTENDED_INFO)) {
            mIsShowExtendedInfo = mSettingsProvider.isShowExtendedInfo();
            updateWidget();
        } else if (key.equals(SettingsProvider.KEY_TEMPERATURE_UNIT)) {
            updateWidget();
        }
    }
}
