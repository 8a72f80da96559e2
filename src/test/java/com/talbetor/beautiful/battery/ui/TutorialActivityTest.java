/*
 * Checks TutorialActivity's three-page pager. The first page's text shows on start, and after a
 * jump to the last page and a recreate, the pager (looked up again in the new view tree) still
 * shows the last page.
 */
package com.talbetor.beautiful.battery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.talbetor.beautiful.battery.AppHost;
import com.talbetor.beautiful.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void pagesSwipeAndSurviveRecreation() {
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        AppHost.idle();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(ShadowView.innerText(pager).contains("Add the widget"));

        // Passing false jumps to the page without a smooth scroll, so no animation is left running
        // before the recreate.
        pager.setCurrentItem(2, false);
        AppHost.idle();
        controller.recreate();
        AppHost.idle();
        pager = (ViewPager) controller.get().findViewById(R.id.pager);
        assertTrue(ShadowView.innerText(pager).contains("Explore the app"));
    }
}
