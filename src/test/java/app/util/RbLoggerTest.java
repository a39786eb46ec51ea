/*
 * Robolectric tests for RbLogger's buffering and levels. Lines logged before init are held, and
 * the first init prints them under a tag carrying "[PENDING_LOG]". Later lines print at once under
 * a tag that starts with the app name. Level 0 prints nothing, level 1 prints errors, level 2
 * prints warnings and errors but not debug, and level 3 prints debug but not verbose.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import testing.Statics;

@RunWith(RobolectricTestRunner.class)
public class RbLoggerTest
{
    @Before
    @After
    public void reset()
    {
        // Clears RbLogger's state and the captured log before and after each test, so buffers and
        // init don't leak between tests.
        Statics.resetLogging();
        ShadowLog.clear();
    }

    /** "type tag-prefix message" of each line logged under a tag that starts with prefix. */
    private static List<String> lines(String prefix)
    {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
        {
            // An empty prefix matches every tag.
            if (item.tag.startsWith(prefix))
                lines.add(item.type + " " + item.msg);
        }
        return lines;
    }

    private static void logDebugFromHere()
    {
        // A fixed call site in this file, so the test can check that the tag names the caller's
        // file and line.
        RbLogger.logDebug("Loader", "loading");
    }

    @Test
    public void buffersUntilInitThenPrintsWhatTheLevelAllows()
    {
        RbLogger.logError("broken");
        logDebugFromHere();
        // Verbose is above level 3 and is not printed, even from the buffer.
        RbLogger.logVerbose("Loader", "details");
        assertTrue(lines("").isEmpty());

        RbLogger.init(RuntimeEnvironment.getApplication(), "App", 3, false);

        assertEquals(List.of(Log.ERROR + " broken", Log.DEBUG + " loading"), lines("App: [PENDING_LOG]: "));
        String tag = ShadowLog.getLogs().get(1).tag;
        // The tag adds the given tag and the caller's file and line, the line given as digits.
        assertTrue(tag, tag.matches("App: \\[PENDING_LOG\\]: Loader\\[RbLoggerTest\\.java: \\d+\\]"));
    }

    @Test
    public void aSecondInitDoesNotPrintTheBufferAgain()
    {
        RbLogger.logError("broken");
        RbLogger.init(RuntimeEnvironment.getApplication(), "App", 1, false);
        // The second init finds the buffer already emptied and prints nothing more.
        RbLogger.init(RuntimeEnvironment.getApplication(), "App", 1, false);

        assertEquals(List.of(Log.ERROR + " broken"), lines("App: [PENDING_LOG]: "));
    }

    @Test
    public void levelZeroPrintsNothingEvenWhatWasBuffered()
    {
        RbLogger.logError("broken");

        RbLogger.init(RuntimeEnvironment.getApplication(), "App", 0, false);
        RbLogger.logError("still broken");

        assertTrue(lines("").isEmpty());
    }

    @Test
    public void afterInitLevelsAboveTheConfiguredOneAreDropped()
    {
        RbLogger.init(RuntimeEnvironment.getApplication(), "App", 2, false);

        RbLogger.logWarning("careful");
        RbLogger.logDebug("Loader", "noise");
        // An empty message prints as "[NULL]".
        RbLogger.logErrorTagged("Loader", "");

        assertEquals(List.of(Log.WARN + " careful", Log.ERROR + " [NULL]"), lines("App: "));
    }
}
