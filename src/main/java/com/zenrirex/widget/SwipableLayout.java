package com.zenrirex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal scroller whose only child must be a LinearLayout holding exactly three panels (left,
 * middle, right). The middle panel is sized to the view's width, and on release the view scrolls
 * to whichever panel is nearest.
 */
public class SwipableLayout extends HorizontalScrollView {

	public interface OnInterceptTouchEventListener {
		void onInterceptTouch(MotionEvent ev);
	}
	
	private View leftPanel;
	private View rightPanel;
	private View middlePanel;

	private boolean atLeftPanel;
	private boolean atRightPanel;
	private boolean atMiddlePanel;

	private boolean snapToRight;
	private boolean snapToLeft;

	private boolean contentVisible;
	private boolean canScrollThrough;
	private OnInterceptTouchEventListener interceptListener; 
	private LinearLayout contentLayout;
	private boolean measured	= false;

	private Handler handler;

	public SwipableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SwipableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private	void snapToNearestPanel() {
		if ((leftPanel == null) || (rightPanel == null) || (middlePanel == null)) {
			return;
		}

		int x = this.getScrollX();
		int leftPos = leftPanel.getLeft();
		// Scroll position that puts the right panel flush with the view's right edge. With a view
		// width of 400 and a right panel at left 700 and width 200, this gives 700 - (400 - 200) =
		// 500.
		int rightPos = rightPanel.getLeft() - (getWidth() - rightPanel.getWidth());
		int middlePos = middlePanel.getLeft();

		int leftDiff = Math.abs(leftPos - x);
		int rightDiff = Math.abs(rightPos - x);	
		int centerDiff = Math.abs(middlePos - x);

		// The comparisons are strict, so a tie in distance falls through to the middle panel.
		if ((leftDiff < rightDiff) && (leftDiff < centerDiff)) {
			// left
			atMiddlePanel = false;
			atLeftPanel = true;
			atRightPanel = false;

			smoothScrollTo(leftPos, getScrollY());

		} else if ((rightDiff < leftDiff) && (rightDiff < centerDiff)) {
			// right
			atMiddlePanel = false;
			atLeftPanel = false;
			atRightPanel = true;

			smoothScrollTo(rightPos, getScrollY());

		} else {
			// center
			atMiddlePanel = true;
			atLeftPanel = false;
			atRightPanel = false;

			smoothScrollTo(middlePos, getScrollY());			
		}
	}

	private void init() {
		handler = new Handler();
		atMiddlePanel = true;
		measured = false;
		
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);		
	}
	
	//	request that our parent (and all its other parents) do 
	//	NOT intercept our touch events
	private	void requestDisallowParent(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}
	
	private	void scheduleSnap()	{
		// Drops any snap still pending so that only the latest release snaps. Posting lets
		// super.onTouchEvent finish handling the up or cancel before the snap runs.
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable() {
			@Override
			public void run() {
			   snapToNearestPanel();
			}
		});
	}
	
	private	void updateSnapState() {		
		// The panels must already have been found by onMeasure. Unlike snapToNearestPanel, this
		// method does not check them for null.
		int x = this.getScrollX();
		int leftPos = leftPanel.getLeft();
		int rightPos = rightPanel.getLeft() - (getWidth() - rightPanel.getWidth());
		int middlePos = middlePanel.getLeft();

		int leftDiff = Math.abs(leftPos - x);
		int rightDiff = Math.abs(rightPos - x);	
		int centerDiff = Math.abs(middlePos - x);
		
		// If the middle panel is nearest or distances tie, both flags stay false and
		// onScrollChanged never clamps.
		snapToRight = false;
		snapToLeft = false;

		if ((leftDiff < rightDiff) && (leftDiff < centerDiff)) {
			snapToLeft	= true;
		} else if ((rightDiff < leftDiff) && (rightDiff < centerDiff)) {
			snapToRight	= true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The panels are not drawn until the post at the end of the first sizing pass sets
		// contentVisible.
		if (contentVisible) {
			super.dispatchDraw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// if the user has asked for a listener, notify that listener
		// of this event and do not consume it
		if (interceptListener != null) {
			interceptListener.onInterceptTouch(ev);
		}
		
		// this is a new swipe, so determine which pane is closest.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A child may consume the down event, so onTouchEvent would not see it. The nearest
			// panel is recorded here as well.
			updateSnapState();
		}
		
		final boolean	willIntercept	= super.onInterceptTouchEvent(ev);

		if (willIntercept) {
			//	if we are intercepting this event, request parents disallow
			//	interception as well
			requestDisallowParent(true);
		}

		return willIntercept;
	}

	private void throwBadLayout() {
		throw new IllegalStateException("SwipableViewHolder must have one horizontal linear layout child, with three children");
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A changed layout makes the next measure re-check the children and resize the middle
		// panel.
		if (changed) {
			measured = false;
		}
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (!measured) {
			if (getChildCount() != 1) throwBadLayout();

			if (!(getChildAt(0) instanceof LinearLayout)) throwBadLayout();

			contentLayout = (LinearLayout)getChildAt(0);

			if (contentLayout.getChildCount() != 3) throwBadLayout();

			leftPanel = contentLayout.getChildAt(0);
			middlePanel = contentLayout.getChildAt(1);
			rightPanel = contentLayout.getChildAt(2);

			int viewWidth = getMeasuredWidth();
			int viewHeight = getMeasuredHeight();
			int middlePanelHeight = middlePanel.getMeasuredHeight();

			// Before a real width exists, measured stays false, so the sizing is retried on a
			// later pass.
			if (viewWidth <= 0) return;

			// This replaces the middle panel's layout params: width becomes the view width, and
			// height is kept from its last measure.
			middlePanel.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, middlePanelHeight));
			// This is set before measure() below, which calls back into onMeasure. With the flag
			// set, that nested call skips this block instead of recursing.
			measured = true;
			requestLayout();
			invalidate();

			widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);

			measure(widthMeasureSpec, heightMeasureSpec);

			// getLeft() may still come from the previous layout here. The posted run below scrolls
			// again after the requested layout.
			scrollTo(middlePanel.getLeft(), getScrollY());

			atMiddlePanel = true;
			atLeftPanel = false;
			atRightPanel = false;

			// Now it is safe to make view visible without it snapping to the left around the 
			// leftPanel
			post(new Runnable() {	
				@Override
				public void run() {
					scrollTo(middlePanel.getLeft(), getScrollY());
					contentVisible = true;
					invalidate();
				}
			});
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		
		int middlePanelX = middlePanel.getLeft();
		boolean	stopScrollAtMiddle	= false;
		//	unless scrolling through is allowed, a swipe that started at a side panel
		//	stops once it reaches the middle panel
		if (!canScrollThrough) {
			// A swipe that began nearest the left panel is clamped once it reaches the middle. A
			// swipe from the right is clamped the same way.
			if (snapToLeft) {
				stopScrollAtMiddle = (l >= middlePanelX);
			} else if (snapToRight) {
				stopScrollAtMiddle = (l <= middlePanelX);
			}
		}

		if (stopScrollAtMiddle) {
			// This re-enters onScrollChanged with l equal to middlePanelX. scrollTo to the same
			// position changes nothing, so the recursion ends there.
			scrollTo(middlePanelX, 0);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Any size change forces the middle panel to be resized to the new width on the next
		// measure.
		measured = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {		
		switch (ev.getActionMasked()) {
		// this is a new swipe, so determine which pane is closest.
		case MotionEvent.ACTION_DOWN : {
			updateSnapState();
			} break;
		
		case MotionEvent.ACTION_UP : 
		case MotionEvent.ACTION_CANCEL : {
			scheduleSnap();
			} break;			
		}
				
		boolean	willConsume	= super.onTouchEvent(ev);
		if (willConsume) {
			//	if we are intercepting this event, request parents disallow
			//	interception as well
			requestDisallowParent(true);
		}
		return willConsume;
	}

	/**
	 * When true, a swipe starting at one side panel may pass the middle and reach the other side.
	 */
	public	void setCanScrollThrough(boolean	canScrollThrough) {
		this.canScrollThrough	= canScrollThrough;
	}
	
	/**
	 * 	Set a listener for touch intercept events. If set the instance provided will be notified
	 * 	of touch events.
	 * @param listener		The listener to receive touch events.
	 */
	public void	setOnInterceptTouchEventListener(OnInterceptTouchEventListener listener) {
		interceptListener = listener;
	}
}
