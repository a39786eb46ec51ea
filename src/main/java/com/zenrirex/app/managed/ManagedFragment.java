/*
 * Fragment base that keeps a chained history of earlier screens and, when asked, reuses its view
 * after detach and reattach. transition() builds a back record for the outgoing fragment, detaches
 * or removes it, and then adds, replaces or reattaches the incoming one in the same transaction.
 * goBack() later moves to whatever fragment that record yields. Records register on the fragment
 * they describe, and a fragment is removed outright instead of only detached when no record still
 * refers to it. With retained views, onDestroyView hands a weak reference to the hosting
 * ViewRefTracker, and onCreateView returns that view instead of building a new one.
 */
package com.zenrirex.app.managed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.FragmentTransitionOptions;
import app.core.RBActivity;
import app.core.RBFragment;
import app.util.RbLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * Fragment view pooling, restoration and history management.
 * </p>
 * <p>
 * Fragments in the back history are recreated from their ManagedRBFragmentRecord when needed.
 * Override onRestoreState() to re-initialize dynamic content.
 * </p>
 */
public abstract class ManagedFragment extends RBFragment
{
    /**
     * Records that currently describe this fragment, added by ManagedRBFragmentRecord.bindFragment
     * and dropped by its detach(); while this list is non-empty, detachFromTransaction only
     * detaches the fragment.
     */
    private ArrayList<ManagedRBFragmentRecord> records;
    /**
     * Record of the screen to return to; package-visible so a new record can copy it as its
     * previousRecord and extend the chain.
     */
    ManagedRBFragmentRecord backRecord;

    /**
     * Looked up by interceptTransition by transition kind; while a map is null, this fragment sets
     * no transition on that side.
     */
    private HashMap<FragmentTransitionOptions.Transition, Object> enterTransitions;
    private HashMap<FragmentTransitionOptions.Transition, Object> exitTransitions;

    private boolean retainViews = false;

    /**
     * Reset to false at the end of each onDestroyView; while true, onDestroyView does not cache
     * the view.
     */
    private boolean viewDetached = false;

    /**
     * Strong reference to the current view, held from onCreateView until onDestroyView sets it to
     * null.
     */
    private View view;
    /**
     * Weak handle on a view kept past onDestroyView; the tracker holds the same reference object.
     */
    private WeakReference<View> cachedView;
    /**
     * True when onCreateView returned the cached view instead of calling createView; passed on to
     * onRestoreState.
     */
    private boolean viewReused;
    private ViewRefTracker viewTracker;

    /**
     * Frees a cached view from its old parent so it can be returned again. removeView normally
     * clears the parent. The reflective step covers a view whose parent still points at a group
     * that no longer lists it. Reflection errors propagate, and onCreateView then discards the
     * view.
     */
    private static void detachFromParent(@NonNull View view) throws NoSuchFieldException, IllegalAccessException
    {
        ViewParent parent = view.getParent();
        if (parent != null && parent instanceof ViewGroup)
        {
            ((ViewGroup) parent).removeView(view);
            parent = view.getParent();
        }
        // Still attached although the parent no longer lists it: clear the parent field directly
        if (parent != null && parent instanceof ViewGroup
                && ((ViewGroup) parent).indexOfChild(view) == (-1))
        {
            Field f = View.class.getDeclaredField("mParent");
            f.setAccessible(true);
            f.set(view, null);
        }
    }

    /**
     * Example: current is a ManagedFragment and addToBackStack is true. A record of current
     * becomes newFragment's back record, current is detached, and newFragment is added rather than
     * replaced, so the detached fragment stays in the manager. A newFragment that is already
     * detached, such as one coming back from history, is reattached instead.
     */
    public static void transition(FragmentTransitionOptions options, int containerId, RBFragment current, ManagedFragment newFragment, FragmentTransaction ft, FragmentManager manager)
    {
        // A record given in the options wins; setBackRecord first pops any back record the
        // fragment already had.
        if(options.getRecord()!=null)
            newFragment.setBackRecord(options.getRecord());

        boolean atStack = false;
        if(current!=null)
        {
            if(current instanceof ManagedFragment)
            {
                atStack = options.isAddToBackStack();
                // Current is snapshotted only when it goes onto the stack and no record was
                // supplied; the record constructor also copies current's own back record.
                if (atStack && options.getRecord() == null)
                    newFragment.setBackRecord(new ManagedRBFragmentRecord((ManagedFragment) current, manager));

                ((ManagedFragment)current).detachFromTransaction(ft, newFragment);
            }
            else
                RbLogger.logError("Transition from non CustomManagedFragment, history will be lost");
        }
        if(newFragment.isDetached())
            ft.attach(newFragment);
        else
        {
            if(!atStack)
                ft.replace(containerId, newFragment);
            else
                ft.add(containerId, newFragment);
        }

        try
        {
            // Allowing state loss lets the change go through after the activity has saved its
            // state; a failing commit is logged, not thrown.
            ft.commitAllowingStateLoss();
        } catch (Exception e)
        {
            RbLogger.logThrowable(e);
        }


    }

    void pushRecord(ManagedRBFragmentRecord record)
    {
        // The list is made on first use with room for one, since a single record is the usual
        // case.
        if(records == null)
            records = new ArrayList<>(1);
        records.add(record);
    }

    /**
     * Replacing a back record first pops the old one, which takes the old back fragment out in a
     * transaction that popBack commits itself.
     */
    void setBackRecord(ManagedRBFragmentRecord record)
    {
        if(backRecord != null)
            popBack();
        backRecord = record;
    }

    void removeRecord(ManagedRBFragmentRecord record)
    {
        if(records!=null)
            records.remove(record);
    }

    /**
     * Sets the exit transition stored on the outgoing fragment and the enter transition stored on
     * the incoming one, both looked up by the requested kind. An absent key sets a null transition
     * on that side. Returns true if either lookup found one; otherwise the parent decides.
     */
    @Override
    public boolean interceptTransition(@NonNull RBActivity activity,
                                       @NonNull FragmentTransitionOptions options,
                                       @NonNull FragmentTransaction transaction,
                                       @Nullable Fragment current,
                                       @Nullable Fragment newFragment)
    {
        boolean intercepted = false;
        Object transition;
        if(current !=null && current instanceof ManagedFragment)
        {
            HashMap<FragmentTransitionOptions.Transition, Object> currentExitTransitions = ((ManagedFragment) current).exitTransitions;
            if(currentExitTransitions!=null)
            {
                transition = currentExitTransitions.get(options.getTransition());
                current.setExitTransition(transition);
                intercepted = transition != null;
            }
        }
        if(newFragment !=null && newFragment instanceof ManagedFragment)
        {
            HashMap<FragmentTransitionOptions.Transition, Object> newEnterTransitions = ((ManagedFragment) newFragment).enterTransitions;
            if(newEnterTransitions !=null)
            {
                transition = newEnterTransitions.get(options.getTransition());
                newFragment.setEnterTransition(transition);
                if(transition != null)
                    intercepted = true;
            }
        }

        return intercepted || super.interceptTransition(activity, options, transaction, current, newFragment);
    }

    /**
     * With a back record, the press is consumed by moving back; only without history does the
     * parent handle it.
     */
    @Override
    public boolean onBackPressed()
    {
        if(backRecord!=null)
        {
            goBack();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Like onBackPressed, this moves back and returns true whenever a back record exists.
     */
    @Override
    public boolean isRoot()
    {
        if(backRecord!=null)
        {
            goBack();
            return true;
        }
        return super.isRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // backRecord is read from the bundle before onRestoreState, so overrides see the restored
        // history.
        if(savedInstanceState!=null)
            backRecord = savedInstanceState.getParcelable("STATE_KEY_BACK_FRAGMENT_RECORD");
        // The restored flag carries isScreenResumed(); viewReused tells overrides whether the view
        // already holds its old content.
        onRestoreState(savedInstanceState, new RestoreFlags(isViewReused(), isScreenResumed()));
    }

    /**
     * Called from onActivityCreated() so subclasses can restore their state.
     *
     * @param savedInstanceState The saved state, or null.
     * @param flags Whether the view was reused and the value of isScreenResumed().
     */
    protected void onRestoreState(Bundle savedInstanceState, RestoreFlags flags)
    {
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Only a ViewRefTracker host gives a tracker; without one, onDestroyView never caches the
        // view.
        if(context instanceof ViewRefTracker)
            viewTracker = (ViewRefTracker) getActivity();
    }

    /**
     * A retained view belongs to the activity it was built in, so the cache is dropped here.
     */
    @Override
    public void onDetach()
    {
        clearCachedView();
        super.onDetach();
    }

    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    /**
     * Final so every subclass goes through the cache. A cached view that still exists and can be
     * freed from its old parent is returned as it is; otherwise createView builds a new one. The
     * cache is cleared after each attempt, so a kept view is offered at most once.
     */
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (cachedView != null)
        {
            try
            {
                view = cachedView.get();

                if (view != null)
                {
                    detachFromParent(view);
                    // A view that still has a parent cannot be added to the new container, so it
                    // is dropped and a fresh one is built.
                    if (view.getParent() != null)
                        view = null;
                }
            } catch (Exception ex)
            {
                RbLogger.logThrowable(ex);
                view = null;
            }
            clearCachedView();
        }

        if (view != null)
            viewReused = true;
        else
        {
            view = createView(inflater, container, savedInstanceState);
            viewReused = false;
        }
        return view;
    }


    @Override
    public void onDestroyView()
    {
        try
        {
            // Caching needs a tracker host, retainViews set, and a fragment that is not being
            // removed for good (isRemoving()).
            if (viewTracker != null && retainViews && !viewDetached)
            {
                if (view != null && !isRemoving())
                {
                    final View viewConst = view;
                    ViewParent parent = view.getParent();
                    if (parent != null && parent instanceof ViewManager)
                    {
                        final ViewManager p = (ViewManager) parent;
                        // The removal runs later from the view's message queue; any failure there
                        // is only logged.
                        viewConst.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    p.removeView(viewConst);
                                } catch (Exception ex)
                                {
                                    RbLogger.logThrowable(ex);
                                }
                            }
                        });
                    }
                    // Registering the same WeakReference object lets clearCachedView remove
                    // exactly this entry from the tracker.
                    this.cachedView = new WeakReference<View>(view);
                    viewTracker.addView(cachedView);
                }
            }
        } catch (Exception ex)
        {
            RbLogger.logThrowable(ex);
            clearCachedView();
        }
        viewDetached = false;
        view = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(backRecord!=null)
            outState.putParcelable("STATE_KEY_BACK_FRAGMENT_RECORD", backRecord);
    }

    /**
     * Unregisters the reference from the tracker, clears it and drops it. It does nothing when no
     * view is cached, so onDetach, onCreateView and detachFromTransaction can all call it.
     */
    public void clearCachedView()
    {
        if (cachedView != null)
        {
            if (viewTracker != null)
                viewTracker.removeView(cachedView);
            cachedView.clear();
            cachedView = null;
        }
    }

    public String getBackClassName()
    {
        if (backRecord == null)
            return null;
        return backRecord.getFragmentClassName();
    }

    /**
     * Moves to the back record's fragment, which is rebuilt from its class name and saved state if
     * it was collected. The BACK kind is used with no new stack entry, so no record of this
     * fragment is made. Without a back record, the target is null.
     */
    public void goBack()
    {
        transitionTo(
                backRecord!=null?
                        backRecord.getFragment():null,
                new FragmentTransitionOptions()
                        .setTransition(FragmentTransitionOptions.Transition.BACK)
                        .setFragmentManager(getFragmentManager())
                        .setAddToBackStack(false));
    }

    /**
     * Unlinks the back record from its fragment and takes that fragment out in a transaction of
     * its own.
     */
    void popBack()
    {
        if(backRecord !=null)
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            ManagedFragment backFragment = backRecord.getFragment();
            backRecord.detach();

            if(backFragment!=null)
                backFragment.detachFromTransaction(transaction, null);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Without remaining records, this fragment is removed and its back chain is walked recursively
     * so that each earlier fragment is handled the same way. With records, it is only detached so
     * a record can reattach it later. When newFragment is this fragment, nothing is removed or
     * detached. A null transaction is opened and committed here.
     */
    void detachFromTransaction(FragmentTransaction transaction, ManagedFragment newFragment)
    {
        boolean ownsTransaction = false;
        if(transaction==null)
        {
            ownsTransaction = true;
            transaction = getFragmentManager().beginTransaction();
        }

        boolean reusingSelf = newFragment != null && newFragment.equals(this);
        // Removed for good only when no record still refers to this fragment
        boolean removing = !reusingSelf && (records == null || records.size()==0);

        if(removing)
        {
            if(backRecord!=null)
            {
                ManagedFragment backFragment = backRecord.getFragment();
                backRecord.detach();
                // Skipping newFragment keeps the chain walk from taking out the fragment about to
                // be shown.
                if(backFragment!=null && !backFragment.equals(newFragment))
                    backFragment.detachFromTransaction(transaction, newFragment);
            }
        }

        if(removing && isRetainingViews())
            clearCachedView();

        if(!reusingSelf)
        {
            if(removing)
                transaction.remove(this);
            else
            {
                if(!isDetached())
                    transaction.detach(this);
            }
        }
        if(ownsTransaction)
            transaction.commitAllowingStateLoss();
    }

    public boolean isViewReused()
    {
        return viewReused;
    }

    @Override
    public boolean hasBackStack()
    {
        // There is history exactly when a back record with a class name exists.
        return getBackClassName()!=null;
    }

    public boolean isRetainingViews()
    {
        return retainViews;
    }

    /**
     * With true, in a ViewRefTracker activity, the view of this fragment is kept when it is
     * detached into the history and reused when it comes back.
     */
    public void setRetainViews(boolean retainViews)
    {
        this.retainViews = retainViews;
    }

    /**
     * Values handed to onRestoreState; only this class can build them.
     */
    public static class RestoreFlags
    {
        public boolean viewReused;
        public boolean restored;
        private RestoreFlags(boolean viewReused, boolean restored)
        {
            this.viewReused = viewReused;
            this.restored = restored;
        }
    }
}
