/*
 * Tests the touch handling of the keyboard-hiding layouts, DraggableLinearLayout and
 * SwipableLayout on a Robolectric activity. Touches are built with event at the current uptime and
 * handed straight to a view's dispatchTouchEvent or onTouchEvent, not routed through the window.
 * checkHidesTheKeyboard runs the same scenario for both keyboard-hiding layouts, with touches
 * inside and then outside a focused EditText. The drag tests put a 200 by 400 layout in a 1000 by
 * 2000 parent, so positions, limits and snap targets have fixed numbers. The swipe test checks how
 * SwipableLayout sizes its middle panel and which panel a released scroll settles on.
 */
package com.zenrirex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;

import testing.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class TouchWidgetsTest
{
    private Activity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private static MotionEvent event(int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and no meta keys are set; x and y serve as both
        // local and raw coordinates.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A touch down at a point of the screen, given to the layout in its own coordinates. */
    private static void touch(ViewGroup layout, float rawX, float rawY)
    {
        int[] at = new int[2];
        layout.getLocationOnScreen(at);
        MotionEvent down = event(MotionEvent.ACTION_DOWN, rawX, rawY);
        // Shifts the screen point into the layout's own coordinates: with the layout at (0, 50) on
        // screen, a point at (50, 150) arrives as (50, 100).
        down.offsetLocation(-at[0], -at[1]);
        layout.dispatchTouchEvent(down);
    }

    /** A touch outside the focused EditText hides the keyboard and takes the focus away, after a delay. */
    private void checkHidesTheKeyboard(ViewGroup layout)
    {
        EditText edit = new EditText(activity);
        // The EditText is 200 wide and 100 tall, so a point 50 in from its corner is inside and a
        // point 300 down is 200 below its bottom edge.
        layout.addView(edit, new ViewGroup.LayoutParams(200, 100));
        activity.setContentView(layout);
        HostActivity.idle();
        int[] at = new int[2];
        edit.getLocationOnScreen(at);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        ShadowInputMethodManager shadowKeyboard = shadowOf(keyboard);
        edit.requestFocus();
        // The shadow keyboard now reports the soft input as visible, which the later assertions
        // check against.
        keyboard.showSoftInput(edit, 0);

        touch(layout, at[0] + 50, at[1] + 50);
        HostActivity.settle(activity);
        assertTrue(shadowKeyboard.isSoftInputVisible());
        // A touch inside the focused EditText leaves both the keyboard and the focus alone.
        assertTrue(edit.isFocused());

        touch(layout, at[0] + 50, at[1] + 300);
        HostActivity.settle(activity);
        assertFalse(shadowKeyboard.isSoftInputVisible());
        assertFalse(edit.isFocused());

        // With no EditText focused, a touch hides the keyboard at once.
        keyboard.showSoftInput(edit, 0);
        touch(layout, at[0] + 50, at[1] + 300);
        assertFalse(shadowKeyboard.isSoftInputVisible());
    }

    @Test
    public void hideKeyboardFrameLayoutHidesTheKeyboardOnATouchOutsideTheEditText()
    {
        checkHidesTheKeyboard(new HideKeyboardFrameLayout(activity, Robolectric.buildAttributeSet().build()));
    }

    @Test
    public void hideKeyboardConstraintLayoutHidesTheKeyboardOnATouchOutsideTheEditText()
    {
        checkHidesTheKeyboard(new HideKeyboardConstraintLayout(activity, Robolectric.buildAttributeSet().build()));
    }

    @Test
    public void draggableLayoutMovesWithinItsBoundsAndSnapsWhenTheDragEnds()
    {
        FrameLayout parent = new FrameLayout(activity);
        DraggableLinearLayout drag = new DraggableLinearLayout(activity, Robolectric.buildAttributeSet().build());
        parent.addView(drag, new FrameLayout.LayoutParams(200, 400));
        activity.setContentView(parent, new ViewGroup.LayoutParams(1000, 2000));
        HostActivity.idle();
        List<String> events = new ArrayList<>();
        drag.setOnDragListener(new DraggableLinearLayout.DragListener()
        {
            public void onDrag(View view) { events.add("drag"); }
            public void onDragStart(View view) { events.add("start"); }
            public void onDragEnd(View view) { events.add("end"); }
        });
        drag.setOnSnapChangedListener(position -> events.add("snap " + position));
        drag.setRightBound(100);
        drag.setSnapHorizontal(true);
        drag.setSnapVertical(true);

        drag.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        drag.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 400, 150));
        // The 300 by 50 move from the down point shifts the layout from (0, 0) to (300, 50).
        assertEquals(300, drag.getX(), 0);
        assertEquals(50, drag.getY(), 0);

        drag.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 1400, -500));
        // The move of 1300 by -600 is limited: x stops at 1000 − 200 − 100 = 700, the parent's
        // width less the layout's width and the right bound of 100, and y stops at the top edge,
        // 0.
        assertEquals(700, drag.getX(), 0);
        assertEquals(0, drag.getY(), 0);

        drag.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1400, -500));
        HostActivity.settle(activity);
        // On release, horizontal snapping takes the layout to 800, the parent's right edge less
        // its own width.
        assertEquals(800, drag.getX(), 0);
        assertEquals(0, drag.getY(), 0);
        // One "start", one "drag" for each move, and the snap is reported before "end".
        assertEquals(List.of("start", "drag", "drag", "snap 1", "end"), events);
    }

    @Test
    public void draggableLayoutEndsACancelledDragAndCanDragFromItsHandleOnly()
    {
        FrameLayout parent = new FrameLayout(activity);
        DraggableLinearLayout drag = new DraggableLinearLayout(activity, Robolectric.buildAttributeSet().build());
        View handle = new View(activity);
        drag.addView(handle, new LinearLayout.LayoutParams(100, 100));
        parent.addView(drag, new FrameLayout.LayoutParams(200, 400));
        activity.setContentView(parent, new ViewGroup.LayoutParams(1000, 2000));
        HostActivity.idle();
        List<String> events = new ArrayList<>();
        drag.setOnDragListener(new DraggableLinearLayout.DragListener()
        {
            public void onDrag(View view) { }
            public void onDragStart(View view) { events.add("start"); }
            public void onDragEnd(View view) { events.add("end"); }
        });

        drag.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 150));
        drag.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 150));
        drag.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, 300, 150));
        // A cancel still ends the drag, so "end" follows "start" even without an up.
        assertEquals(List.of("start", "end"), events);
        // The next gesture needs the threshold again.
        drag.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 150));
        drag.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 320, 150));
        drag.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 320, 150));
        // The 20 pixel move is too short to start a drag, so x keeps the 150 reached by the
        // cancelled gesture's move.
        assertEquals(150, drag.getX(), 0);

        drag.setDragHandle(handle);
        drag.setDragFromHandleOnly(true);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        drag.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 200));
        drag.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, at[0] + 150, at[1] + 200));
        drag.dispatchTouchEvent(event(MotionEvent.ACTION_UP, at[0] + 150, at[1] + 200));
        // The down lands 200 below the top of the 100-tall handle, outside it, so the drag is
        // ignored and x stays at 150.
        assertEquals(150, drag.getX(), 0);

        drag.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 50));
        drag.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, at[0] + 150, at[1] + 50));
        // A down inside the handle lets the 100 pixel move through, taking x from 150 to 250.
        assertEquals(250, drag.getX(), 0);
    }

    @Test
    public void swipableLayoutSizesTheMiddlePanelAndSnapsToTheNearestPanel()
    {
        SwipableLayout swipe = new SwipableLayout(activity, Robolectric.buildAttributeSet().build());
        LinearLayout panels = new LinearLayout(activity);
        View left = new View(activity);
        View middle = new View(activity);
        View right = new View(activity);
        panels.addView(left, new LinearLayout.LayoutParams(100, 300));
        panels.addView(middle, new LinearLayout.LayoutParams(50, 300));
        panels.addView(right, new LinearLayout.LayoutParams(100, 300));
        swipe.addView(panels);
        activity.setContentView(swipe, new ViewGroup.LayoutParams(400, 300));
        HostActivity.settle(activity);
        // The middle panel is stretched from 50 to the layout's 400 width, and the start scroll of
        // 100 (the left panel's width) shows the middle panel.
        assertEquals(400, middle.getWidth());
        assertEquals(100, swipe.getScrollX());

        swipe.scrollTo(170, 0);
        swipe.onTouchEvent(event(MotionEvent.ACTION_UP, 0, 0));
        HostActivity.settle(activity);
        // The content is 100 + 400 + 100 = 600 wide, so the panels start at scroll 0, 100 and 200;
        // 170 lies nearest 200, so the layout settles on the right panel.
        assertEquals(200, swipe.getScrollX());

        swipe.scrollTo(40, 0);
        swipe.onTouchEvent(event(MotionEvent.ACTION_UP, 0, 0));
        HostActivity.settle(activity);
        // 40 lies nearer 0 than 100, so the layout settles on the left panel.
        assertEquals(0, swipe.getScrollX());
    }
}
