/*
 * Shows or hides a content child according to an expanded flag, optionally under a fade-and-resize
 * transition. Setup waits for the first onMeasure, which picks the header and content children,
 * reads the starting flag and hooks a click listener onto the header. Until then setExpanded only
 * stores the flag and onDraw draws nothing. After setup, each setExpanded call sets the content's
 * visibility and then notifies the listener, and header clicks go through toggle.
 */
package com.zenrirex.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

/**
 * Holds one or two children. With two, the first is the handle that expands
 * and collapses the second.
 */
public class ExpandableLayoutNew extends LinearLayout {
    /**
     * Read on each header click, so a change takes effect on the next click.
     */
    private boolean animateOnHandleClick = true;

    /**
     * False until the first onMeasure has found the children; gates setExpanded, onDraw and the
     * setup itself.
     */
    private boolean initialized;
    private View.OnClickListener handleClickListener;
    private boolean expanded = false;
    private View contentView;
    private View headerView;
    private ExpandableLayoutListener expandableLayoutListener;
    private ViewGroup animationParent; // Set to non-null to run the transition on that view group instead of this one

    public ExpandableLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    public interface ExpandableLayoutListener {
        public void onExpandedChanged(ExpandableLayoutNew layout, boolean expanded);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableLayoutNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        reset();
    }

    private void reset() {
        initialized = false;
    }

    /**
     * Called from onMeasure when the child count is zero or more than two.
     */
    private void throwChildCountError() {
        throw new IllegalStateException(
                "ExpandableLayout must have two children, the first is the header to expand and collapse. The second is the content");
    }

    @SuppressLint("NewApi")
    public void setExpanded(final boolean isExpanded, final boolean animate) {
        this.expanded = isExpanded;
        // Before setup the flag is only stored and the listener is not called; onMeasure applies
        // it later, unless two children make it re-read the flag from the content's visibility.
        if (!initialized)
            return;
        // The delayed transition has to begin before the visibility change below, so it can
        // capture the layout both before and after that change.
        if (animate) {
            TransitionManager.beginDelayedTransition(animationParent != null ?
                    animationParent : this, new ExpandTransition());
        }

        if (expanded) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }

        // Fires on every call, even when the flag did not change.
        if (expandableLayoutListener != null) {
            expandableLayoutListener.onExpandedChanged(this, isExpanded);
        }
    }

    private class HandleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            toggle(animateOnHandleClick);
        }
    }

    public void toggle(boolean animate) {
        setExpanded(!this.expanded, animate);
    }

    public ExpandableLayoutListener getExpandableLayoutListener() {
        return expandableLayoutListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // do not draw until we are initialized
        if (initialized) {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!initialized) {
            if (getChildCount() != 1 && getChildCount() != 2) {
                throwChildCountError();
            }

            if (getChildCount() == 2) {
                headerView = getChildAt(0);
                contentView = getChildAt(1);
                // With two children the starting state comes from the content's own visibility,
                // replacing any flag set earlier through setExpanded.
                expanded = (contentView.getVisibility() == View.VISIBLE);
                // A listener given earlier through setHandleClickListener is kept and only
                // attached now, since the header was unknown before.
                if (handleClickListener == null) {
                    handleClickListener = new HandleClickListener();
                }
                setHandleClickListener(handleClickListener);
            } else {
                headerView = null;
                contentView = getChildAt(0);
            }
            if (expanded) {
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }
            initialized = true;
            // Requests a draw now that onDraw will no longer skip it.
            invalidate();
        }
    }

    public void setHandleClickListener(View.OnClickListener handleClickListener) {
        this.handleClickListener = handleClickListener;
        // Before the first measure headerView is null, so the listener is only stored for
        // onMeasure to attach.
        if (headerView != null)
            headerView.setOnClickListener(handleClickListener);
    }

    private class ExpandTransition extends TransitionSet {
        ExpandTransition() {
            this.init();
        }

        private void init() {
            // Fade out, bounds change and fade in all run at the same time rather than one after
            // another.
            setOrdering(ORDERING_TOGETHER);
            addTransition(new Fade(Fade.OUT)).addTransition(new ChangeBounds()).addTransition(new Fade(Fade.IN));
        }
    }

    public void setAnimateOnHandleClick(boolean animate) {
        this.animateOnHandleClick = animate;
    }

    public void setAnimationParent(ViewGroup animationParent) {
        this.animationParent = animationParent;
    }

    public void setExpandableLayoutListener(ExpandableLayoutListener expandableLayoutListener) {
        this.expandableLayoutListener = expandableLayoutListener;
    }
}
