/*
 * Hides the soft keyboard when a touch begins anywhere but on the focused text field. The
 * intercept hook only watches ACTION_DOWN and never claims the gesture. With no EditText focused
 * it hides the keyboard at once; with one focused but touched outside its bounds, it waits 100 ms
 * before dropping focus and hiding the keyboard. Pressing the layout itself also hides the
 * keyboard.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A constraint layout that hides the soft keyboard when it is touched outside
 * the focused EditText. Calling setPressed(true) on it also hides the keyboard.
 */
public class HideKeyboardConstraintLayout extends ConstraintLayout {
    public HideKeyboardConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HideKeyboardConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Being focusable in touch mode lets requestFocus in the delayed task land on this layout,
        // and being clickable lets it receive presses so setPressed runs.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        // Posts to the looper of the thread that constructs the view.
        handler = new Handler();
    }

    /**
     * Converts the view's hit rect from parent to screen coordinates and tests the raw point. For
     * a view at left 20, top 40, 200 by 100, shown on screen at (120, 340), the rect (20, 40, 220,
     * 140) is offset by (100, 300) to (120, 340, 320, 440).
     */
    private boolean isTouchInView(float rawX, float rawY, View view) {
        Rect viewRect = new Rect();
        int[] loc = new int[2];
        view.getHitRect(viewRect);
        view.getLocationOnScreen(loc);
        viewRect.offset(loc[0] - view.getLeft(), loc[1] - view.getTop());
        if (viewRect.contains((int) rawX, (int) rawY)) {
            loc[0] = (int) (rawX - loc[0]);
            loc[1] = (int) (rawY - loc[1]);
            return true;
        }
        return false;
    }

    private Handler handler;
    private boolean isEventInView(MotionEvent event, View view) {
        return isTouchInView(event.getRawX(), event.getRawY(), view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touching something else so make sure user isn't still focused on the EditText's view
            View focusedView;
            // Searching from the root finds a focused field anywhere in the window, not just
            // inside this layout.
            if (getRootView() != null) {
                focusedView = getRootView().findFocus();
            } else {
                focusedView = findFocus();
            }
            if (focusedView == null || !(focusedView instanceof EditText)) {
                InputMethodManager keyboard = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null) {
                    keyboard.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            } else if (!isEventInView(event, focusedView)) {
                // The delay lets the touched view take focus first, so tapping another field keeps
                // the keyboard open.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only clear focus if still focusing on EditText
                        View currentlyFocused = findFocus();
                        // Focus is looked up within this layout only: focus outside it reads as
                        // null, and then the layout requests focus for itself after the keyboard
                        // is hidden.
                        if (currentlyFocused == null || currentlyFocused.equals(focusedView) ||
                                !(currentlyFocused instanceof EditText)) {
                            // Remove focus and hide the keyboard
                            InputMethodManager inputMethodManager =(InputMethodManager)focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null)
                                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
                            if (currentlyFocused != null)
                                currentlyFocused.clearFocus();
                            else
                                requestFocus();
                        }
                    }
                }, 100);
            }
        }
        // Never intercepts, so children still receive the whole gesture.
        return false;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }
}
