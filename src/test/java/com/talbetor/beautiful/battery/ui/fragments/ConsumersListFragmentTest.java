/*
 * Opens the consumers screen from the navigation drawer with three registered running processes
 * and checks the list: the app's own package is absent and usage values never rise from one entry
 * to the next. It then taps the first entry and expects an application-details settings intent for
 * that package. Next it runs ConsumtionLoader five times to check that descriptors under
 * /proc/self/fd do not pile up. Last, it detaches a visible ProgressSpinner and checks that its
 * handler holds no message of what 1. The process list reaches the app through the shadowed
 * ActivityManager.
 */
package com.talbetor.beautiful.battery.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talbetor.beautiful.battery.AppHost;
import com.talbetor.beautiful.battery.R;
import com.talbetor.beautiful.battery.features.usagestats.ConsumtionLoader;
import com.talbetor.beautiful.battery.ui.AppNavigationActivity;
import com.talbetor.beautiful.battery.ui.widget.ProgressSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsumersListFragmentTest {

    @Test
    public void runningProcessesAreListedByCpuShareWithoutOwnProcess() {
        AppHost host = new AppHost();
        host.startService();
        // This JVM is the app's process; its parent (the build tool) and init also run here.
        ProcessHandle self = ProcessHandle.current();
        // The pid the app sees as its own is set to the real JVM pid, so it matches the entry
        // registered for the app's package below. The long pid is cast to int because Android pids
        // are ints.
        ShadowProcess.setPid((int) self.pid());
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Each entry uses a pid that exists on the host, so any /proc/<pid> read for it finds a
        // file.
        processes.add(process(host.app.getPackageName(), self.pid()));
        // Optional.get throws NoSuchElementException if this JVM has no parent process.
        processes.add(process("org.machine.build", self.parent().get().pid()));
        processes.add(process("org.machine.init", 1));
        ActivityManager manager = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(processes);

        AppNavigationActivity activity = Robolectric.buildActivity(AppNavigationActivity.class).setup().get();
        AppHost.idle();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        AppHost.advance(500);

        ListView list = (ListView) activity.findViewById(R.id.consumers_list_view);
        ListAdapter adapter = list.getAdapter();
        // Only a lower bound is checked, not an exact count of the three registered processes.
        assertTrue(adapter.getCount() >= 1);
        // Starting at Float.MAX_VALUE lets the first item pass the ordering check. Usages 5.0 then
        // 3.2 pass, while 3.2 then 4.0 fail.
        float previous = Float.MAX_VALUE;
        for (int i = 0; i < adapter.getCount(); i++) {
            ConsumtionLoader.ConmsumtionInfo item = (ConsumtionLoader.ConmsumtionInfo) adapter.getItem(i);
            // The package is the assertion message, so a failure names the entry that broke the
            // rule.
            assertTrue(item.appPackage, !item.appPackage.equals(host.app.getPackageName()) && item.usage <= previous);
            previous = item.usage;
        }

        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // For a "package:<name>" URI the scheme-specific part is the bare package name, so it must
        // equal the first item's package.
        assertEquals(((ConsumtionLoader.ConmsumtionInfo) adapter.getItem(0)).appPackage, details.getData().getSchemeSpecificPart());

        // each /proc file read is closed again
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 5; i++) {
            new ConsumtionLoader(host.app).load();
        }
        // Up to four extra descriptors are tolerated. If each of the five loads kept one open, a
        // baseline of 40 would grow to 45, which is not below 45, so the check fails.
        assertTrue(new File("/proc/self/fd").list().length < open + 5);

        // the spinner of a slow load stops once it leaves the window
        ProgressSpinner spinner = (ProgressSpinner) activity.findViewById(R.id.consumers_progress_bar);
        spinner.setVisibility(View.VISIBLE);
        ((ViewGroup) spinner.getParent()).removeView(spinner);
        AppHost.advance(100);
        // mHandler is private, so ReflectionHelpers reads it. A queued message of what 1 would
        // mean the spinner is still animating off-window.
        assertFalse(ReflectionHelpers.<Handler>getField(spinner, "mHandler").hasMessages(1));
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, long pid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, (int) pid, null);
        info.pkgList = new String[] {name};
        return info;
    }
}
