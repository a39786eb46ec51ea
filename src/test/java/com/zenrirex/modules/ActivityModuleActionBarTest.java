/*
 * Robolectric tests for ActivityModuleActionBar, which copies the shown fragment's title and
 * subtitle into the support action bar, falls back to a default title resource when the fragment
 * gives none, shows home as up only when the fragment has a back stack, and passes the home item
 * to the fragment's up handling.
 */
package com.zenrirex.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import testing.HostActivity;
import testing.Screen;

@RunWith(RobolectricTestRunner.class)
public class ActivityModuleActionBarTest
{
    private static HostActivity start(Screen screen)
    {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // android.R.string.untitled is the fallback title.
        new ActivityModuleActionBar(activity, android.R.string.untitled);
        activity.navigate(activity.getContainerId(), screen, null);
        activity.refreshMenu();
        return activity;
    }

    private static boolean homeAsUp(ActionBar bar)
    {
        // Reads the DISPLAY_HOME_AS_UP bit from the bar's display options.
        return (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void showsTheFragmentsTitleAndSubtitleAndHomeGoesUp()
    {
        Screen screen = new Screen();
        screen.title = "Inbox";
        screen.subtitle = "3 new";
        HostActivity activity = start(screen);
        ActionBar bar = activity.getSupportActionBar();

        assertEquals("Inbox", activity.getTitle().toString());
        assertEquals("3 new", bar.getSubtitle().toString());
        // With no back stack, home is not shown as up, yet pressing it still reaches the screen's
        // up handler once.
        assertEquals(false, homeAsUp(bar));

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(1, screen.upPresses);
    }

    @Test
    public void fallsBackToTheDefaultTitleAndShowsUpWithABackStack()
    {
        Screen first = new Screen();
        first.title = "First";
        HostActivity activity = start(first);

        Screen second = new Screen();
        // second sets no title or subtitle, so the default string shows and the subtitle is null.
        first.transitionTo(second, null);
        activity.refreshMenu();

        assertEquals(activity.getString(android.R.string.untitled), activity.getTitle().toString());
        assertEquals(null, activity.getSupportActionBar().getSubtitle());
        assertTrue(homeAsUp(activity.getSupportActionBar()));
    }
}
