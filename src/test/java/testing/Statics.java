package testing;

import org.robolectric.util.ReflectionHelpers;

import app.util.CrashlyticsHelper;
import app.util.RbLogger;

/** Puts the logger and crash reporting back in their state before init (tests share one sandbox). */
public final class Statics
{
    private Statics() { }

    public static void resetLogging()
    {
        ReflectionHelpers.setStaticField(RbLogger.class, "initialized", false);
        ReflectionHelpers.setStaticField(RbLogger.class, "crashlyticsEnabled", false);
        ReflectionHelpers.setStaticField(RbLogger.class, "logLevel", 0);
        ReflectionHelpers.setStaticField(RbLogger.class, "tag", null);
        ReflectionHelpers.setStaticField(RbLogger.class, "pendingLogs", null);
        ReflectionHelpers.setStaticField(CrashlyticsHelper.class, "initialized", false);
    }
}
