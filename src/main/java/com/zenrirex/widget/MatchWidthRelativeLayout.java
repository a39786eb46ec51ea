/*
 * Forces a square layout by measuring with the width constraint in both directions.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout that matches its height to its width
 */
public class MatchWidthRelativeLayout extends RelativeLayout {
    public MatchWidthRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchWidthRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec stands in for the height spec: an exact width of 300 px yields an exact
        // height of 300 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
