/*
 * Base fragment for screens navigated through FragmentTransitionOptions. It keeps its container id
 * across state saves and carries a nav tag, which becomes its back-stack entry name. It passes
 * arguments to readArguments during onCreate and reports a screen view to Crashlytics on start.
 * transitionTo sends navigation through the host activity's navigate, at most once per activity
 * creation. Subclasses override hooks such as interceptTransition, onBackPressed, isRoot and
 * onReplaced, which default to doing nothing or returning false.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.cleanup.Disposer;
import app.handle.DisposableHandle;
import app.util.CrashlyticsHelper;
import app.util.RbLogger;

public abstract class RBFragment extends Fragment
{
    private boolean resumed;
    private DisposableHandle lifecycleHandle;
    private int containerId;
    private String navTag;
    private boolean transitioning;
    private boolean trackingEnabled;
    private String analyticsCategory;

    @NonNull
    public abstract String getScreenName();

    /**
     * Returning true tells FragmentTransitionOptions that this fragment configured the
     * transaction, so the standard transit is skipped.
     */
    public boolean interceptTransition(@NonNull RBActivity activity, @NonNull FragmentTransitionOptions transitionOptions,
                                       @NonNull FragmentTransaction transaction, @Nullable Fragment oldFragment,
                                       @Nullable Fragment replacementFragment)
    {
        return false;
    }

    public void setContainerId(int containerId)
    {
        this.containerId = containerId;
    }

    /**
     * 0 means unset. The method then reports the id of the view's parent without storing it. For
     * example, a fragment inflated into a container with id X returns X.
     */
    public int getContainerId()
    {
        if (this.containerId == 0)
        {
            View v = getView();

            if (v != null && v.getParent() != null && v.getParent() instanceof View)
                return ((View) v.getParent()).getId();
        }

        return this.containerId;
    }

    public boolean hasBackStack()
    {
        // Counts the entries of the manager this fragment is attached to, which is the child
        // manager for pages inside NavHostFragment.
        return getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Clears the single-transition guard whenever the activity is created, so a recreated
        // fragment can navigate again.
        this.transitioning = false;

        // Restores the id written by onSaveInstanceState, which may be the parent-view fallback.
        if (savedInstanceState != null)
            setContainerId(savedInstanceState.getInt("ARG_KEY_CONTAINER"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null)
            readArguments(args);
    }

    protected void readArguments(@NonNull Bundle args) { }

    @Override
    public void onDestroyView()
    {
        // Disposal happens before super.onDestroyView, while the view still exists.
        Disposer.disposeOf(this.lifecycleHandle);

        super.onDestroyView();
    }

    public boolean isScreenResumed()
    {
        return this.resumed;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        this.resumed = true;
    }

    public boolean onBackPressed()
    {
        return false;
    }

    public void onReplaced(RBFragment replacementFragment, boolean addedToBackStack) { }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves getContainerId rather than the field, so a fallback parent id is kept across
        // recreation.
        outState.putInt("ARG_KEY_CONTAINER", getContainerId());
    }

    public boolean isRoot()
    {
        return false;
    }

    public String getNavTag()
    {
        return this.navTag;
    }

    public void setNavTag(@Nullable String navTag)
    {
        this.navTag = navTag;
    }

    public void setTrackingEnabled(boolean trackingEnabled)
    {
        this.trackingEnabled = trackingEnabled;
    }

    public void setAnalyticsCategory(@Nullable String analyticsCategory)
    {
        this.analyticsCategory = analyticsCategory;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (CrashlyticsHelper.isCrashlyticsReady())
            CrashlyticsHelper.logScreenView(getScreenName(), this.analyticsCategory, this.trackingEnabled, getAnalyticsTitle(getContext()));
    }

    @Nullable
    public RBActivity getHostActivity()
    {
        return (RBActivity) getActivity();
    }

    @Nullable
    @SuppressWarnings("NullableProblems")
    public CharSequence getSubtitle(Context context)
    {
        return null;
    }

    @Nullable
    @SuppressWarnings("unused")
    public CharSequence getAnalyticsTitle(Context context)
    {
        return null;
    }

    public void transitionTo(Fragment fragment, FragmentTransitionOptions options)
    {
        performTransition(fragment, options);
    }

    private void performTransition(Fragment fragment, @Nullable FragmentTransitionOptions options)
    {
        // Only the first transition from this fragment is performed
        if (this.transitioning)
        {
            RbLogger.logWarning("Inactive Fragment calling performTransition");
        }
        else
        {
            if (options == null)
                options = new FragmentTransitionOptions();

            // Set before navigate runs, so a second call made during or after this navigation only
            // logs a warning until onActivityCreated clears the flag.
            this.transitioning = true;

            // Defaulting to this fragment's own manager keeps the replacement in the same stack,
            // for example inside NavHostFragment's child manager rather than the activity's.
            if (options.getFragmentManager() == null)
                options.setFragmentManager(getFragmentManager());

            RBActivity a = getHostActivity();

            // When detached there is no host activity, and nothing navigates.
            if (a != null)
                a.navigate(getContainerId(), fragment, options);
        }
    }
}
