/*
 * A fragment that runs its own navigation stack in a child container. On first creation it asks
 * the host activity, as a NavHostFragmentResolver, for the start fragment matching its navId
 * argument. It loads that fragment into the child manager without a back-stack entry. Back presses
 * go first to the child fragment, then pop the child back stack, and are reported unhandled only
 * when both are exhausted.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrirex.rblibv2.R;

import app.util.RbLogger;

public class NavHostFragment extends RBFragment
{
    /**
     * Read from the "navId" argument in readArguments. It is 0 when the argument is absent.
     */
    private int navId;

    @Override
    public boolean onBackPressed()
    {
        Fragment f = findChildFragment();

        // A plain (non-RBFragment) child, or no child, skips straight to popping the child back
        // stack.
        if (f == null || !(f instanceof RBFragment) || !((RBFragment) f).onBackPressed())
        {
            if (getChildFragmentManager().getBackStackEntryCount() > 0)
            {
                getChildFragmentManager().popBackStack();

                return true;
            }

            return false;
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs on every activity creation, including recreation, but loads the start fragment only
        // on the first: a host that comes back or is recreated keeps its restored child.
        if (findChildFragment() == null)
            loadStartFragment();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Rejects the host early, because loadStartFragment later casts the host activity to both
        // types.
        if (!(context instanceof NavHostFragmentResolver) || !(context instanceof RBActivity))
            throw new IllegalStateException("RBNavHostFragment context must be RBActivity and implement NavHostFragmentResolver");
    }

    @Override
    protected void readArguments(@NonNull Bundle args)
    {
        super.readArguments(args);

        this.navId = args.getInt("navId");
    }

    @Nullable
    public Fragment findChildFragment()
    {
        Fragment f = null;

        try
        {
            // A failed lookup is logged and treated as no child, which makes onActivityCreated
            // load the start fragment.
            f = getChildFragmentManager().findFragmentById(R.id.rblib_hostFragmentContainer);
        }
        catch (Exception e)
        {
            RbLogger.logThrowableWithMessage("RBNavHostFragment", e);
        }

        return f;
    }

    public void loadStartFragment()
    {
        // When detached, the host activity is null and nothing is loaded.
        if (getHostActivity() != null)
        {
            Fragment f = ((NavHostFragmentResolver) getHostActivity()).createFragment(this.navId);

            // Uses the fade animation and the child manager, so the start page sits inside this
            // host. Because no back-stack entry is kept, commitFragment also clears any existing
            // child back stack.
            getHostActivity().navigate(R.id.rblib_hostFragmentContainer, f, new FragmentTransitionOptions()
                    .setTransition(FragmentTransitionOptions.Transition.HORIZONTAL)
                    .setFragmentManager(getChildFragmentManager())
                    .setAddToBackStack(false));
        }
    }

    @NonNull
    @Override
    public String getScreenName()
    {
        return "RBNavHostFragment";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull @SuppressWarnings("NullableProblems") LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.rblib_nav_host_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @SuppressWarnings("NullableProblems") View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    public interface NavHostFragmentResolver
    {
        Fragment createFragment(int navId);
    }
}
