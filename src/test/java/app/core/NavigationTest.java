/*
 * Robolectric tests for the activity's navigate and for the fragments' transitionTo, Back and Up
 * handling. Each test starts with the screen First shown in the container and no back stack entry.
 * go navigates and then idles, so the transaction has run before anything is checked.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.HostActivity;
import testing.Screen;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest
{
    private HostActivity activity;
    private FragmentManager manager;
    private Screen first;

    private static Screen screen(String name)
    {
        Screen screen = new Screen();
        screen.name = name;
        return screen;
    }

    private void go(Screen screen, FragmentTransitionOptions options)
    {
        activity.navigate(activity.getContainerId(), screen, options);
        HostActivity.idle();
    }

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        manager = activity.getSupportFragmentManager();
        first = screen("First");
        go(first, null);
    }

    @Test
    public void navigateKeepsTheOutgoingScreenOnTheBackStackUnlessToldNot()
    {
        Screen second = screen("Second");
        go(second, null);
        assertSame(second, activity.getCurrentFragment());
        // The outgoing screen's entry is named after that screen, here "First".
        assertEquals(1, manager.getBackStackEntryCount());
        assertEquals("First", manager.getBackStackEntryAt(0).getName());
        assertTrue(second.hasBackStack());

        Screen third = screen("Third");
        // Without a back stack entry the stack ends empty, so First's earlier entry is gone as
        // well, not only Third's.
        go(third, new FragmentTransitionOptions().setAddToBackStack(false)
                .setTransition(FragmentTransitionOptions.Transition.NONE));
        assertSame(third, activity.getCurrentFragment());
        assertEquals(0, manager.getBackStackEntryCount());

        // Navigating to the fragment already shown leaves it current and adds no entry.
        go(third, null);
        assertSame(third, activity.getCurrentFragment());
        assertEquals(0, manager.getBackStackEntryCount());

        // A null fragment empties the container.
        go(null, null);
        assertNull(activity.getCurrentFragment());
    }

    @Test
    public void aFragmentTransitionsOnlyOncePerCreation()
    {
        Screen second = screen("Second");
        first.transitionTo(second, null);
        // The second call is ignored because first has already transitioned in this creation, so
        // idle runs only the first one.
        first.transitionTo(screen("Third"), null);
        HostActivity.idle();

        assertSame(second, activity.getCurrentFragment());
        // The new screen lands in the activity's own container.
        assertEquals(activity.getContainerId(), second.getContainerId());
    }

    @Test
    public void backGoesToTheCurrentFragmentThenPopsTheStack()
    {
        Screen second = screen("Second");
        go(second, null);
        second.consumeBack = true;

        // Back goes to the current fragment first, and consuming it keeps second on screen.
        activity.onBackPressed();
        HostActivity.idle();
        assertEquals(1, second.backPresses);
        assertSame(second, activity.getCurrentFragment());

        second.consumeBack = false;
        activity.onBackPressed();
        HostActivity.idle();
        assertSame(first, activity.getCurrentFragment());
    }

    @Test
    public void upAsksWhetherTheCurrentFragmentIsARoot()
    {
        // first is not a root, so the call returns false.
        assertFalse(activity.onSupportNavigateUp());

        first.root = true;
        assertTrue(activity.onSupportNavigateUp());
        // The screen was asked on both calls, including the one that returned false, so it counts
        // 2.
        assertEquals(2, first.upPresses);
    }
}
