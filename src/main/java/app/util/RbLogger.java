/*
 * Static logger over android.util.Log with a numeric level threshold, optional Crashlytics
 * mirroring and a queue for messages sent before init. Until init runs, log stores each message as
 * a PendingLog under the tag "[PENDING_LOG]". init then sets the app tag and level and, for a
 * level above 0, replays the queued entries that level allows. Error helpers may also pass a
 * throwable to CrashlyticsHelper.reportException, which writes back through logErrorReport with
 * sendReport false so the two do not loop.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

// log levels: 1 error, 2 warn, 3 debug, 4 info, 5 verbose
abstract public class RbLogger {

    private static String tag;
    /**
     * 0 until init, so before it the logLevel >= 1 checks skip every printStackTrace.
     */
    private static int logLevel;
    private static boolean initialized;
    /**
     * Filled only while initialized is false; init drops it after a replay.
     */
    private static ArrayList<PendingLog> pendingLogs;
    private static boolean crashlyticsEnabled;



    /**
     * Its stack trace is captured where the caller creates it, while the message stays null until
     * setMessage runs just before reporting.
     */
    public static class DeferredMessageException extends Exception {
        private String message;

        void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String getLocalizedMessage() {
            return message;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }

    public static void logErrorWithThrowable(String className, String errorMessage, Throwable throwable) {
        log(className, errorMessage, 1);
        if (logLevel >= 1 && throwable != null) {
            throwable.printStackTrace();
        }
    }
    public static void logErrorReport(String className, String errorMessage, Throwable throwable, boolean sendReport) {
        log(className, errorMessage, 1);
        // The throwable goes to Crashlytics before its stack trace is printed locally.
        if (crashlyticsEnabled && sendReport) {
            CrashlyticsHelper.reportException(null, throwable);
        }
        if (logLevel >= 1 && throwable != null) {
            throwable.printStackTrace();
        }
    }

    public static void logErrorWithCallback(String className, String customErrorMessage, DeferredMessageException deferredException, boolean sendReport) {
        // The message is set only when a report is sent, and deferredException must then be
        // non-null.
        if (crashlyticsEnabled && sendReport) {
            deferredException.setMessage(customErrorMessage);
            CrashlyticsHelper.reportException(null, deferredException);
        }
        log(className, customErrorMessage, 1);
    }

    public static void logThrowableWithMessage(String errorMessage, Throwable throwable) {
        log("", errorMessage, 1);
        if (logLevel >= 1 && throwable != null) {
            throwable.printStackTrace();
        }
    }

    public static void logErrorCallback(String customErrorMessage, DeferredMessageException deferredException, boolean sendReport) {
        if (crashlyticsEnabled && sendReport) {
            deferredException.setMessage(customErrorMessage);
            CrashlyticsHelper.reportException(null, deferredException);
        }
        log("", customErrorMessage, 1);
    }

    public static void logThrowable(Throwable throwable) {
        if (logLevel >= 1 && throwable != null) {
            throwable.printStackTrace();
        }
    }
    public static void reportThrowable(Throwable throwable, boolean sendReport) {
        if (crashlyticsEnabled && sendReport) {
            CrashlyticsHelper.reportException(null, throwable);

        }
        if (logLevel >= 1 && throwable != null) {
            throwable.printStackTrace();
        }
    }




    /**
     * CrashlyticsHelper.init runs first so that later log lines can be mirrored. With level 0 or
     * below, the queue is kept but never replayed, and every later message is filtered out.
     */
    public static void init(Context context, String appName, int level, boolean enableCrashlytics) {

        crashlyticsEnabled = enableCrashlytics;
        if (crashlyticsEnabled) {
            CrashlyticsHelper.init(context);
        }
        RbLogger.tag = appName;
        RbLogger.logLevel = level;
        RbLogger.initialized = true;
        if (level > 0) {
            flushPendingLogs(pendingLogs);
            pendingLogs = null;
        }
    }

    /**
     * level follows the scale above; any other value gets the label NONE and is never written to
     * Log.
     */
    private static void log (String className, String message, int level) {
        String levelStr;
        switch (level) {
            case 1: levelStr = "E"; break;
            case 2: levelStr = "W"; break;
            case 4: levelStr = "I"; break;
            case 3: levelStr = "D"; break;
            case 5: levelStr = "V"; break;
            default: levelStr = "NONE"; break;
        }

        // Mirroring happens before the level filter, so Crashlytics receives even messages the
        // threshold hides.
        if (crashlyticsEnabled) {
            CrashlyticsHelper.log("RBLog-"+ levelStr+" : "+className + " : "+message);
        }

        // Once initialized, a level above logLevel returns here; e.g. with logLevel 2, debug (3)
        // and verbose (5) are dropped.
        if (RbLogger.initialized && logLevel < level) {
            return;
        }
        // The static tag is overwritten here and stays "[PENDING_LOG]" until init replaces it.
        if (!RbLogger.initialized) {
            RbLogger.tag = "[PENDING_LOG]";
        }

        String loc = buildCallerLocation();

        String locationAndClass = className + loc;
        // TextUtils.isEmpty covers null and empty strings alike, replacing either with [NULL].
        if (TextUtils.isEmpty(message)) {
            message = "[NULL]";
        }

        if (TextUtils.isEmpty(locationAndClass)) {
            locationAndClass = "[NULL]";
        }

        locationAndClass = RbLogger.tag + ": " + locationAndClass;

        if (RbLogger.initialized) {
            switch (level) {
                case 1: Log.e(locationAndClass, message); break;
                case 2: Log.w(locationAndClass, message); break;
                case 4: Log.i(locationAndClass, message); break;
                case 3: Log.d(locationAndClass, message); break;
                case 5: Log.v(locationAndClass, message); break;
                default:  break;
            }
        }
        else {
            if (pendingLogs == null) {
                pendingLogs = new ArrayList<>();
            }
            // The stored tag already holds the pending prefix, class name and caller location, so
            // the level check is deferred to replay.
            pendingLogs.add(new PendingLog(level, locationAndClass, message));
        }
    }

    /**
     * Each entry above the configured level is skipped; the rest get the app tag prefixed again,
     * e.g. "App: [PENDING_LOG]: Foo[Foo.java: 12]".
     */
    private static void flushPendingLogs(ArrayList<PendingLog> logs) {
        if (logs != null) {
            for (PendingLog log : logs) {
                if (logLevel < log.level) {
                    continue; //above the configured level, skip
                }
                switch (log.level) {
                    case 1:
                        Log.e(RbLogger.tag + ": " + log.tag, log.message); break;
                    case 2:
                        Log.w(RbLogger.tag + ": " + log.tag, log.message); break;
                    case 4:
                        Log.i(RbLogger.tag + ": " + log.tag, log.message); break;
                    case 3:
                        Log.d(RbLogger.tag + ": " + log.tag, log.message); break;
                    case 5:
                        Log.v(RbLogger.tag + ": " + log.tag, log.message); break;
                    default:  break;
                }
            }
        }
    }


    /**
     * Yields "[FileName: line]" for the chosen frame. A stack of 5 frames or fewer uses its last
     * frame, and any exception yields a placeholder instead.
     */
    private static String buildCallerLocation() {
        String r;
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            StackTraceElement s = null;

            // frame 5 is the code that called the public logging method
            if (MiscUtils.lengthOf(stack) > 5) {
                s = stack[5];
            } else if (MiscUtils.lengthOf(stack) > 0) {
                s = stack[MiscUtils.lengthOf(stack) - 1];
            }

            if (s != null) {
                r = "["+s.getFileName()+": "+s.getLineNumber()+"]";
            } else {
                r = "[error evaluating stack length]";
            }

        } catch (Exception e) {
            r = "[error evaluating stack]";
        }
        return r;
    }

    public static void logDebug(String className, String message) {
        RbLogger.log(className, message, 3);
    }

    public static void logError(String message) {
        RbLogger.log("", message, 1);
    }
    public static void logErrorTagged(String className, String message) {
        RbLogger.log(className, message, 1);
    }

    public static void logVerbose(String className, String message) {
        RbLogger.log(className, message, 5);
    }

    public static void logWarning(String message) {
        RbLogger.log("", message, 2);
    }


    /**
     * Queued message with its level, used when init replays entries created before the level was
     * known.
     */
    private static class PendingLog {
        private final int level;
        private final String message;
        private final String tag;

        public PendingLog(int level, String tag, String message) {
            this.level = level;
            this.tag = tag;
            this.message = message;
        }
    }


}
