/*
 * Robolectric tests for ActivityModuleActionBarDrawer, which ties a DrawerLayout's drawers to the
 * home button, the back press, the drawer lock modes and the activity title. build lays out a
 * DrawerLayout with content and either start and end drawers or an end drawer alone. It then
 * creates the module with the title "Menu" and a lock rule, brings the activity up and shows a
 * Screen titled "Inbox". The module is built between create and start, so it sees post-create and
 * every later lifecycle call.
 */
package com.zenrirex.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import testing.HostActivity;
import testing.Screen;

@RunWith(RobolectricTestRunner.class)
public class ActivityModuleActionBarDrawerTest
{
    private HostActivity activity;
    private DrawerLayout drawer;
    private Screen screen;
    private ActivityController<HostActivity> controller;

    /**
     * A 200-pixel-wide, full-height child whose gravity makes DrawerLayout treat it as the drawer
     * on that side.
     */
    private static View drawerView(HostActivity activity, int gravity)
    {
        View view = new FrameLayout(activity);
        view.setLayoutParams(new DrawerLayout.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    private void build(boolean endOnly)
    {
        controller = Robolectric.buildActivity(HostActivity.class).create();
        activity = controller.get();
        drawer = new DrawerLayout(activity);
        // The first child, with MATCH_PARENT params in both directions, is the content view.
        drawer.addView(new FrameLayout(activity), new DrawerLayout.LayoutParams(-1, -1));
        if (!endOnly)
            drawer.addView(drawerView(activity, GravityCompat.START));
        drawer.addView(drawerView(activity, GravityCompat.END));
        activity.setContentView(drawer);
        // Manages start and end, and the end drawer may never unlock; or manages the end drawer alone.
        new ActivityModuleActionBarDrawer(activity, drawer, !endOnly, true, false, false, "Menu")
        {
            @Override
            protected boolean isLockAllowed(int gravityValue)
            {
                // With both drawers this returns false for END alone, and the first test then
                // finds END locked closed and START unlocked.
                return endOnly || gravityValue != GravityCompat.END;
            }
        };
        controller.start().postCreate(null).resume().visible();
        screen = new Screen();
        screen.title = "Inbox";
        activity.navigate(activity.getContainerId(), screen, null);
        // Refreshes the menu so the title already reads "Inbox" in the checks that follow.
        activity.refreshMenu();
    }

    @Test
    public void managesLocksBackHomeAndTitleOfItsDrawers()
    {
        build(false);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.END));
        assertEquals("Inbox", activity.getTitle().toString());

        // The home button opens the start drawer; the module's title shows while it is open.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // Settles the activity before the drawer state is checked.
        HostActivity.settle(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Menu", activity.getTitle().toString());

        // Back closes it and goes no further.
        activity.onBackPressed();
        HostActivity.settle(activity);
        assertEquals(0, screen.backPresses);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Inbox", activity.getTitle().toString());
    }

    @Test
    public void backWithNoDrawerOpenPassesOn()
    {
        build(false);
        // With no drawer open, the press reaches the screen once and the drawer stays closed.
        activity.onBackPressed();

        assertEquals(1, screen.backPresses);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Destroying drops the module's pending posts.
        controller.pause().stop().destroy();
    }

    @Test
    public void homeGoesUpWhileTheFragmentHasABackStack()
    {
        build(false);
        Screen second = new Screen();
        // Once the screen has a back stack, home goes up to second instead of opening the drawer.
        screen.transitionTo(second, null);
        activity.refreshMenu();

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));

        assertEquals(1, second.upPresses);
        // isDrawerVisible is checked rather than isDrawerOpen, so a drawer that only started to
        // slide open also fails the test.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void homeOpensAndClosesAnEndDrawerThatIsTheOnlyOne()
    {
        // With only an end drawer, home toggles it: the first press opens it and the second closes
        // it.
        build(true);

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        HostActivity.settle(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        HostActivity.settle(activity);
        assertFalse(drawer.isDrawerVisible(GravityCompat.END));
    }
}
