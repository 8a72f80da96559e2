/*
 * Checks ACRA's path for a handled exception: a toast must appear and the report must reach the
 * server StandInServerHost runs, which keeps each report as a JSON file under REPORTS.
 */
package com.talbetor.beautiful.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * Returns the first kept report whose text contains the string, or null. listFiles gives null
     * while the folder does not exist, and that counts as no reports.
     */
    private static String keptReportWith(String text) throws Exception {
        File[] reports = StandInServerHost.REPORTS.listFiles();
        for (File report : reports == null ? new File[0] : reports) {
            String json = new String(Files.readAllBytes(report.toPath()), "UTF-8");
            if (json.contains(text)) {
                return json;
            }
        }
        return null;
    }

    @Test
    public void handledExceptionShowsToastAndReachesTheReportServer() throws Exception {
        StandInServerHost.start();
        // System.nanoTime makes the message unique, so a report left by an earlier run cannot
        // satisfy the search.
        String message = "crash report test " + System.nanoTime();

        ACRA.getErrorReporter().handleException(new IllegalStateException(message));
        String report = null;
        // Polls at most 30 times, running AppHost.idle between reads, and stops as soon as the
        // report is found.
        for (int i = 0; i < 30 && report == null; i++) {
            AppHost.idle();
            report = keptReportWith(message);
        }

        assertTrue("no report kept by the stand-in", report != null);
        assertTrue(report.contains("\"PACKAGE_NAME\":\"com.talbetor.beautiful.battery\""));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.crash_report_text),
                ShadowToast.getTextOfLatestToast());
    }
}
