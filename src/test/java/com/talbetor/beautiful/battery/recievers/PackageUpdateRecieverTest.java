/*
 * Checks that an installed theme package appears in the app's theme list only after premium is
 * bought, and that removing the package takes it off the list again. Premium is bought through
 * PurchaseActivity, and its result is handed back to the waiting activity.
 */
package com.talbetor.beautiful.battery.recievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseActivity;
import com.talbetor.beautiful.battery.AppHost;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.theme.BaseTheme;
import com.talbetor.beautiful.battery.theme.ThemeEngine;
import com.talbetor.beautiful.battery.ui.AppNavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageUpdateRecieverTest {

    private static final String THEME_PACKAGE = "com.talbetor.beautiful.battery.theme.x";

    @Test
    public void themePackageIsListedWhilePremiumAndGoesWhenRemoved() throws Exception {
        AppHost host = new AppHost();
        host.startService();
        AppNavigationActivity activity = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        AppHost.idle();
        buyPremium(activity);

        host.installThemePackage(THEME_PACKAGE);
        ListAdapter page = ((ListView) activity.findViewById(R.id.installed_themes_list)).getAdapter();
        // Six themes plus the installed package gives 7, and the new theme is the last item, at
        // index 6.
        assertEquals(7, page.getCount());
        assertEquals("Extra X", ((BaseTheme) page.getItem(6)).getThemeName());

        shadowOf(host.app.getPackageManager()).deletePackage(THEME_PACKAGE);
        // The package is deleted from the shadow package manager before the removal broadcast is
        // sent. The same adapter object must then shrink back to 6.
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + THEME_PACKAGE)));
        AppHost.idle();
        assertEquals(6, page.getCount());
    }

    @Test
    public void themePackageIsNotListedWithoutPremium() throws Exception {
        AppHost host = new AppHost();
        host.startService();
        host.installThemePackage(THEME_PACKAGE);
        for (BaseTheme theme : ThemeEngine.getInstance().getThemesAsList()) {
            assertFalse(THEME_PACKAGE.equals(theme.getThemePackage()));
        }
    }

    private static void buyPremium(AppNavigationActivity activity) {
        // The paid answer is set through a static call, and BillingService is not among the
        // classes FreshProcess resets. The finally block therefore turns it off again even if the
        // flow throws.
        BillingService.setAnswerPaid(true);
        try {
            activity.startPremiumFlow();
            Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Only create() is run on PurchaseActivity. Its result code and intent are then fed to
            // the activity, which is waiting for that result.
            PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, buy).create().get();
            shadowOf(activity).receiveResult(buy, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        } finally {
            BillingService.setAnswerPaid(false);
        }
        AppHost.idle();
    }
}
