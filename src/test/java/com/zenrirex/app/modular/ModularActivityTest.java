/*
 * Robolectric tests for how ModularActivity passes events to the ActivityModule objects built
 * against it. The events are back presses, the options menu and item selections, post-create,
 * saved state, configuration changes and destruction. RecordingModule appends a string for each
 * call and returns its consume flag from the back and item hooks, so a test can see which modules
 * were asked and in what order. In these tests a module is attached just by constructing it with
 * the activity.
 */
package com.zenrirex.app.modular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import testing.HostActivity;
import testing.Screen;

@RunWith(RobolectricTestRunner.class)
public class ModularActivityTest
{
    /**
     * Records each hook as a string in calls; consume is the value the back and item hooks return.
     */
    static class RecordingModule extends ActivityModule
    {
        final List<String> calls = new ArrayList<>();
        boolean consume;

        RecordingModule(ModularActivity activity)
        {
            super(activity);
        }

        @Override
        public boolean onModuleBackPressed()
        {
            calls.add("back");
            return consume;
        }

        @Override
        public boolean onModuleOptionsItemSelected(MenuItem item)
        {
            calls.add("item " + item.getItemId());
            return consume;
        }

        @Override
        public void onModuleCreateOptionsMenu(Menu menu)
        {
            calls.add("menu");
        }

        @Override
        public void onModulePostCreate(Bundle savedInstanceState)
        {
            // Records whether a saved state was passed; a first start gives "postCreate false".
            calls.add("postCreate " + (savedInstanceState != null));
        }

        @Override
        public void onModuleSaveInstanceState(Bundle outState)
        {
            calls.add("save");
        }

        @Override
        public void onModuleConfigurationChanged(Configuration newConfig)
        {
            calls.add("config");
        }

        /**
         * This is the lifecycle observer's onDestroy rather than a module hook, so destroy arrives
         * through the activity's lifecycle.
         */
        @Override
        public void onDestroy(@NonNull LifecycleOwner owner)
        {
            calls.add("destroy");
        }
    }

    @Test
    public void backReachesAConsumingModuleBeforeTheFragment()
    {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Screen screen = new Screen();
        // The screen would also take the back press, so the test can tell whether back got past
        // the modules.
        screen.consumeBack = true;
        activity.navigate(activity.getContainerId(), screen, null);
        HostActivity.idle();
        RecordingModule first = new RecordingModule(activity);
        RecordingModule second = new RecordingModule(activity);
        // Only the first module consumes, so the first back press stops there: first is asked
        // once, second is not, and the screen sees no press.
        first.consume = true;

        activity.onBackPressed();
        assertEquals(1, first.calls.size());
        assertTrue(second.calls.isEmpty());
        assertEquals(0, screen.backPresses);

        // With neither module consuming, back goes on through second to the screen, and because
        // the screen consumes it the activity does not finish.
        first.consume = false;
        activity.onBackPressed();
        assertEquals("back", second.calls.get(0));
        assertEquals(1, screen.backPresses);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithNoTakerFinishesTheActivity()
    {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // This module does not consume and no screen is shown, so back falls through to the
        // default and finishes the activity.
        new RecordingModule(activity);

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuAndItemsReachTheModules()
    {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        RecordingModule module = new RecordingModule(activity);

        // Invalidating and then idling rebuilds the menu, so onModuleCreateOptionsMenu runs.
        activity.invalidateOptionsMenu();
        HostActivity.idle();
        assertTrue(module.calls.contains("menu"));

        module.consume = true;
        // The module consumes item 7, so the activity reports it as handled.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(7)));
        assertTrue(module.calls.contains("item 7"));
    }

    @Test
    public void stateConfigurationAndLifecycleReachTheModules()
    {
        // Only create() runs here, so the module exists before start and post-create and sees
        // every later call.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).create();
        RecordingModule module = new RecordingModule(controller.get());
        assertSame(controller.get(), module.getContext());

        controller.start().postCreate(null).resume().visible();
        controller.saveInstanceState(new Bundle());
        controller.get().onConfigurationChanged(new Configuration());
        controller.pause().stop().destroy();

        // The menu call may or may not happen during this sequence, so it is dropped before the
        // exact order is compared.
        module.calls.remove("menu");
        assertEquals(List.of("postCreate false", "save", "config", "destroy"), module.calls);
    }
}
