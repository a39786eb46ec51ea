package com.zenrirex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

/**
 * A card view that has no card inner padding.
 */
public class NoPaddingCardView extends CardView {

    /**
     * Margins as last adjusted. Passing the same params back is detected, so padding is not
     * subtracted twice.
     */
    private Rect marginRect;

    public NoPaddingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.configureCorners();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.configureCorners();
    }

    private void configureCorners() {
        // Before Lollipop, CardView pads itself for the shadow and, with corner-overlap
        // prevention, for corners.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Set preventCornerOverlap to false for older devices
            this.setPreventCornerOverlap(false);
        }
    }

    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams params) {
        // Inspect params to determine if we need to subtract the padding
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                params instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) params;

             // Each margin loses the card's extra padding, which is padding minus content padding.
             // Example: padding left 12, content padding 2 and left margin 16 give a new margin of
             // 6. The params object is changed in place.
             if (!this.hasSameMargins(marginLayoutParams)) {
                // On older devices, subtract the card padding from the margins
                marginLayoutParams.bottomMargin -= (this.getPaddingBottom() - this.getContentPaddingBottom());
                marginLayoutParams.leftMargin -= (this.getPaddingLeft() - this.getContentPaddingLeft());
                marginLayoutParams.rightMargin -= (this.getPaddingRight() - this.getContentPaddingRight());
                marginLayoutParams.topMargin -= (this.getPaddingTop() - this.getContentPaddingTop());

                // Cache the rect in case the user reads the layout params and then sets later with
                // different margins
                marginRect = new Rect();
                marginRect.bottom = marginLayoutParams.bottomMargin;
                marginRect.left = marginLayoutParams.leftMargin;
                marginRect.right = marginLayoutParams.rightMargin;
                marginRect.top = marginLayoutParams.topMargin;
            }
        }

        super.setLayoutParams(params);
    }

    private boolean hasSameMargins(MarginLayoutParams params) {
        return (this.marginRect != null &&
                this.marginRect.bottom == params.bottomMargin &&
                this.marginRect.left == params.leftMargin &&
                this.marginRect.right == params.rightMargin &&
                this.marginRect.top == params.topMargin);
    }

    @Override
    public void setForeground(Drawable drawable) {
        // Only delegates to the superclass.
        super.setForeground(drawable);
    }
}
