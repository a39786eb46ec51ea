/*
 * Fills AppInfo when the process starts, then compares the stored version code with the current
 * one. When they differ and shouldUpgrade agrees, it stores the current code. The default
 * shouldUpgrade always agrees.
 */
package app.core;

import android.app.Application;

import app.prefs.IntPreference;

public class RBApplication extends Application
{
    private final IntPreference versionStore = new IntPreference("PREF_KEY_RB_APP_VERSION");

    protected void saveVersion()
    {
        this.versionStore.set(this, AppInfo.versionCode);
    }

    private void checkVersion()
    {
        int savedVersion = this.versionStore.get(this);
        int currentVersion = AppInfo.versionCode;

        // If a subclass returns false, for example for saved 11 and current 12, the stored 11
        // stays and the check runs again at the next launch.
        if (savedVersion != currentVersion && shouldUpgrade(savedVersion, currentVersion))
            saveVersion();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Must come before checkVersion, which reads AppInfo.versionCode.
        AppInfo.init(this);
        checkVersion();
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean shouldUpgrade(int previousVersionCode, int currentVersionCode)
    {
        return true;
    }
}
