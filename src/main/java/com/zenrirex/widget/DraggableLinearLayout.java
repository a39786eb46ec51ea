package com.zenrirex.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that can be dragged around inside its parent and optionally
 * snapped to the parent's edges when the drag ends.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class DraggableLinearLayout extends LinearLayout {
    /**
     * Resolved lazily from getParent(). Drag bounds and snap positions are measured in this view's
     * coordinates.
     */
    private View parentView;
    private View dragHandle; // View from which a drag may start when dragFromHandleOnly is set
    private DragListener dragListener;
    private SnapListener snapListener;
    private boolean dragFromHandleOnly = false; // Drag only from dragHandle.
    private boolean requireLongClick = false; // Require touch down, then a long click, then the start of drag
    private boolean snapHorizontal = false; // Allow snapping to the vertically centered positions
    private boolean snapVertical = false; // Allow snapping to the top positions


    /**
     * Each bound stays null until its setter is called. A null bound leaves only the parent's
     * edges limiting the drag.
     */
    private Float bottomBound, topBound, leftBound, rightBound;
    /**
     * These are raw screen coordinates. downX/downY mark the touch-down point for the drag
     * threshold test, and lastX/lastY the previous move, used for per-move deltas.
     */
    private float lastX, lastY, downX, downY;
    private int dragThreshold; // Number of pixels movement required to start a drag action
    private boolean longClickTriggered; // Triggered when the requireLongClick is set, and the long click condition happens
    private boolean touchDown;
    /**
     * Copy of the last ACTION_DOWN, replayed to children if the gesture turns out not to be a
     * drag. The old copy is recycled before it is replaced.
     */
    private MotionEvent pendingDownEvent;
    private boolean dragging, interrupted;
    private boolean replayingEvents; // Set when replaying events, so rest of action is ignored

    private Integer lastSnapPosition;

    public interface DragListener {
        void onDrag(View view);
        void onDragStart(View view);
        void onDragEnd(View view);
    }

    public interface SnapListener {
        void onSnapPositionChanged(int snapPosition);
    }

    /**
     * Snap the window to the specified location
     * @param snapPos one of the constants: SNAP_POSITION_BOTTOM_LEFT, SNAP_POSITION_LEFT,
     *                SNAP_POSITION_TOP_LEFT, SNAP_POSITION_TOP_RIGHT, SNAP_POSITION_RIGHT,
     *                SNAP_POSITION_BOTTOM_RIGHT
     * @param animate whether or not to animate the snap
     */
    public void snapToPosition(final int snapPos, final boolean animate) {
        // Before layout, or while the parent is unknown, the sizes needed for the target are not
        // usable. In that case the snap is posted so it runs on a later message.
        if (parentView == null || getHeight() <= 0 ||
                getHeight() <= 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    animateToSnapPosition(snapPos, animate);
                }
            });
        } else {
            animateToSnapPosition(snapPos, animate);
        }
    }

    /**
     * Places this view's top-left at the chosen corner or edge, in parent coordinates. Example: a
     * 1000x2000 parent and a 200x400 view give bottomY 1600, rightX 800 and middleY 1000 - 200 =
     * 800. An unknown position throws, but only after lastSnapPosition is stored.
     */
    private void animateToSnapPosition(int snapPos, boolean animate) {
        lastSnapPosition = snapPos;
        int finalY;
        int finalX;
        if (parentView == null) {
            // With no parent view there is nothing to measure against, so the snap is dropped.
            if (getParent() instanceof View) {
                parentView = (View) getParent();
            } else {
                return;
            }
        }
        int bottomY = parentView.getHeight() - getHeight();
        int rightX = parentView.getWidth() - getWidth();
        int middleY = parentView.getHeight() / 2 - getHeight() / 2;
        // Find final position
        switch (snapPos) {
            case SNAP_POSITION_BOTTOM_LEFT:
                finalY = bottomY;
                finalX = 0;
                break;
            case SNAP_POSITION_LEFT:
                finalY = middleY;
                finalX = 0;
                break;
            case SNAP_POSITION_TOP_LEFT:
                finalY = 0;
                finalX = 0;
                break;
            case SNAP_POSITION_TOP_RIGHT:
                finalY = 0;
                finalX = rightX;
                break;
            case SNAP_POSITION_RIGHT:
                finalY = middleY;
                finalX = rightX;
                break;
            case SNAP_POSITION_BOTTOM_RIGHT:
                finalY = bottomY;
                finalX = rightX;
                break;
            default:
                throw new IllegalArgumentException("snapPos must be one of the constants declared in DraggableLinearLayout");
        }
        // Without animation the move is immediate. Otherwise x and y run through the view's
        // property animator.
        if (!animate) {
            setX(finalX);
            setY(finalY);
        } else {
            // Animate moving to final location
            animate().x(finalX);
            animate().y(finalY);
        }
        invalidate();
        // The listener hears the new position as soon as the move is requested, while an animated
        // move is still running.
        if (snapListener != null)
            snapListener.onSnapPositionChanged(snapPos);
    }

    public void setOnSnapChangedListener(SnapListener snapChangedListener) {
        snapListener = snapChangedListener;
    }

    private void init() {
        // Raw pixels, not scaled for density. A move beyond 50 on either axis counts as a drag.
        dragThreshold = 50;
        // The parent is not known inside the constructor, so the lookup is posted to run later.
        post(new Runnable() {
            @Override
            public void run() {
                if (parentView == null && getParent() instanceof View) {
                    parentView = (View) getParent();
                }
            }
        });
    }

    public DraggableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DraggableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle. Edges are exclusive,
     * and a view that is not shown never matches.
     */
    private boolean isEventOverView(MotionEvent event, View view) {
        if (!view.isShown()) {
            return false;
        }
        int[] viewCoords = new int[2];
        view.getLocationOnScreen(viewCoords);
        int viewX = viewCoords[0];
        int viewY = viewCoords[1];

        float eventX = event.getRawX();
        float eventY = event.getRawY();

        if (eventX > viewX && eventX < viewX + view.getWidth() &&
                eventY > viewY && eventY < viewY + view.getHeight()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In handle-only mode, touches that cannot start a drag go through normal dispatch. These
        // are touches away from the handle, with no drag running and no down of ours pending.
        // Everything else goes to onTouchEvent, except non-down events during a replay, which pass
        // straight to the children.
        if (((!touchDown || ev.getAction() != MotionEvent.ACTION_MOVE) && !dragging && dragFromHandleOnly && !(dragHandle != null && isEventOverView(ev, dragHandle))) ) {
            return super.dispatchTouchEvent(ev);
        }
        // Check if we're replaying events, and if so, just pass them through
        if (replayingEvents && ev.getAction() != MotionEvent.ACTION_DOWN) {
            super.dispatchTouchEvent(ev);
        } else {
            onTouchEvent(ev);
        }
        // Always reports the event as consumed, so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Same handle-only test as dispatchTouchEvent. Children keep events that cannot start a
        // drag.
        if (((!touchDown || ev.getAction() != MotionEvent.ACTION_MOVE) && !dragging && dragFromHandleOnly && !(dragHandle != null && isEventOverView(ev, dragHandle)))) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Require longClick to allow the drag to continue
     *
     * @param longClick
     */
    public void setRequireLongClick(boolean longClick) {
        // Setting this to false leaves any earlier long click listener attached. Its flag is only
        // checked while requireLongClick is true.
        requireLongClick = longClick;
        setLongClickable(longClick);
        // Add a long click listener that sets a flag which will allow dragging to continue
        if (requireLongClick) {
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longClickTriggered = true;
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // First, check if drag from handle is only enabled and we're trying to drag outside of it
        if (((!touchDown || event.getAction() != MotionEvent.ACTION_MOVE) && !dragging && dragFromHandleOnly && !(dragHandle != null && isEventOverView(event, dragHandle)))) {
            return super.onTouchEvent(event);
        }
        if (!touchDown && event.getAction() == MotionEvent.ACTION_DOWN && !dragging && dragFromHandleOnly && !(dragHandle != null && isEventOverView(event, dragHandle))) {
            return super.onTouchEvent(event);
        }
        // Check if we're replaying events, and if so, handle that
        if (replayingEvents) {
            // If a regular touch down, simply pass it to the superclass
            // but we only want to disable if it's not the one we replayed
            // (the second check)
            if (event.getAction() == MotionEvent.ACTION_DOWN &&
                    (pendingDownEvent == null ||
                            !event.equals(pendingDownEvent))) {
                replayingEvents = false;
            } else {
                // Otherwise, keep on consuming events until we get a down
                return false;
            }
        }
        // The parent is needed for every bound below. Anything that is not a View here is
        // rejected.
        if (parentView == null) {
            if (getParent() instanceof View) {
                parentView = (View) getParent();
            } else {
                throw new IllegalStateException("Draggable Linear Layout must have a parent view");
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                interrupted = false;
                longClickTriggered = false;
                // Replays turn long clicks off, so each new touch restores the requested setting.
                setLongClickable(requireLongClick);
                downX = event.getRawX();
                downY = event.getRawY();
                lastX = downX;
                lastY = downY;
                touchDown = true;
                // Save the event until we can tell if a drag is interrupting or not
                // If a drag happens, we'll skip this. If a drag doesn't then we'll
                // dispatch this event up, followed by the event that triggered no drag
                if (pendingDownEvent != null)
                    pendingDownEvent.recycle();
                // A copy is kept because the framework may reuse the original event after
                // dispatch.
                pendingDownEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Check if user is even dragging
                if (!dragging &&
                        (Math.abs(event.getRawX() - downX) > dragThreshold ||
                                Math.abs(event.getRawY() - downY) > dragThreshold)) {
                    // Have we triggered a long click yet? If so, then don't intercept the touch
                    if (!touchDown || (requireLongClick && !longClickTriggered)) {
                        // We're not dragging, so we shouldn't be.
                        // Replay the event, followed by this event so it can get dispatched like normal
                        if (pendingDownEvent != null) {
                            // The flag is set before re-dispatching, so nested calls back into
                            // onTouchEvent return early instead of starting a second drag. Long
                            // click is turned off so the replay cannot trigger it.
                            replayingEvents = true;
                            setLongClickable(false);
                            super.dispatchTouchEvent(pendingDownEvent);
                            super.dispatchTouchEvent(event);
                        }
                    } else {
                        // No long click required or it already happened, start drag immediately
                        if (dragListener != null) {
                            dragListener.onDragStart(this);
                        }
                        dragging = true;
                    }
                }
                // Actually run onTouchEvent for the drag, but wait until we get past the long click check
                if (dragging) {
                    // Find change in position, then change via setX()
                    float deltaX = event.getRawX() - lastX, deltaY =
                            event.getRawY() - lastY;
                    lastY = event.getRawY();
                    lastX = event.getRawX();
                    // Bound newX to x range
                    float newX = Math.min(getX() + deltaX, parentView.getWidth() -
                            getWidth());
                    newX = Math.max(0, rightBound != null ? Math.min(newX, parentView.getWidth() - getWidth() - rightBound) : newX);
                    newX = (leftBound != null) ? Math.max(newX, leftBound) : newX;
                    // Bound newY to y range as well
                    float newY = Math.min(getY() + deltaY, parentView.getHeight() -
                            getHeight());
                    // Unlike rightBound, bottomBound is an absolute maximum Y, not a margin.
                    // topBound is applied last and wins.
                    newY = Math.max(0, bottomBound != null ? Math.min(newY, bottomBound) : newY);
                    newY = (topBound != null) ? Math.max(newY, topBound) : newY;

                    setX(newX);
                    setY(newY);
                    if (dragListener != null) {
                        dragListener.onDrag(this);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent that takes the gesture over ends it like an up, with nothing replayed.
                interrupted = true;
            case MotionEvent.ACTION_UP:
                touchDown = false;
                if (!dragging) {
                    // Replay events, but only if not resulting from an interruption
                    if (!interrupted) {
                        replayingEvents = true;

                        setLongClickable(false);
                        if (pendingDownEvent != null) {
                            super.dispatchTouchEvent(pendingDownEvent);
                        }
                        super.dispatchTouchEvent(event);
                    }
                } else {
                    dragging = false;
                    // End of drag, so see if we need to animate to anything then run
                    // the onDragEnd method as well
                    if (snapHorizontal || snapVertical) {
                        // Example: parent height 2000, view 400 gives bottomY 1600 and middleY
                        // 800. A Y of 300 is 300 from the top, 500 from the middle and 1300 from
                        // the bottom, so the top row wins.
                        int bottomY = parentView.getHeight() - getHeight();
                        int rightX = parentView.getWidth() - getWidth();
                        int middleY = parentView.getHeight() / 2 - getHeight() / 2;
                        // Bound x to screen in case we're halfway off screen
                        int currentAdjustedX = Math.max(0, Math.min((int) getX(), rightX));
                        int currentAdjustedY = Math.max(0, Math.min((int) getY(), bottomY));

                        // Check which row we're closest to: top, middle or bottom
                        boolean northCloser = false, middleCloser = false;
                        // The top row wins only with snapVertical and strictly less distance than
                        // both other rows. middleCloser marks the middle row: it wins with
                        // snapHorizontal when middle beats bottom, or whenever snapVertical is
                        // off. Otherwise the bottom row wins, and ties never go to the top.
                        if (snapVertical && (Math.abs(currentAdjustedY - 0) <
                                Math.abs(currentAdjustedY - bottomY)) &&
                                Math.abs(currentAdjustedY - 0) <
                                        Math.abs(currentAdjustedY - middleY)) {
                            // Top is closer than both bottom and middle
                            northCloser = true;
                        } else if ((snapHorizontal && Math.abs(currentAdjustedY - middleY) <
                                Math.abs(currentAdjustedY - bottomY)) || !snapVertical) {
                            // Middle is closer than bottom, or top snapping is disabled
                            middleCloser = true;
                        }

                        // Currently east-west is closer if left < right
                        boolean westCloser = (Math.abs(currentAdjustedX - 0) <
                                Math.abs(currentAdjustedX - rightX));

                        // Find page to move to
                        int targetPage;
                        if (northCloser && westCloser) {
                            targetPage = SNAP_POSITION_TOP_LEFT;
                        } else if (middleCloser && westCloser) {
                            targetPage = SNAP_POSITION_LEFT;
                        } else if (middleCloser) {
                            targetPage = SNAP_POSITION_RIGHT;
                        } else if (northCloser) {
                            targetPage = SNAP_POSITION_TOP_RIGHT;
                        } else if (westCloser) {
                            targetPage = SNAP_POSITION_BOTTOM_LEFT;
                        } else {
                            targetPage = SNAP_POSITION_BOTTOM_RIGHT;
                        }
                        // The snap is only started here, so onDragEnd below runs before the
                        // animation finishes.
                        snapToPosition(targetPage, true);
                    }
                    if (dragListener != null) {
                        dragListener.onDragEnd(this);
                    }
                }
                break;
        }
        // The base view sees every handled event so its click and long-click detection follows the
        // gesture. The long click listener depends on that.
        parentView.invalidate();
        super.onTouchEvent(event);
        return true;
    }

    public void setLeftBound(float leftBound) {
        this.leftBound = leftBound;
    }

    public void setRightBound(float rightBound) {
        this.rightBound = rightBound;
    }

    public void setBottomBound(float bottomBound) {
        this.bottomBound = bottomBound;
    }

    public void setTopBound(float topBound) {
        this.topBound = topBound;
    }

    public void setOnDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setSnapHorizontal(boolean snapHorizontal) {
        this.snapHorizontal = snapHorizontal;
    }

    public void setSnapVertical(boolean snapVertical) {
        this.snapVertical = snapVertical;
    }

    public void setDragHandle(View dragHandle) {
        this.dragHandle = dragHandle;
    }

    public void setDragFromHandleOnly(boolean dragFromHandleOnly) {
        this.dragFromHandleOnly = dragFromHandleOnly;
    }


    // Various constants used for snapping the window, on the left, right, and corners
    private static final int SNAP_POSITION_TOP_LEFT = 0;
    private static final int SNAP_POSITION_TOP_RIGHT = 1;
    private static final int SNAP_POSITION_BOTTOM_LEFT = 2;
    private static final int SNAP_POSITION_BOTTOM_RIGHT = 3;
    private static final int SNAP_POSITION_LEFT = 4; // Vertically centered on the left
    private static final int SNAP_POSITION_RIGHT = 5; // Vertically centered on the right
}
