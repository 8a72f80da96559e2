package com.talbetor.beautiful.battery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.talbetor.beautiful.battery.AppHost;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.fragments.ThemesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        String[] expected = {"Themes", "Usage history", "Battery consumers", "Settings", "What's new",
                "Rate the app", "Send feedback"};
        assertEquals(expected.length, drawer.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], drawer.getAdapter().getItem(i).toString());
        }
    }
}
