/*
 * A LinearLayout with either a header child followed by a content child, or a content child alone,
 * that shows or hides the content. The first measure pass finds the children, attaches a click
 * listener to the header, records the content's height and applies the current expanded flag.
 * Drawing waits until that pass has run. Afterwards, setExpanded either switches the content's
 * visibility directly or, from API 12, animates the content's scale from its leading edge using
 * its own listeners, and reports each change to an ExpandListener.
 */
package com.zenrirex.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandableLayout extends LinearLayout {

  View contentView;
  boolean expanded = false;
  /**
   * The last positive measured height of the content; set on the first pass with the content
   * forced visible, then refreshed on later passes.
   */
  Integer collapsedHeight;
  private View headerView;
  private boolean measured;
  private View.OnClickListener clickListener;
  private ExpandListener expandableLayoutListener;
  private AnimatorEndListener animatorEndListener;
  private ScaleUpdateListener animatorUpdateListener;

  public ExpandableLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    measured = false;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Skips drawing until the first measure pass has given the content its initial visibility.
    if (measured)
      super.onDraw(canvas);
  }

  private void throwChildCountError() {
    throw new IllegalStateException("ExpandableLayout must have two children, " +
        "the first is the header to expand and collapse. The second is the content");
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The first pass checks the child count, wires the header click and applies the initial state.
    // Later passes only re-measure the content to read its height.
    if (!measured) {
      // Zero children, or three or more, throw.
      if (getChildCount() != 1 && getChildCount() != 2)
        throwChildCountError();

      if (getChildCount() == 2) {
        headerView = getChildAt(0);
        contentView = getChildAt(1);

        // Keeps a listener already set through setHandleClickListener instead of replacing it.
        if (clickListener == null)
          clickListener = new HeaderClickListener(this);

        setHandleClickListener(clickListener);
      } else {
        headerView = null;
        contentView = getChildAt(0);
      }

      // The content is made visible first so that a GONE child still gives a real height; once a
      // height is recorded, this step is skipped.
      if (collapsedHeight == null) {
        contentView.setVisibility(VISIBLE);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        collapsedHeight = contentView.getMeasuredHeight();
      }

      if (expanded) {
        contentView.setVisibility(VISIBLE);
      } else {
        contentView.setVisibility(View.GONE);
      }

      measured = true;
      invalidate();
    } else {
      if (contentView != null) {
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        // A zero height, such as from content that is now GONE, leaves the previous value in
        // place.
        if (contentView.getMeasuredHeight() > 0)
          collapsedHeight = contentView.getMeasuredHeight();
      }
    }
    // The content was measured above with the parent's raw specs to read its height, so the
    // children are measured again with the sizes this layout gives them.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Can be called before the first measure pass; the listener is kept and attached to the header
   * during that pass.
   */
  public void setHandleClickListener(View.OnClickListener listener) {
    this.clickListener = listener;

    if (headerView != null)
      headerView.setOnClickListener(listener);
  }

  @SuppressLint("NewApi")
  public void setExpanded(boolean expanded, boolean animated) {
    // Before the first measure pass only the flag is stored; that pass applies it with no
    // animation and no listener callback.
    this.expanded = expanded;

    if (measured) {
      // On the animated path visibility is not set here; only the scale and pivot change.
      if (animated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
        if (animatorEndListener == null)
          animatorEndListener = new AnimatorEndListener(this);

        if (animatorUpdateListener == null)
          animatorUpdateListener = new ScaleUpdateListener(this);

        if (this.expanded) {
          if (getOrientation() == HORIZONTAL) {
            contentView.setScaleX(0f);
            // A pivot of zero makes the content grow from its left or top edge rather than from
            // its center.
            contentView.setPivotX(0f);
            contentView.animate().scaleX(1f).setListener(animatorEndListener);
          } else {
            contentView.setScaleY(0f);
            contentView.setPivotY(0f);
            // The update listener is attached only from KitKat; below that, only the end listener
            // is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
              contentView.animate()
                  .scaleY(1f)
                  .setListener(animatorEndListener)
                  .setUpdateListener(animatorUpdateListener);
            } else {
              contentView.animate().scaleY(1f).setListener(animatorEndListener);
            }
          }
        } else {
          if (getOrientation() == HORIZONTAL) {
            contentView.setScaleX(1f);
            contentView.setPivotX(0f);
            contentView.animate().scaleX(0f).setListener(animatorEndListener);
          } else {
            contentView.setScaleY(1f);
            contentView.setPivotY(0f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
              contentView.animate()
                  .scaleY(0f)
                  .setListener(animatorEndListener)
                  .setUpdateListener(animatorUpdateListener);
            } else {
              contentView.animate()
                  .scaleY(0f)
                  .setListener(animatorEndListener);
            }
          }
        }
      } else {
        if (this.expanded) {
          contentView.setVisibility(VISIBLE);
        } else {
          contentView.setVisibility(View.GONE);
        }
      }

      // Called at once with the new state, without waiting for any animation to end.
      if (expandableLayoutListener != null)
        expandableLayoutListener.onExpandedChanged(this, expanded);
    }
  }

  public void toggle(boolean animate) {
    // Example: on a collapsed layout this calls setExpanded(true, animate).
    setExpanded(!expanded, animate);
  }

  public ExpandListener getExpandableLayoutListener() {
    return expandableLayoutListener;
  }

  public void setExpandableLayoutListener(ExpandListener expandableLayoutListener) {
    this.expandableLayoutListener = expandableLayoutListener;
  }
}
