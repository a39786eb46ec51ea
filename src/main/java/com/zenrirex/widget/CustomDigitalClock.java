/*
 * A TextView that creates a Calendar for the default locale when it is constructed and sets a flag
 * when it is detached from its window.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class CustomDigitalClock extends TextView {

  private Calendar calendar;
  private boolean detached = false;

  public CustomDigitalClock(Context context, AttributeSet attrs) {
    super(context, attrs);
    ensureCalendar();
  }

  private void ensureCalendar() {
    if (calendar == null)
      calendar = Calendar.getInstance(Locale.getDefault());
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    detached = true;
  }
}
