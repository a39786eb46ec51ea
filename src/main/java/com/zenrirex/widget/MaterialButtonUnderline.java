/*
 * Draws the button's label underlined by setting the underline flag on its text paint in both
 * constructors.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/**
 * Material button whose text is underlined
 */
public class MaterialButtonUnderline extends MaterialButton {

    public MaterialButtonUnderline(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyUnderline();
    }

    public MaterialButtonUnderline(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyUnderline();
    }

    private void applyUnderline() {
        // The OR keeps every existing paint flag and adds only the underline.
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }


}
