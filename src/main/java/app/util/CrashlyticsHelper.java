/*
 * Static wrapper around Firebase Crashlytics and Analytics that stays silent until init runs. init
 * keeps a weak reference to the context, persists a random UUID in default shared preferences as
 * the user id, and sets device and app custom keys. Every Crashlytics call passes through
 * isEnabled, so calls made before init are dropped. reportException writes the error through
 * RbLogger, dumps clock, locale, network and preference details as log lines, lets
 * ReportContributor screens prepare, then records the throwable. logScreenView tracks the current
 * screen as custom keys and an optional Analytics event.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.core.AppInfo;
import app.report.ReportContributor;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class CrashlyticsHelper {
    /**
     * Set only by init and never cleared; isEnabled reads it.
     */
    private static boolean initialized;
    /**
     * Weak so this helper does not keep the context alive; get() returns null once it is
     * collected, and callers given a null context fall back to it.
     */
    private static WeakReference<Context> contextRef;

    static private String getConnectionType(Context context) {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }

        String type;
        // No connectivity service, no active network, or a network that is not yet connected all
        // report "none".
        if (activeNetwork != null && activeNetwork.isConnected()) {
            type = activeNetwork.getTypeName();

        } else {
            type = "none";
        }
        return type;
    }

    static void init(Context context) {
        // Set before the setCustomKey and setUserId calls below, which isEnabled would otherwise
        // drop.
        initialized = true;

        //store the weak ref:
        contextRef = new WeakReference<>(context);

        //our uuid
        String uuid = PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_KEY_CRASHLYTICS_HELPER_UUID", null);

        // Generated only on the first launch and written with apply(), so later launches reuse the
        // same id.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREF_KEY_CRASHLYTICS_HELPER_UUID", uuid).apply();
        }
        setCustomKey("UUID", uuid);
        setUserId(uuid);


        setCustomKey("Package", AppInfo.packageName);
        setCustomKey("VersionCode", AppInfo.versionCode);
        setCustomKey("VersionString", AppInfo.versionName);

        setCustomKey("Build MANUFACTURER", Build.MANUFACTURER);
        setCustomKey("Build MODEL", Build.MODEL);
        setCustomKey("Build BRAND", Build.BRAND);
        setCustomKey("Build DEVICE", Build.DEVICE);
        setCustomKey("Build PRODUCT", Build.PRODUCT);
        setCustomKey("Build DISPLAY", Build.DISPLAY);
        setCustomKey("Build TAGS", Build.TAGS);
        // StartTime uses the UTC formatter, so it does not depend on the device zone.
        setCustomKey("StartTime", DateFormats.utcDateTime.format(new Date()));



    }

    public static void log(String text) {
        if (CrashlyticsHelper.isEnabled()) {
            FirebaseCrashlytics.getInstance().log(text);
        }
    }

    public static void recordException(Throwable e) {
        if (CrashlyticsHelper.isEnabled()) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Each section has its own try, so a failure in one still lets the rest log; the clock and
     * locale lines need no context and are written even when it is null.
     */
    private static void dumpReport(Context context) {

        if (context == null) {
            if (contextRef != null) {
                context = contextRef.get();
            }
        }


        try {
            // isoDateTimeZone carries the default zone with its numeric offset, while the time
            // zone line gives its display name.
            String currentClock = DateFormats.isoDateTimeZone.format(new Date());
            String timeZone = TimeZone.getDefault().getDisplayName();
            String currentLanguage = Locale.getDefault().getDisplayName();

            log("Device Clock:   " + currentClock);
            log("Time Zone:   " + timeZone);
            log("Current Locale:   " + currentLanguage);
        } catch (Exception ee) {
            log("TIME AND LOCALE REPORT FAILED");
            ee.printStackTrace();
        }




        if (context != null) {
            try {
                String connectionType = getConnectionType(context);
                log("Server Connection:   " + connectionType);
            } catch (Exception e) {
                log("NETWORK INFO REPORT FAILED");
                CrashlyticsHelper.recordException(e);

            }

            log("Preferences:");
            try {
                // Logs every stored key with its value and value class, e.g. a boolean entry ends
                // in "(java.lang.Boolean)"; null values show type "null".
                Map<String, ?> keys = PreferenceManager.getDefaultSharedPreferences(context).getAll();

                for (Map.Entry<String, ?> entry : keys.entrySet()) {

                    String key = entry.getKey();
                    Object entryVal = entry.getValue();
                    String valueType = "null";

                    if (entryVal != null) {
                        valueType = entry.getValue().getClass().getName();
                    }

                    log(key + ": [" + entryVal + "] - (" + valueType + ")");
                }

            } catch (Exception e) {
                log("PREFERENCES REPORT FAILED");
                CrashlyticsHelper.recordException(e);

            }


            // Only prepareReport is invoked: on the context first, then on each fragment the
            // support FragmentManager currently holds.
            if (context instanceof ReportContributor) {
                ReportContributor c = (ReportContributor) context;
                c.prepareReport();
            }
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();

                if (fragmentManager != null) {
                    List<Fragment> fragmentList = fragmentManager.getFragments();

                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof ReportContributor) {
                            ((ReportContributor) fragment).prepareReport();
                        }
                    }
                }
            }


        } else {
            log("Context Null");
        }
    }


    /**
     * name, when given, replaces defaultScreenName. The custom keys are updated on every call. The
     * ScreenView event is sent only when logEvent is true and the stored context is still alive,
     * and Title is omitted for a null title.
     */
    public static void logScreenView(@NonNull String defaultScreenName, @Nullable String name, boolean logEvent, @Nullable CharSequence title) {
        if (name != null) {
            defaultScreenName = name;
        }

        CrashlyticsHelper.setCustomKey("RBFragName", defaultScreenName);
        CrashlyticsHelper.setCustomKey("RBFragTitle", title == null ? null : title.toString());
        CrashlyticsHelper.setCustomKey("RBFragStartTime", DateFormats.utcDateTime.format(new Date()));


        Context context = null;
        if (contextRef != null) {
            context = contextRef.get();
        }

        if (logEvent && context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Name", defaultScreenName);
            if (title != null) {
                bundle.putString("Title", title.toString());
            }
            FirebaseAnalytics.getInstance(context).logEvent("ScreenView", bundle);
        }


    }

    public static void reportException(Context context, Throwable throwable) {

        if (context == null) {
            if (contextRef != null) {
                context = contextRef.get();
            }
        }


        // A null throwable returns before anything is logged or dumped.
        if (throwable == null) {
            return;
        }

        // sendReport is false so RbLogger does not call back into reportException.
        RbLogger.logErrorReport("CrashlyticsHelper", "CrashlyticsHelper report: " + throwable.getClass().getName() + " " + throwable.getMessage(), throwable, false);

        // The dump runs first so its log lines are already written when the exception is recorded.
        dumpReport(context);
        CrashlyticsHelper.recordException(throwable);

    }


    public static void setCustomKey(String name, int value) {
        if (CrashlyticsHelper.isEnabled()) {
            FirebaseCrashlytics.getInstance().setCustomKey(name, value);
        }
    }

    public static void setCustomKey(String name, String value) {
        if (CrashlyticsHelper.isEnabled()) {
            FirebaseCrashlytics.getInstance().setCustomKey(name, value);
        }
    }

    public static void setUserId(String userId) {
        if (CrashlyticsHelper.isEnabled()) {
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
    }


    /**
     * False until init has run; any exception thrown by FirebaseCrashlytics.getInstance also
     * counts as disabled.
     */
    private static boolean isEnabled() {

        boolean r = false;
        try {
            if (initialized) {
                if (FirebaseCrashlytics.getInstance() != null) {
                    r = true;
                }
            }
        } catch (Exception e) {
            r = false;
        }
        return r;
    }

    public static boolean isCrashlyticsReady() {
        return CrashlyticsHelper.isEnabled();
    }
}
