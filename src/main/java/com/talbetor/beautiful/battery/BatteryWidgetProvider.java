/*
 * Handles app widget lifecycle broadcasts. Enabling and each update both send MSG_FORSE_UPDATE to
 * ThemeEngineController, which must already exist from application startup, while size changes are
 * only logged. No widget content is drawn in this class.
 */
package com.talbetor.beautiful.battery;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import com.talbetor.beautiful.battery.theme.ThemeEngineController;
import com.talbetor.beautiful.battery.utils.Log;

public class BatteryWidgetProvider extends AppWidgetProvider {
    private static final String TAG = BatteryWidgetProvider.class.getSimpleName();

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled");
        ThemeEngineController.getInstance().sendMessage(ThemeEngineController.MSG_FORSE_UPDATE);
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");
        // The appWidgetIds are not passed on, because the message carries no widget ids.
        ThemeEngineController.getInstance().sendMessage(ThemeEngineController.MSG_FORSE_UPDATE);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Marked NewApi because this callback and the OPTION_APPWIDGET_* keys exist only from API 16.
     */
    @Override
    @SuppressLint("NewApi")
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        // getInt returns 0 for a missing key, so an absent size is logged as 0.
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        Log.d(TAG, "onAppWidgetOptionsChanged " + minWidth + "x" + minHeight + ", " + maxWidth + "x" + maxHeight);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

}
