/*
 * Holds the settings for one navigation and performs the fragment swap they describe. The settings
 * are the animation, whether to keep a back-stack entry and which FragmentManager to use, set
 * through chained setters. RBActivity.navigate calls performNavigation, which finds the fragment
 * now in the container and lets either fragment take over the animation. It then updates the new
 * RBFragment's container id and nav tag and tells the old one it is being replaced. Finally it
 * passes the transaction to ManagedFragment.transition or commits it itself. A null fragment
 * instead removes whatever fills the container.
 */
package app.core;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrirex.app.managed.ManagedFragment;
import com.zenrirex.app.managed.ManagedRBFragmentRecord;

import app.util.RbLogger;

public class FragmentTransitionOptions
{
    public enum Transition { FORWARD, BACK, HORIZONTAL, NONE }
    private Transition transition;
    private boolean addToBackStack;
    private FragmentManager fragmentManager;
    private ManagedRBFragmentRecord record;

    /**
     * Defaults: forward animation, add to back stack, and the activity's support manager, because
     * no manager is set.
     */
    public FragmentTransitionOptions()
    {
        this.addToBackStack = true;
        this.transition = Transition.FORWARD;
    }

    public ManagedRBFragmentRecord getRecord()
    {
        return this.record;
    }

    public FragmentManager getFragmentManager()
    {
        return this.fragmentManager;
    }

    public Transition getTransition()
    {
        return this.transition;
    }

    /**
     * The old fragment is asked first. The replacement is asked only if the old one declines. When
     * neither claims the transaction, the enum is mapped to a standard transit: FORWARD to open,
     * BACK to close, HORIZONTAL to fade, NONE to none.
     */
    private void applyTransition(@NonNull RBActivity activity, @NonNull FragmentTransaction transaction,
                                @Nullable Fragment oldFragment, @Nullable Fragment replacementFragment)
    {
        boolean intercepted = false;

        if (oldFragment != null && oldFragment instanceof RBFragment)
            intercepted = ((RBFragment) oldFragment).interceptTransition(activity, this, transaction, oldFragment, replacementFragment);

        if (!intercepted && replacementFragment != null && replacementFragment instanceof RBFragment)
            intercepted = ((RBFragment) replacementFragment).interceptTransition(activity, this, transaction, oldFragment, replacementFragment);

        if (!intercepted)
        {
            switch (this.transition)
            {
                case FORWARD:
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    break;
                case BACK:
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                    break;
                case HORIZONTAL:
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    break;
                case NONE:
                    transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    break;
            }
        }
    }

    void performNavigation(RBActivity activity, @IdRes int containerId, Fragment fragment)
    {
        // A manager set on the options wins. NavHostFragment sets its child manager so its pages
        // stay inside the host, and everything else falls back to the activity's manager.
        FragmentManager fragmentManager = getFragmentManager() != null ? getFragmentManager() :
                                          activity.getSupportFragmentManager();

        if (fragment != null)
        {
            Fragment foundFragment = fragmentManager.findFragmentById(containerId);
            // A container holding a plain Fragment counts as empty. Nothing is intercepted, no nav
            // tag is set and onReplaced is not called for it.
            RBFragment oldFragment = foundFragment instanceof RBFragment ? (RBFragment) foundFragment : null;

            // Navigating to the instance that already fills the container does nothing apart from
            // the warning, so no duplicate transaction is queued.
            if (oldFragment != null && oldFragment.equals(fragment))
            {
                RbLogger.logWarning("Trying to go to already active fragment");
                return;
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            applyTransition(activity, transaction, oldFragment, fragment);

            if (fragment instanceof RBFragment)
            {
                RBFragment frag = (RBFragment) fragment;

                frag.setContainerId(containerId);

                if (oldFragment != null)
                {
                    // The old screen's name becomes the new fragment's nav tag. commitFragment
                    // uses that tag as the back-stack entry name, so a tag is set only when an
                    // entry will be added.
                    if (isAddToBackStack())
                        frag.setNavTag(oldFragment.getScreenName());

                    // Called before the transaction is committed, so the old fragment learns about
                    // the replacement while it is still in place.
                    oldFragment.onReplaced(frag, isAddToBackStack());
                }
            }

            if (fragment instanceof ManagedFragment)
                ManagedFragment.transition(this, containerId, oldFragment, (ManagedFragment) fragment, transaction, fragmentManager);
            else
                commitFragment(containerId, oldFragment, fragment, transaction, fragmentManager);
        }
        else
        {
            Fragment currentFragment = fragmentManager.findFragmentById(containerId);

            // Removal happens only for a fragment that is added and not already being removed, so
            // repeated null navigations do not queue a second removal.
            if (currentFragment != null && currentFragment.isAdded() && !currentFragment.isRemoving())
            {
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                applyTransition(activity, transaction, currentFragment, null);
                transaction.remove(currentFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    private void commitFragment(int containerId, RBFragment oldFragment, Fragment fragment, FragmentTransaction transaction,
                                FragmentManager fragmentManager)
    {
        String tag;

        // An entry is added only when the replacement is an RBFragment with a non-null nav tag.
        // Otherwise the replace happens without any back-stack record.
        if (isAddToBackStack())
        {
            tag = fragment instanceof RBFragment ? ((RBFragment) fragment).getNavTag() : null;

            if (tag != null)
                transaction.addToBackStack(tag);
        }
        else if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        transaction.replace(containerId, fragment);

        try
        {
            // Committing with state loss allowed lets navigation run after the activity saved its
            // state. Any failure is logged and swallowed, so the caller never sees it.
            transaction.commitAllowingStateLoss();
        }
        catch (Exception e)
        {
            RbLogger.logThrowableWithMessage("RBFragmentTransitionOptions", e);
        }
    }

    public boolean isAddToBackStack()
    {
        return this.addToBackStack;
    }

    public FragmentTransitionOptions setAddToBackStack(boolean addToBackStack)
    {
        this.addToBackStack = addToBackStack;

        return this;
    }

    public FragmentTransitionOptions setFragmentManager(FragmentManager fragmentManager)
    {
        this.fragmentManager = fragmentManager;

        return this;
    }

    public FragmentTransitionOptions setTransition(Transition transition)
    {
        this.transition = transition;

        return this;
    }
}
