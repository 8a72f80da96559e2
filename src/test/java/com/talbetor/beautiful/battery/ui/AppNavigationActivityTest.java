/*
 * Checks AppNavigationActivity's navigation: which fragment fills content_frame and what the
 * action bar title is. It covers a plain launch, a drawer pick interrupted by leaving the
 * activity, and a click on the home screen widget.
 */
package com.talbetor.beautiful.battery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.BatteryManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.talbetor.beautiful.battery.AppHost;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.fragments.BatteryHistoryFragment;
import com.talbetor.beautiful.battery.ui.fragments.ConsumersListFragment;
import com.talbetor.beautiful.battery.ui.fragments.ThemesFragment;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppNavigationActivityTest {

    @Test
    public void launcherOpensOnThemesWithDrawerEntries() {
        AppNavigationActivity activity = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        AppHost.idle();

        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(content instanceof ThemesFragment);
        assertEquals("Beautiful Battery", activity.getSupportActionBar().getTitle());

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The drawer must list exactly these entries in this order. Tests click them by position,
        // so index 2 is Battery consumers, 5 is Rate the app and 6 is Send feedback.
        String[] expected = {"Themes", "Usage history", "Battery consumers", "Settings", "What's new",
                "Rate the app", "Send feedback"};
        assertEquals(expected.length, drawer.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], drawer.getAdapter().getItem(i).toString());
        }
    }

    @Test
    public void leavingRightAfterPickingAScreenStillSwitchesToIt() {
        ActivityController<AppNavigationActivity> running = Robolectric.buildActivity(AppNavigationActivity.class).setup();
        AppHost.idle();
        ((ListView) running.get().findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);

        // the drawer's switch waits 200 ms for the drawer to close
        running.pause().saveInstanceState(new Bundle()).stop();
        // 300 ms is past the 200 ms wait, so the delayed switch comes due while the activity is
        // stopped and its state is already saved. After the restart, the Battery consumers screen
        // must still be shown.
        AppHost.advance(300);
        running.restart().start().resume();
        AppHost.idle();

        Fragment content = running.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(content instanceof ConsumersListFragment);
    }

    @Test
    public void widgetClickOpensScreenChosenInSettings() {
        AppHost host = new AppHost();
        host.startService();
        host.battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 3900, 315);
        host.addWidget();
        SettingsProvider.getInstance().setWidgetClickAction(SettingsProvider.WIDGET_ACTION_USAGE);
        AppHost.idle();
        ActivityController<AppNavigationActivity> running = Robolectric.buildActivity(AppNavigationActivity.class).setup();
        AppHost.idle();

        // The widget image click starts an activity. Its intent is then passed to the already
        // running activity through newIntent, between pause and resume, instead of building a
        // second activity.
        host.widgetView().findViewById(R.id.widget_battery_image).performClick();
        Intent click = shadowOf(host.app).getNextStartedActivity();
        running.pause().newIntent(click).resume();
        AppHost.idle();

        Fragment content = running.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(content instanceof BatteryHistoryFragment);
        // The title must follow the screen chosen in settings, matching the drawer's Usage history
        // entry.
        assertEquals("Usage history", running.get().getSupportActionBar().getTitle());
    }
}
