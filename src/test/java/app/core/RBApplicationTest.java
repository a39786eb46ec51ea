/*
 * Robolectric tests for RBApplication's start work. onCreate fills AppInfo with the package,
 * version and label, builds a user agent, and stores the version code in default shared
 * preferences. When the stored code differs, shouldUpgrade is asked with the old and new codes,
 * and the new code is stored only when it returns true.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.zenrirex.preference.VersionPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RBApplicationTest
{
    /** An app that agrees to an upgrade only when told to, and notes what it was asked. */
    public static class CarefulApplication extends RBApplication
    {
        /**
         * Static, so each test that uses these fields clears asked and sets agree itself.
         */
        static boolean agree;
        static final List<String> asked = new ArrayList<>();

        @Override
        public boolean shouldUpgrade(int previousVersionCode, int currentVersionCode)
        {
            asked.add(previousVersionCode + "->" + currentVersionCode);
            return agree;
        }
    }

    private static void install(RBApplication app, int versionCode, String versionName)
    {
        // Changes the version in the package info Robolectric returns, then runs onCreate again as
        // if the app had started with that version.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = versionCode;
        info.versionName = versionName;
        app.onCreate();
    }

    private static int storedVersion(RBApplication app)
    {
        // -1 marks a missing value, which sets it apart from any stored code.
        return PreferenceManager.getDefaultSharedPreferences(app).getInt("PREF_KEY_RB_APP_VERSION", -1);
    }

    @Test
    public void startFillsAppInfoAndStoresTheVersion()
    {
        RBApplication app = (RBApplication) RuntimeEnvironment.getApplication();

        install(app, 12, "1.2");

        assertEquals("com.zenrirex.rblibv2", AppInfo.packageName);
        assertEquals(12, AppInfo.versionCode);
        assertEquals("1.2", AppInfo.versionName);
        assertEquals("com.zenrirex.rblibv2", AppInfo.appLabel);
        // The user agent ends with the package, then the name and code, as in "1.2(12)".
        assertTrue(AppInfo.userAgent, AppInfo.userAgent.startsWith("Android "));
        assertTrue(AppInfo.userAgent, AppInfo.userAgent.endsWith(" com.zenrirex.rblibv2 1.2(12)"));
        assertFalse(AppInfo.userAgent.contains("Google"));
        assertEquals(12, storedVersion(app));

        VersionPreference preference = new VersionPreference(app, Robolectric.buildAttributeSet().build());
        // The preference is attached to a screen of a PreferenceManager built through
        // ReflectionHelpers. Once attached, its summary shows versionName.
        PreferenceManager manager = ReflectionHelpers.callConstructor(PreferenceManager.class,
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, app));
        manager.createPreferenceScreen(app).addPreference(preference);
        assertEquals("1.2", preference.getSummary());
        assertFalse(preference.isSelectable());
    }

    @Test
    @Config(application = CarefulApplication.class)
    public void changedVersionIsStoredOnlyWhenTheUpgradeIsAgreed()
    {
        RBApplication app = (RBApplication) RuntimeEnvironment.getApplication();
        CarefulApplication.asked.clear();
        CarefulApplication.agree = true;
        // With nothing stored, the previous code is reported as 0, which gives "0->3".
        install(app, 3, "0.3");

        CarefulApplication.agree = false;
        install(app, 4, "0.4");
        // The refused upgrade leaves 3 stored, so the next start with 4 asks again.
        assertEquals(3, storedVersion(app));

        CarefulApplication.agree = true;
        install(app, 4, "0.4");
        // The second start with 4 finds 4 already stored and does not ask, so asked ends with
        // three entries.
        install(app, 4, "0.4");

        assertEquals(4, storedVersion(app));
        assertEquals(List.of("0->3", "3->4", "3->4"), CarefulApplication.asked);
    }
}
