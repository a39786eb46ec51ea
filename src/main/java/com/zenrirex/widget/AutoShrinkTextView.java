/*
 * Shrinks its text to fit the view's inner box within a line limit. It starts from the size the
 * view first had and steps the pixel size down by one until the text wraps to no more than
 * maxLines and those lines fit the height, never going below minTextSize. Fitting reruns when the
 * text changes or the view is resized while refitting is enabled; with refitting disabled, those
 * callbacks behave as in a plain TextView. A listener, when set, is told each size that is chosen.
 */
package com.zenrirex.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoShrinkTextView extends TextView {

  /**
   * Read from the view on the first refit and reused as the starting size for every later fit, so
   * each fit starts from the original size, not from the last shrunk one.
   */
  private Float initialTextSize;
  private int maxLines;
  private Float maxTextSize;
  private float minTextSize;
  private TextSizeListener resolvedListener;

  private TextPaint textPaint;
  private boolean refitEnabled;
  private boolean allCaps;

  @SuppressWarnings("UnusedDeclaration")
  public AutoShrinkTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initDefaults();

    // Read straight from the attribute set in the android namespace, defaulting to one line; while
    // refitting is on, setMaxLines only stores this value as the fitting limit.
    int maxLines = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
        "maxLines", 1);
    setMaxLines(maxLines);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      boolean textAllCaps = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android",
          "textAllCaps", false);
      setAllCaps(textAllCaps);
    }
  }

  @SuppressWarnings("UnusedDeclaration")
  public AutoShrinkTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initDefaults();

    int maxLines = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
        "maxLines", 1);
    setMaxLines(maxLines);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      boolean textAllCaps = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android",
          "textAllCaps", false);
      setAllCaps(textAllCaps);
    }

  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  @Override
  public void setAllCaps(boolean allCaps) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      super.setAllCaps(allCaps);
      this.allCaps = allCaps;
    }
  }

  private void initDefaults() {
    // initialise variables
    refitEnabled = true;
    maxTextSize = null;
    minTextSize = 5f;
    maxLines = 1;
    textPaint = new TextPaint();

    //neutralise any occasional padding or spacing used in text rendering
    setIncludeFontPadding(false);
    setLineSpacing(0f, 1f);
  }

  @Override
  public void setMaxLines(int maxlines) {
    // With refitting on, the limit is used only by refit, and the TextView's own line limit is not
    // changed.
    if (!refitEnabled) {
      super.setMaxLines(maxlines);
    } else {
      this.maxLines = maxlines;
    }
  }

  private void refit(String text, int viewWidth, int viewHeight) {
    // Before layout the width or height is zero, so nothing is fitted; onSizeChanged fits again
    // once a real size arrives.
    if (viewWidth <= 0 || viewHeight <= 0)
      return;

    // Measured in upper case so the fit matches what setAllCaps displays.
    if (allCaps)
      text = text.toUpperCase();

    int targetWidth = viewWidth - this.getPaddingLeft() - this.getPaddingRight();
    int targetHeight = viewHeight - this.getPaddingTop() - this.getPaddingBottom();

    if (initialTextSize == null)
      initialTextSize = this.getTextSize();

    float textSize = initialTextSize;

    //noinspection SuspiciousNameCombination
    textPaint.set(this.getPaint());
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(this.getTypeface());

    // shrink while the text needs more than maxLines or more than the available height
    while (countLines(text, textPaint, textSize, targetWidth) > maxLines
        || countLines(text, textPaint, textSize, targetWidth) * (measureLineHeight(text)) > targetHeight) {
      // Example: starting at 40px with minTextSize 5, a text that still needs too many lines at
      // 6px steps down to 5, is clamped to 5, and the loop stops.
      textSize -= 1;  //reduce textsize until it fits
      if (maxTextSize != null && textSize > maxTextSize) {
        textSize = maxTextSize;
        break;
      } else if (textSize <= minTextSize) {
        textSize = minTextSize;
        break;
      }
      textPaint.setTextSize(textSize);
    }

    textSize = Math.max(textSize, minTextSize);

    if (null != resolvedListener) resolvedListener.onTextSizeResolved(textSize);

    applyTextSize(textSize);
  }

  public void setRefitEnabled(boolean refitEnabled) {
    this.refitEnabled = refitEnabled;
  }

  private static int countLines(String text, TextPaint textPaint, float textSize, float targetWidth) {
    StaticLayout layout = new StaticLayout(
        text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1f,
        0.0f, true);
    return layout.getLineCount();
  }

  private float measureLineHeight(String text) {
    Paint.FontMetrics fm = textPaint.getFontMetrics();
    float lineHeight = (fm.descent - fm.ascent) + fm.leading;
    // Rounded up to whole pixels, so the line count times this value can slightly exceed the
    // height the text really needs.
    return (int) Math.ceil(lineHeight);
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    // always store the text as spannable
    super.setText(text, BufferType.SPANNABLE);
  }

  @Override
  protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
    // Uses the current view size, which is zero before the first layout pass.
    if (refitEnabled)
      refit(text.toString(), this.getWidth(), this.getHeight());
    else
      super.onTextChanged(text, start, before, after);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (refitEnabled) {
      // Refits only when a dimension actually differs from the previous one.
      if (w != oldw || h != oldh)
        refit(this.getText().toString(), w, h);
    } else
      super.onSizeChanged(w, h, oldw, oldh);
  }

  private void applyTextSize(float textSize) {
    // Pixel units, the same units getTextSize reported when refit took the starting size.
    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
  }

  public float getMinTextSize() {
    return minTextSize;
  }

  public void setMinTextSize(float minTextSize) {
    this.minTextSize = minTextSize;
  }

  public Float getMaxTextSize() {
    return maxTextSize;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setMaxTextSize(Float maxTextSize) {
    this.maxTextSize = maxTextSize;
  }

  public void setOnTextSizeResolvedListener(TextSizeListener listener) {
    this.resolvedListener = listener;
  }
}
