/*
 * Robolectric tests for CrashlyticsHelper as driven by RbLogger. Calling init with its last
 * argument true makes crash reporting ready, sets a user id kept in preferences, and writes app
 * and device keys. A reported throwable dumps device state and preferences, asks the current
 * activity and fragment to prepare their reports, and ends by recording the exception. Activity
 * and fragment names and start times are written as keys on start, but only once reporting is
 * ready. All output is read back from ShadowLog lines under the crash reporting tag.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.report.ReportContributor;
import testing.HostActivity;
import testing.Screen;
import testing.Statics;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsHelperTest
{
    /**
     * Records whether prepareReport was called; it adds nothing to the report.
     */
    public static class ReportingActivity extends HostActivity implements ReportContributor
    {
        boolean prepared;

        public void prepareReport() { prepared = true; }

        public void appendReport(StringBuilder report, String pageSignatureText, ArrayList<Uri> attachments) { }
    }

    public static class ReportingScreen extends Screen implements ReportContributor
    {
        boolean prepared;

        public void prepareReport() { prepared = true; }

        public void appendReport(StringBuilder report, String pageSignatureText, ArrayList<Uri> attachments) { }
    }

    @Before
    @After
    public void reset()
    {
        // Runs before and after each test, so logging starts uninitialised and no captured lines
        // carry over.
        Statics.resetLogging();
        ShadowLog.clear();
    }

    /** What the crash reporting stand-in received, in order. */
    private static List<String> reported()
    {
        List<String> lines = new ArrayList<>();
        // Keeps only the message text, in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics"))
            lines.add(item.msg);
        return lines;
    }

    private static boolean reportedStartingWith(String prefix)
    {
        for (String line : reported())
        {
            if (line.startsWith(prefix))
                return true;
        }
        return false;
    }

    @Test
    public void initGivesAPersistedUserIdAndTheAppKeys()
    {
        Application app = RuntimeEnvironment.getApplication();
        // Ready stays false until init has run.
        assertFalse(CrashlyticsHelper.isCrashlyticsReady());

        RbLogger.init(app, "App", 1, true);

        assertTrue(CrashlyticsHelper.isCrashlyticsReady());
        String id = PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_KEY_CRASHLYTICS_HELPER_UUID", null);
        // The id stored in preferences is the one reported as the user id.
        assertTrue(reported().contains("userId: " + id));
        assertTrue(reported().contains("key: Package = com.zenrirex.rblibv2"));
        assertTrue(reportedStartingWith("key: VersionCode = "));
        assertTrue(reportedStartingWith("key: Build MODEL = "));

        // reset clears the logging state and the log but not shared preferences, so the second
        // init finds and reports the same id.
        reset();
        RbLogger.init(app, "App", 1, true);
        assertTrue(reported().contains("userId: " + id));
    }

    @Test
    public void reportDumpsTheStateAsksContributorsAndRecordsTheException()
    {
        ReportingActivity activity = Robolectric.buildActivity(ReportingActivity.class).setup().get();
        ReportingScreen screen = new ReportingScreen();
        activity.navigate(activity.getContainerId(), screen, null);
        HostActivity.idle();
        // commit writes the value at once, so the preference dump below already sees it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("theme", "dark").commit();
        RbLogger.init(activity, "App", 1, true);

        RbLogger.reportThrowable(new IllegalStateException("boom"), true);

        assertTrue(reportedStartingWith("log: Device Clock:   "));
        assertTrue(reportedStartingWith("log: Current Locale:   "));
        assertTrue(reportedStartingWith("log: Server Connection:   "));
        // Each preference is dumped as its key, its value in brackets and the value's class.
        assertTrue(reported().contains("log: theme: [dark] - (java.lang.String)"));
        // Both the activity and the fragment it shows are asked to prepare.
        assertTrue(activity.prepared);
        assertTrue(screen.prepared);
        List<String> lines = reported();
        // The exception is recorded last, after every dumped line, as its toString.
        assertEquals("recordException: java.lang.IllegalStateException: boom", lines.get(lines.size() - 1));
    }

    @Test
    public void screenKeysAreWrittenOnStartOnceCrashReportingIsReady()
    {
        // An activity started before init writes no keys.
        Robolectric.buildActivity(HostActivity.class).setup();
        assertTrue(reported().isEmpty());

        RbLogger.init(RuntimeEnvironment.getApplication(), "App", 1, true);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Screen screen = new Screen();
        screen.title = "Inbox";
        activity.navigate(activity.getContainerId(), screen, null);
        HostActivity.idle();

        // The default names are "Host" for the activity and "Screen" for the fragment. The title
        // set on the screen does not change its name key.
        assertTrue(reported().contains("key: RBActvityName = Host"));
        assertTrue(reported().contains("key: RBActvityTitle = " + activity.getTitle()));
        // Start times are checked only for their leading "20".
        assertTrue(reportedStartingWith("key: RBActvityStartTime = 20"));
        assertTrue(reported().contains("key: RBFragName = Screen"));
        assertTrue(reportedStartingWith("key: RBFragStartTime = 20"));

        // Set names override the defaults, with the ScreenView event on.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).create();
        // Set before start, because the keys are written when the activity starts.
        controller.get().setScreenName("Mail");
        controller.get().setScreenTrackingEnabled(true);
        controller.start().postCreate(null).resume().visible();
        screen = new Screen();
        // The analytics category replaces the fragment's default name, just as the screen name
        // "Mail" replaces "Host".
        screen.setAnalyticsCategory("Inbox list");
        screen.setTrackingEnabled(true);
        controller.get().navigate(controller.get().getContainerId(), screen, null);
        HostActivity.idle();

        assertTrue(reported().contains("key: RBActvityName = Mail"));
        assertTrue(reported().contains("key: RBFragName = Inbox list"));
    }
}
