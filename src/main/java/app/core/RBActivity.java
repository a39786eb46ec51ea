/*
 * Base activity that sends back and up presses to the RBFragment in its main container and offers
 * navigate as the entry point into FragmentTransitionOptions. On each start it writes the screen
 * name, title and start time to Crashlytics keys. When screen tracking is on, it also logs a
 * ScreenView analytics event. It keeps started and destroyed flags and disposes its lifecycle
 * handle on destroy.
 */
package app.core;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrirex.app.modular.ModularActivity;

import java.util.Date;

import app.cleanup.Disposer;
import app.handle.DisposableHandle;
import app.util.CrashlyticsHelper;
import app.util.DateFormats;
import app.util.RbLogger;

public abstract class RBActivity extends ModularActivity
{
    private int containerId;
    private boolean active;
    private boolean destroyed;
    private boolean screenTrackingEnabled;
    private String screenName;
    private FirebaseAnalytics analytics;
    private DisposableHandle lifecycleHandle;

    @NonNull
    public abstract String getDefaultScreenName();

    @Override
    protected boolean handleBackPressed()
    {
        // A back press counts as handled only if the current fragment is an RBFragment and
        // consumes it.
        RBFragment f = getCurrentFragment();

        return f != null && f.onBackPressed();
    }

    @Override
    protected boolean handleNavigateUp()
    {
        // Up navigation is handled here only when the current fragment declares itself the root
        // screen.
        RBFragment f = getCurrentFragment();

        return f != null && f.isRoot();
    }

    @Nullable
    public RBFragment getCurrentFragment()
    {
        return findFragment(getContainerId());
    }

    @Nullable
    public RBFragment findFragment(@IdRes int containerId)
    {
        Fragment f = null;

        try
        {
            f = getSupportFragmentManager().findFragmentById(containerId);
        }
        catch (Exception e)
        {
            RbLogger.logThrowableWithMessage("RBActivity", e);
        }

        // Lookup errors are logged and give null, as does a container holding a plain Fragment, so
        // callers see only RBFragments.
        return f != null && f instanceof RBFragment ? (RBFragment) f : null;
    }

    public void navigate(@IdRes int containerId, @Nullable Fragment f, @Nullable FragmentTransitionOptions options)
    {
        // Null options mean the defaults: forward animation, a back-stack entry and the activity's
        // support manager.
        FragmentTransitionOptions o = options == null ? new FragmentTransitionOptions() : options;

        o.performNavigation(this, containerId, f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.destroyed = false;
        this.analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onDestroy()
    {
        this.destroyed = true;
        // Disposal happens before super.onDestroy, while the activity's state is still intact.
        Disposer.disposeOf(this.lifecycleHandle);

        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (CrashlyticsHelper.isCrashlyticsReady())
        {
            String name = this.screenName;
            CharSequence title = getTitle();

            // A name given through setScreenName overrides the subclass default.
            if (name == null)
                name = getDefaultScreenName();

            CrashlyticsHelper.setCustomKey("RBActvityName", name);
            CrashlyticsHelper.setCustomKey("RBActvityTitle", title == null ? null : title.toString());
            CrashlyticsHelper.setCustomKey("RBActvityStartTime", DateFormats.utcDateTime.format(new Date()));

            // The analytics event needs both a ready Crashlytics and tracking enabled, because it
            // sits inside the readiness check.
            if (this.screenTrackingEnabled)
            {
                Bundle bundle = new Bundle();

                bundle.putString("Name", name);
                bundle.putString("Title", title != null ? title.toString() : null);

                this.analytics.logEvent("ScreenView", bundle);
            }
        }

        // Set only after reporting and cleared after super.onStop, so it marks the started span of
        // the lifecycle.
        this.active = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        this.active = false;
    }

    public int getContainerId()
    {
        return this.containerId;
    }

    public void setScreenName(@Nullable String screenName)
    {
        this.screenName = screenName;
    }

    public void setScreenTrackingEnabled(boolean screenTrackingEnabled)
    {
        this.screenTrackingEnabled = screenTrackingEnabled;
    }

}
