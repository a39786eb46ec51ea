/*
 * Collects app and device facts once into static fields that the rest of the app reads: init looks
 * up the system WebView package's version and this app's package name, version and label, then
 * builds a user agent string from them. Until init runs, the fields keep their Java defaults (0 or
 * null). An exception partway through is reported, and every field after the failing step keeps
 * its previous value.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import app.util.MiscUtils;
import app.util.RbLogger;

public final class AppInfo
{
    public static int versionCode;
    public static String versionName;
    public static String packageName;
    public static String osName;
    public static String appLabel;
    public static String userAgent;
    /**
     * Stays null below Lollipop, because it is never assigned there, and is set to null when the
     * WebView package is missing or its lookup throws.
     */
    public static Integer webViewVersion;

    public static void init(Context appContext)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo("com.google.android.webview", 0);
                    AppInfo.webViewVersion = packageInfo.versionCode;
                }
                catch (Exception e)
                {
                    AppInfo.webViewVersion = null;
                }
            }

            AppInfo.packageName = appContext.getApplicationContext().getPackageName();

            @SuppressWarnings("deprecation")
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(AppInfo.packageName, 0);

            AppInfo.versionCode = packageInfo.versionCode;
            AppInfo.versionName = packageInfo.versionName;
            AppInfo.appLabel = packageInfo.applicationInfo.loadLabel(appContext.getPackageManager()).toString();
            AppInfo.osName = "Android";

            // The base OS name is used only on Marshmallow and later, and only when it is
            // non-empty and differs from "Android". An empty base OS gives plain "Android".
            String os = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !TextUtils.isEmpty(Build.VERSION.BASE_OS)
                        && !MiscUtils.equals(AppInfo.osName, Build.VERSION.BASE_OS)
                        ? "Android " + Build.VERSION.BASE_OS : "Android";

            // Fields are joined by spaces, with the version code in parentheses. For example,
            // release "13", a maker "Acme", model "X1", package "app.demo", version name "1.2" and
            // code 12 give "Android 13 Acme X1 app.demo 1.2(12)".
            String userAgent = String.format(Locale.US, "%s %s %s %s %s %s(%d)", os,
                    Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL,
                    AppInfo.packageName, AppInfo.versionName, AppInfo.versionCode);

            // Shorten "Google" in the user agent
            if (userAgent.contains("Google"))
                userAgent = userAgent.replace("Google", "Ggl");

            AppInfo.userAgent = userAgent;
        }
        catch (Exception e)
        {
            RbLogger.reportThrowable(e, true);
        }
    }
}
