/*
 * Checks the launch prompts (the changelog and the rate dialog), the drawer's rate and feedback
 * entries, and the rebuilding of an AppDialogFragment. Tests write the launch count, first-run
 * flag and last version straight into APP_PREFS, then call launch(). dialogTitle() gives the
 * latest dialog's title, or null when none was shown.
 */
package com.talbetor.beautiful.battery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetor.beautiful.battery.AppHost;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialog;
import com.talbetor.beautiful.battery.ui.dialogs.AppDialogFragment;
import com.talbetor.beautiful.battery.ui.dialogs.Dialogs;
import com.talbetor.beautiful.battery.ui.dialogs.TwoButtonDialogBuilder;
import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;
import com.talbetor.beautiful.battery.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchPromptsTest {

    private static final String MARKET_PAGE = "market://details?id=com.talbetor.beautiful.battery";

    private AppHost host;
    private SharedPreferences prefs;

    @Before
    public void startPhone() throws Exception {
        host = new AppHost();
        host.startService();
        prefs = host.app.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
    }

    private AppNavigationActivity launch() {
        // Resetting ShadowDialog drops dialogs from earlier launches, so a null title afterwards
        // means this launch showed nothing.
        ShadowDialog.reset();
        AppNavigationActivity activity = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        AppHost.settle();
        return activity;
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    /** A tap on the rate dialog, which belongs to the thread that showed it. */
    private static void tap(int id) {
        final View view = ShadowDialog.getLatestDialog().findViewById(id);
        // post queues the click on the view's own handler, and settle then runs it.
        view.post(new Runnable() {
            public void run() {
                view.performClick();
            }
        });
        AppHost.settle();
    }

    private void launchesSoFar(int count) {
        // Clearing first-run and storing the current version code leaves only the launch count to
        // decide. commit writes before it returns, so the next launch reads these values.
        prefs.edit().putBoolean(SettingsProvider.KEY_FIRST_RUN, false)
                .putInt(SettingsProvider.KEY_LAST_VERSION, Utils.getCodeVersion(host.app))
                .putInt(SettingsProvider.KEY_APP_LAUNCH_COUNT, count).commit();
    }

    @Test
    public void changelogOpensOnceAfterAnUpdateAndNotOnFirstRun() {
        // The first launch is a first run and must show no changelog.
        launch();
        assertNull(dialogTitle());

        // A stored version of 0, older than the current code, counts as an update and brings up
        // What's new once. The launch after it shows nothing.
        prefs.edit().putInt(SettingsProvider.KEY_LAST_VERSION, 0).commit();
        launch();
        assertEquals("What's new", dialogTitle());

        launch();
        assertNull(dialogTitle());
    }

    @Test
    public void rateDialogOnTheTenthLaunchOpensTheMarketAndStopsPrompts() {
        // With eight launches stored, this ninth launch shows nothing and the tenth brings up the
        // rate dialog.
        launchesSoFar(8);
        launch();
        assertNull(dialogTitle());

        launch();
        assertEquals("Enjoying Beautiful Battery?", dialogTitle());
        // The positive button opens the market page for the package and turns the prompt off.
        tap(R.id.dialog_positive_btn);
        assertEquals(MARKET_PAGE, shadowOf(host.app).getNextStartedActivity().getDataString());
        assertFalse(SettingsProvider.getInstance().isAppRateDialogEnabled());
    }

    @Test
    public void laterStopsPromptsOnlyWithDontShowAgainTicked() {
        // With 9 stored, this launch is the tenth. Later alone leaves the prompt on, and with 19
        // stored the twentieth launch shows it again.
        launchesSoFar(9);
        launch();
        tap(R.id.dialog_negative_btn);
        assertTrue(SettingsProvider.getInstance().isAppRateDialogEnabled());

        launchesSoFar(19);
        launch();
        // Ticking the checkbox before Later is what turns the prompt off.
        tap(R.id.dialog_rate_checkbox);
        tap(R.id.dialog_negative_btn);
        assertFalse(SettingsProvider.getInstance().isAppRateDialogEnabled());
    }

    @Test
    public void dialogFragmentIsBuiltAgainWhenTheActivityIsRecreated() {
        ActivityController<AppNavigationActivity> running = Robolectric.buildActivity(AppNavigationActivity.class).setup();
        AppHost.settle();
        Bundle args = new Bundle();
        args.putString(Dialogs.KEY_DIALOG_TITLE, "Download theme");
        args.putInt(Dialogs.KEY_DIALOG_ID, Dialogs.DOWNLOAD_THEME);
        AppDialog.Builder builder = new AppDialog.Builder(new TwoButtonDialogBuilder(running.get()), Dialogs.DOWNLOAD_THEME);
        // The fragment gets a builder and arguments holding the title and id. After recreate, the
        // new dialog must carry both again.
        AppDialogFragment.newInstance(builder, args).show(running.get().getSupportFragmentManager(), "download");
        AppHost.idle();

        running.recreate();
        AppHost.idle();
        assertEquals("Download theme", dialogTitle());
        assertEquals(Dialogs.DOWNLOAD_THEME, ((AppDialog) ShadowDialog.getLatestDialog()).getId());
    }

    @Test
    public void drawerRateAndFeedbackStartMarketAndEmail() {
        ListView drawer = (ListView) launch().findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 5, 5);
        assertEquals(MARKET_PAGE, shadowOf(host.app).getNextStartedActivity().getDataString());

        drawer.performItemClick(null, 6, 6);
        Intent email = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:feedback@mail.example?subject=Feedback", email.getDataString());

        // checkActivities(true) makes startActivity fail when nothing resolves the intent. The
        // next feedback click must then fall back to the No email toast.
        shadowOf(host.app).checkActivities(true);
        drawer.performItemClick(null, 6, 6);
        assertEquals("No email", ShadowToast.getTextOfLatestToast());
    }
}
