/*
 * Drives the theme download page of AppNavigationActivity against StandInServerHost. With the
 * server up, the list holds four themes. With it down, an error text and a refresh button appear,
 * and refresh loads the list once the server is back. Tapping a theme shows a premium dialog whose
 * positive button leads to PurchaseActivity. BillingService answers paid only after
 * setAnswerPaid(true), so SettingsProvider's premium flag turns on only in the paid test. The
 * helpers share mActivity and mList, which openDownloadPage sets, so it must run before tapTheme,
 * buyPremiumFromDialog or longPress.
 */
package com.talbetor.beautiful.battery.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseActivity;
import com.talbetor.beautiful.battery.AppHost;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.StandInServerHost;
import com.talbetor.beautiful.battery.features.themes.downloader.ThemeInfo;
import com.talbetor.beautiful.battery.ui.AppNavigationActivity;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadThemesFragmentTest {

    private AppNavigationActivity mActivity;

    private ListView mList;

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    /**
     * Polls for at most 40 idle passes and stops early once the list has an adapter or the error
     * text is visible. If neither happens, it just returns and the caller's assertions fail.
     */
    private void waitForList() {
        for (int i = 0; i < 40 && mList.getAdapter() == null
                && view(R.id.theme_download_error_text).getVisibility() != View.VISIBLE; i++) {
            AppHost.idle();
        }
    }

    private void openDownloadPage() {
        mActivity = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        mList = (ListView) view(R.id.themes_download_list_view);
        waitForList();
    }

    private void tapTheme(int position) {
        // The position is passed as both position and row id.
        mList.performItemClick(null, position, position);
        AppHost.idle();
    }

    private void buyPremiumFromDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Checks that the dialog is the premium prompt before pressing its positive button.
        assertEquals(mActivity.getString(R.string.dialog_premium_msg),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        // PurchaseActivity sets RESULT_OK and records the SKU only when it gets a SKU and
        // BillingService answers paid; otherwise it finishes with RESULT_CANCELED.
        AppHost.finishStartedForResult(mActivity, PurchaseActivity.class);
    }

    @Test
    public void listFromStandInShowsNamesThumbnailsAndInstalledLabel() throws Exception {
        StandInServerHost.start();
        openDownloadPage();

        // Position 0 is the built-in Classic theme and position 1 is Neon.
        assertEquals(4, mList.getAdapter().getCount());
        ThemeInfo neon = (ThemeInfo) mList.getAdapter().getItem(1);
        assertEquals("Neon", neon.getThemeName());
        assertEquals("com.talbetor.beautiful.battery.theme.neon", neon.getThemePackage());
        assertEquals("https://themes.example/battery/thumbs/neon.png", neon.getThumbUrl());
        assertEquals(1840, neon.getDownloads());
        // A null convertView makes the adapter build a fresh row for each check.
        View builtIn = mList.getAdapter().getView(0, null, mList);
        assertEquals("Classic", ((TextView) builtIn.findViewById(R.id.theme_name)).getText().toString());
        // Classic is shown as installed, while Neon's label is gone because this test installs no
        // Neon package.
        assertEquals(View.VISIBLE, builtIn.findViewById(R.id.theme_installed_label).getVisibility());
        View other = mList.getAdapter().getView(1, null, mList);
        assertEquals(View.GONE, other.findViewById(R.id.theme_installed_label).getVisibility());
    }

    @Test
    public void serverDownShowsErrorAndRefreshLoadsOnceItIsBack() throws Exception {
        // Stopping the server before the page opens makes the first load fail.
        StandInServerHost.stop();
        openDownloadPage();

        // On failure the adapter stays null, and the visible error text is what ends waitForList
        // early.
        assertNull(mList.getAdapter());
        assertEquals(View.VISIBLE, view(R.id.theme_download_error_text).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.theme_download_refresh_button).getVisibility());

        StandInServerHost.start();
        view(R.id.theme_download_refresh_button).performClick();
        // Refresh starts a new load, so the list is polled again before it is read.
        AppHost.idle();
        waitForList();
        assertEquals(4, mList.getAdapter().getCount());
        assertEquals(View.GONE, view(R.id.theme_download_error_text).getVisibility());
    }

    @Test
    public void unpaidPurchaseLeavesPremiumOff() throws Exception {
        StandInServerHost.start();
        openDownloadPage();
        tapTheme(1);
        buyPremiumFromDialog();

        // With the default unpaid answer, nothing is recorded and premium stays off.
        assertFalse(SettingsProvider.getInstance().isPremium());
    }

    @Test
    public void paidPurchaseTurnsPremiumOnAndATapOpensTheStorePage() throws Exception {
        StandInServerHost.start();
        // Installing Neon's package lets the later long press on position 1 start an uninstall.
        new AppHost().installThemePackage("com.talbetor.beautiful.battery.theme.neon");
        openDownloadPage();
        tapTheme(1);
        BillingService.setAnswerPaid(true);
        // The paid flag is static, so the finally block restores the unpaid answer for later tests
        // in this JVM even if the purchase assertions throw.
        try {
            buyPremiumFromDialog();
        } finally {
            BillingService.setAnswerPaid(false);
        }

        assertTrue(SettingsProvider.getInstance().isPremium());
        tapTheme(1);
        Intent store = shadowOf(mActivity).getNextStartedActivity();
        // Once premium is on, a second tap on Neon opens its market details page instead of the
        // premium dialog.
        assertEquals("market://details?id=com.talbetor.beautiful.battery.theme.neon", store.getDataString());

        // a long press uninstalls an installed theme package, but not the built-in themes
        assertTrue(longPress(0));
        // The long press on built-in position 0 is reported as handled but only shows a toast,
        // with no uninstall intent.
        assertEquals("You can not delete a built-in theme", ShadowToast.getTextOfLatestToast());
        assertTrue(longPress(1));
        Intent uninstall = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.talbetor.beautiful.battery.theme.neon", uninstall.getDataString());
        // The listener reports the long press on position 2 as not handled.
        assertFalse(longPress(2));
    }

    private boolean longPress(int position) {
        // Calls the listener directly with a null view, so the listener must work from the
        // position alone.
        return mList.getOnItemLongClickListener().onItemLongClick(mList, null, position, position);
    }
}
