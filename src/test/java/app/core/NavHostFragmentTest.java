/*
 * Robolectric tests for NavHostFragment, a fragment that asks its activity for a start fragment by
 * its navId argument and keeps its own child back stack. Back first reaches the current child
 * screen, then pops the child stack, and reaches the activity only when that stack is empty. The
 * child stack outlives the host leaving and coming back and an activity recreation. An activity
 * that cannot resolve start fragments is refused when the host attaches.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.HostActivity;
import testing.Screen;

@RunWith(RobolectricTestRunner.class)
public class NavHostFragmentTest
{
    /**
     * Resolves any navId to a new Screen named after it, so navId 7 yields "start 7". Tests that
     * need the host to load its start screen must use this activity.
     */
    public static class ResolverActivity extends HostActivity implements NavHostFragment.NavHostFragmentResolver
    {
        @Override
        public Fragment createFragment(int navId)
        {
            Screen start = new Screen();
            start.name = "start " + navId;
            return start;
        }
    }

    private static NavHostFragment host(HostActivity activity)
    {
        // Puts the host into the activity's container with navId 7, then idles the main looper so
        // the pending transactions run, including the child one that loads the start screen.
        NavHostFragment host = new NavHostFragment();
        Bundle args = new Bundle();
        args.putInt("navId", 7);
        host.setArguments(args);
        activity.navigate(activity.getContainerId(), host, null);
        HostActivity.idle();
        return host;
    }

    @Test
    public void loadsTheStartFragmentAndHandlesBackThroughItsChildStack()
    {
        ResolverActivity activity = Robolectric.buildActivity(ResolverActivity.class).setup().get();
        NavHostFragment host = host(activity);
        Screen start = (Screen) host.findChildFragment();
        assertEquals("start 7", start.getScreenName());

        // A consuming child stops Back there: it counts the press and the activity does nothing
        // else.
        start.consumeBack = true;
        activity.onBackPressed();
        assertEquals(1, start.backPresses);
        start.consumeBack = false;

        Screen deeper = new Screen();
        start.transitionTo(deeper, null);
        HostActivity.idle();
        assertSame(deeper, host.findChildFragment());
        // The start screen's entry went onto the host's child manager, not the activity's.
        assertEquals(1, host.getChildFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        HostActivity.idle();
        assertEquals(1, deeper.backPresses);
        assertSame(start, host.findChildFragment());
        // Back reached the deeper screen first, which did not consume it, so the child stack
        // popped back to start and the activity stays open.
        assertFalse(activity.isFinishing());

        // Start doesn't consume Back and the child stack is empty. The host was the activity's
        // first screen, so nothing is stacked there either, and the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsItsChildStackWhenItComesBackAndAfterRecreation()
    {
        ActivityController<ResolverActivity> controller = Robolectric.buildActivity(ResolverActivity.class).setup();
        NavHostFragment host = host(controller.get());
        ((Screen) host.findChildFragment()).transitionTo(new Screen(), null);
        HostActivity.idle();
        // Moving the activity to another screen puts the host on the activity's back stack.
        controller.get().navigate(controller.get().getContainerId(), new Screen(), null);
        HostActivity.idle();

        controller.get().onBackPressed();
        HostActivity.idle();
        // "Screen" is the default screen name. The returning host shows the deeper child with its
        // one child entry, not the start screen.
        assertEquals("Screen", ((Screen) host.findChildFragment()).getScreenName());
        assertEquals(1, host.getChildFragmentManager().getBackStackEntryCount());

        controller.recreate();
        HostActivity.idle();
        // Recreation builds a new host instance, so it is looked up again instead of reusing host.
        NavHostFragment restored = (NavHostFragment) controller.get().getCurrentFragment();
        assertEquals("Screen", ((Screen) restored.findChildFragment()).getScreenName());
        assertEquals(1, restored.getChildFragmentManager().getBackStackEntryCount());
        controller.get().onBackPressed();
        HostActivity.idle();
        // Back pops the restored child stack and leaves the activity open.
        assertEquals(0, restored.getChildFragmentManager().getBackStackEntryCount());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void anActivityThatIsNoResolverIsRefusedAtAttach()
    {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        // The exception is thrown from within the helper, when the pending transaction attaches
        // the host to an activity that is no resolver.
        assertThrows(IllegalStateException.class, () -> host(activity));
    }
}
