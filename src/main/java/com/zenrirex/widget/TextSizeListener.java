package com.zenrirex.widget;

/**
 * Told the text size, in pixels, that AutoShrinkTextView settled on after a refit.
 */
public interface TextSizeListener {
  void onTextSizeResolved(float textSize);
}
