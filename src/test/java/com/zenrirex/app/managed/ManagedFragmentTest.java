/*
 * Robolectric tests for how ManagedFragment remembers the page it came from. Moving on with
 * transitionTo keeps the earlier page's class name and state so that back and up can return to it,
 * and that record still works after the state has been parcelled into a new activity.
 * setRetainViews decides whether the earlier page gets its old view back. The Page subclass takes
 * its screen name from an "n" argument, saves and restores a "note" string, and keeps the
 * RestoreFlags it was last given. The start and forward helpers navigate through the HostActivity
 * and idle it before returning.
 */
package com.zenrirex.app.managed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class ManagedFragmentTest
{
    /**
     * Smallest ManagedFragment the tests need. It is public and static with a no-argument
     * constructor, so the framework can rebuild it from its class name after a restore.
     */
    public static class Page extends ManagedFragment
    {
        /**
         * Tests set this directly; it comes back from saved state, so a rebuilt page can be
         * compared with the one that was left.
         */
        String note;
        /**
         * Flags from the latest onRestoreState call, read by the view-reuse tests.
         */
        RestoreFlags flags;

        /**
         * Builds a page whose "n" argument gives its screen name; number(2) yields "Page 2".
         */
        static Page number(int n)
        {
            Page page = new Page();
            Bundle args = new Bundle();
            args.putInt("n", n);
            page.setArguments(args);
            return page;
        }

        @NonNull
        @Override
        public String getScreenName()
        {
            // Needs the arguments that number sets.
            return "Page " + getArguments().getInt("n");
        }

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // A bare TextView is enough because the tests only check the view's identity and
            // context.
            return new TextView(inflater.getContext());
        }

        @Override
        protected void onRestoreState(Bundle savedInstanceState, RestoreFlags flags)
        {
            // The flags are kept before the null check, so a fresh start records them too; the
            // first view test expects viewReused false there.
            this.flags = flags;
            // savedInstanceState is null on a first creation, which leaves note unset.
            if (savedInstanceState != null)
                note = savedInstanceState.getString("note");
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState)
        {
            // super runs first so ManagedFragment's own entries are written next to "note".
            super.onSaveInstanceState(outState);
            outState.putString("note", note);
        }
    }

    /**
     * Puts page into the host's container with a null third argument, then idles so the
     * transaction has run before any assertion.
     */
    private static Page start(HostActivity activity, Page page)
    {
        activity.navigate(activity.getContainerId(), page, null);
        HostActivity.idle();
        return page;
    }

    /**
     * Navigates through the page itself, so from becomes the back record of to.
     */
    private static Page forward(Page from, Page to)
    {
        from.transitionTo(to, null);
        HostActivity.idle();
        return to;
    }

    @Test
    public void keepsABackRecordAndBackAndUpReturnToIt()
    {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Page first = start(activity, Page.number(1));
        Page second = forward(first, Page.number(2));

        // The second page names the first page's class as the place back leads.
        assertEquals(Page.class.getName(), second.getBackClassName());
        assertTrue(second.hasBackStack());
        // The earlier page is detached, not removed, while the second is shown.
        assertTrue(first.isDetached());

        // Back returns to the same instance, first, which has no record behind it, and second is
        // dropped.
        activity.onBackPressed();
        HostActivity.idle();
        assertSame(first, activity.getCurrentFragment());
        assertFalse(first.hasBackStack());
        // Accepts either a removal still in progress or one already finished.
        assertTrue(second.isRemoving() || !second.isAdded());

        // Up acts like back: from a third page it returns to first, and with nothing behind first,
        // onSupportNavigateUp returns false.
        forward(first, Page.number(3));
        assertTrue(activity.onSupportNavigateUp());
        HostActivity.idle();
        assertSame(first, activity.getCurrentFragment());
        assertFalse(activity.onSupportNavigateUp());
    }

    @Test
    public void theBackRecordSurvivesSavedStateAndRebuildsItsFragment()
    {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        Page first = start(controller.get(), Page.number(1));
        // Set before moving on, so the saved state of the detached page carries it.
        first.note = "kept";
        forward(first, Page.number(2));

        // As after the process died: the state goes through a Parcel into a new activity.
        Bundle saved = new Bundle();
        // Writing the Bundle to a Parcel and reading it back means only parcelable state survives,
        // not object references.
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The new activity comes back on the second page, which still names Page as its back
        // record.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup(restored).get();
        HostActivity.idle();
        assertEquals("Page 2", activity.getCurrentFragment().getScreenName());
        assertEquals(Page.class.getName(), ((Page) activity.getCurrentFragment()).getBackClassName());

        // Back must build a new Page from the record: a different instance whose arguments and
        // note came through the saved state, and with no back record of its own.
        activity.onBackPressed();
        HostActivity.idle();
        Page rebuilt = (Page) activity.getCurrentFragment();
        assertNotSame(first, rebuilt);
        assertEquals("Page 1", rebuilt.getScreenName());
        assertEquals("kept", rebuilt.note);
        assertNull(rebuilt.getBackClassName());
    }

    @Test
    public void retainedViewsAreReusedInAViewRefTracker()
    {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // View retention is turned on before the page is first started.
        Page first = Page.number(1);
        first.setRetainViews(true);
        start(activity, first);
        View view = first.getView();
        // On the first creation nothing is reused.
        assertFalse(first.flags.viewReused);

        // Going forward and then back hands first the same View object and sets viewReused in both
        // isViewReused and the flags.
        forward(first, Page.number(2));
        activity.onBackPressed();
        HostActivity.idle();

        assertSame(view, first.getView());
        assertTrue(first.isViewReused());
        assertTrue(first.flags.viewReused);
    }

    @Test
    public void aRetainedViewIsBuiltAnewAfterRecreation()
    {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        Page first = Page.number(1);
        first.setRetainViews(true);
        forward(start(controller.get(), first), Page.number(2));

        // After a recreation the page that back rebuilds gets a view whose context is the new
        // activity, and isViewReused is false.
        controller.recreate();
        HostActivity.idle();
        controller.get().onBackPressed();
        HostActivity.idle();

        Page back = (Page) controller.get().getCurrentFragment();
        assertEquals("Page 1", back.getScreenName());
        assertSame(controller.get(), back.getView().getContext());
        assertFalse(back.isViewReused());
    }
}
