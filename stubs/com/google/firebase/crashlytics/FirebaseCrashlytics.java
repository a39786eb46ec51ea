package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for the crash reporting service's client, which the registry doesn't serve. It keeps
 * nothing hidden: every call is written to the Android log under the tag "FirebaseCrashlytics", so
 * a run can read what a crash report would hold. Only the members the library calls are here.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, "log: " + message);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recordException: " + throwable, throwable);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "key: " + key + " = " + value);
    }

    public void setCustomKey(String key, int value) {
        Log.i(TAG, "key: " + key + " = " + value);
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "userId: " + identifier);
    }
}
