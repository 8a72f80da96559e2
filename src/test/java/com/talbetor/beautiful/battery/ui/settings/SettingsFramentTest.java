/*
 * Opens the settings screen (drawer entry 3) with the battery at 40% charging on AC, a widget
 * added and a system power-usage activity registered, then drives its seven rows. Each test clicks
 * a row through click, which returns the latest dialog, and confirms or cancels it with press. The
 * checks read SettingsProvider, the widget view, the notification manager, EasyTracker hits, Utils
 * temperature formatting and the history database. The @Before method sets host, activity and
 * rows; open reassigns rows after each drawer switch, so later clicks reach the list of the screen
 * now shown.
 */
package com.talbetor.beautiful.battery.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.talbetor.beautiful.battery.AppHost;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.features.history.HistoryDBHelper;
import com.talbetor.beautiful.battery.theme.ThemeEngine;
import com.talbetor.beautiful.battery.ui.AppNavigationActivity;
import com.talbetor.beautiful.battery.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsFramentTest {

    private AppHost host;
    private AppNavigationActivity activity;
    private ListView rows;

    @Before
    public void openSettingsFromTheDrawer() throws Exception {
        host = new AppHost();
        host.startService();
        host.battery(40, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 3900, 315);
        host.addWidget();
        // this phone has a system battery screen
        ComponentName batteryScreen = new ComponentName("com.android.settings", "com.android.settings.PowerUsageSummary");
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_USAGE_SUMMARY);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(batteryScreen);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(batteryScreen, filter);

        activity = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        open(3);
    }

    private void open(int drawerEntry) {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, drawerEntry, drawerEntry);
        // The fragment switch must finish before its list can be found by id.
        AppHost.advance(300);
        rows = (ListView) activity.findViewById(R.id.settings_main_list_view);
    }

    private Dialog click(int row) {
        // getChildAt indexes visible rows, which match list positions only while the list is
        // scrolled to the top.
        rows.performItemClick(rows.getChildAt(row), row, row);
        AppHost.settle();
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        AppHost.settle();
    }

    private static ListView choices(Dialog dialog) {
        // A dialog's choice list is the first child of its content frame.
        return (ListView) ((ViewGroup) dialog.findViewById(R.id.dialog_content_frame)).getChildAt(0);
    }

    @Test
    public void extendedInfoRowHidesAndShowsTheWidgetsExtraBlock() {
        ThemeEngine engine = ThemeEngine.getInstance();
        // Classic battery is a layout that contains widget_ext_info, so the toggle has a view to
        // hide and show again.
        engine.applyNewTheme(engine.getThemesAsMap().get(host.app.getPackageName()).get("widget_layout_classic_battery"));
        assertEquals(View.VISIBLE, host.widgetView().findViewById(R.id.widget_ext_info).getVisibility());

        // Row 0 toggles extended info: the first click turns it off and hides the block, and the
        // second shows it again.
        click(0);
        assertFalse(SettingsProvider.getInstance().isShowExtendedInfo());
        assertEquals(View.GONE, host.widgetView().findViewById(R.id.widget_ext_info).getVisibility());

        click(0);
        assertEquals(View.VISIBLE, host.widgetView().findViewById(R.id.widget_ext_info).getVisibility());
    }

    @Test
    public void statusBarRowStoresAndShowsTheIndicator() {
        // Seven rows, positions 0 to 6, are exercised by the tests below.
        assertEquals(7, rows.getCount());
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

        click(1);
        assertTrue(SettingsProvider.getInstance().isStatusbarEnabled());
        // The row's checkbox is the first child of its widget frame.
        assertTrue(((CheckBox) ((ViewGroup) rows.getChildAt(1).findViewById(R.id.settings_item_widget_frame)).getChildAt(0)).isChecked());
        Notification indicator = shadowOf(manager).getAllNotifications().get(0);
        // The indicator title comes from the 40% charging state set in @Before.
        assertEquals("Charging 40%", indicator.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        click(1);
        assertFalse(SettingsProvider.getInstance().isStatusbarEnabled());
        // Turning the row off again leaves no notification posted.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void usageStatisticsRowDecidesWhetherScreensAreTracked() {
        EasyTracker tracker = EasyTracker.getInstance(host.app);
        // EasyTracker keeps hits only while GoogleAnalytics reports no opt-out, so a recorded
        // settings screen shows tracking was on.
        assertTrue(screensTracked(tracker).contains("SettingsFrament"));

        // Row 3 switches tracking off, so leaving for entry 4 and coming back adds no hits.
        click(3);
        int kept = tracker.getHits().size();
        open(4);
        open(3);
        assertEquals(kept, tracker.getHits().size());

        // A second click on row 3 switches tracking back on, so opening entry 4 is recorded.
        click(3);
        open(4);
        assertTrue(screensTracked(tracker).contains("ChangelogFragment"));
    }

    private static List<String> screensTracked(EasyTracker tracker) {
        List<String> screens = new ArrayList<String>();
        for (Map<String, String> hit : tracker.getHits()) {
            screens.add(hit.get("screenName"));
        }
        return screens;
    }

    @Test
    public void temperatureUnitDialogSetsTheFormatting() {
        Dialog dialog = click(4);
        ListView units = choices(dialog);
        // Choice 1 selects Fahrenheit: 31.5°C × 9/5 + 32 = 88.7°F for a reading of 315.
        units.performItemClick(null, 1, 1);
        press(dialog, R.id.dialog_positive_btn);
        assertEquals("88.7\u00b0F", Utils.getFormatedTemperature(315));

        // Picking choice 0 and then pressing negative must discard the pick. The checked item
        // returns to 1 and the formatting stays in Fahrenheit.
        click(4);
        units.performItemClick(null, 0, 0);
        press(dialog, R.id.dialog_negative_btn);
        assertEquals(1, units.getCheckedItemPosition());
        assertEquals("88.7\u00b0F", Utils.getFormatedTemperature(315));
    }

    @Test
    public void historyDialogPrunesRowsOlderThanTheChosenDays() {
        SQLiteDatabase db = HistoryDBHelper.getInstance(host.app).getWritableDatabase();
        // Each history table gets one row timed 5 days ago and one timed 1 day ago.
        String[] tables = {"level_table", "temp_table", "volt_table"};
        for (String table : tables) {
            db.execSQL("DELETE FROM " + table);
            db.execSQL("INSERT INTO " + table + " (time) VALUES (?), (?)", new Object[] {ago(5), ago(1)});
        }

        Dialog dialog = click(5);
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.dialog_history_limit_progress);
        TextView days = (TextView) dialog.findViewById(R.id.dialog_history_limit_days);
        // The dialog opens showing the default of 7 days.
        assertEquals("7 days", days.getText().toString());
        bar.setProgress(20);
        // Progress 20 maps to 3 days.
        assertEquals("3 days", days.getText().toString());
        press(dialog, R.id.dialog_positive_btn);

        // Confirming with 3 days removes the 5-day-old row from every table and keeps only the
        // 1-day-old one.
        assertEquals(3, SettingsProvider.getInstance().getHistorySize());
        for (String table : tables) {
            assertEquals(table, 1, DatabaseUtils.queryNumEntries(db, table));
            assertEquals(table, 1, DatabaseUtils.queryNumEntries(db, table, "time = ?", new String[] {"" + ago(1)}));
        }

        // Cancelling after moving the bar to 200 must put the bar back at 20 and leave the stored
        // size at 3.
        click(5);
        bar.setProgress(200);
        press(dialog, R.id.dialog_negative_btn);
        assertEquals(20, bar.getProgress());
        assertEquals(3, SettingsProvider.getInstance().getHistorySize());
    }

    /**
     * JUnit makes a new instance for each test, so each test has one fixed now for all its ago
     * values.
     */
    private long now = System.currentTimeMillis();

    private long ago(int days) {
        // The 1000L factor turns the product into a long before it can overflow. For 5 days, 5 ×
        // 24 × 3600 = 432000 is still int; times 1000L gives 432,000,000 ms.
        return now - days * 24 * 3600 * 1000L;
    }

    @Test
    public void widgetActionDialogChangesTheWidgetsClickTarget() {
        host.widgetView().findViewById(R.id.widget_battery_image).performClick();
        // With the default setting, tapping the widget image starts the app's own action.
        assertEquals("com.talbetor.beautiful.battery.action", shadowOf(host.app).getNextStartedActivity().getAction());

        Dialog dialog = click(6);
        ListView actions = choices(dialog);
        // The action dialog offers four choices, and position 3 is power usage.
        assertEquals(4, actions.getCount());
        actions.performItemClick(null, 3, 3);
        press(dialog, R.id.dialog_positive_btn);

        assertEquals(SettingsProvider.WIDGET_ACTION_POWER_USAGE, SettingsProvider.getInstance().getWidgetAction());
        host.widgetView().findViewById(R.id.widget_battery_image).performClick();
        // After the change, the same tap starts the power-usage summary that @Before registered.
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(host.app).getNextStartedActivity().getAction());
    }
}
