/*
 * A date picker made of three ScrollNumberPicker columns for month, day and year, each with a text
 * label, arranged in the order the device's date format gives. buildLayout must be called before
 * use: it creates the pickers and columns, fills them from a new Calendar set to the current date,
 * and loads that date. setDate loads a Calendar into the pickers with their change listeners
 * detached, then attaches new listeners. The getters read back from that Calendar. The setters for
 * layouts, label position and label text change the views only after building has finished; before
 * that, they only store their values.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrirex.rblibv2.R;

import java.util.Calendar;

public class ScrollDatePicker extends LinearLayout {

  /**
   * The Calendar given to setDate is stored as is, so the getters read that same object.
   */
  Calendar calendar;

  ScrollNumberPicker monthPicker;
  ScrollNumberPicker dayPicker;
  ScrollNumberPicker yearPicker;

  private LinearLayout dayColumn;
  private LinearLayout monthColumn;
  private LinearLayout yearColumn;

  private TextView dayView;
  private TextView monthView;
  private TextView yearView;

  /**
   * Set at the end of buildLayout; the setters check it so that before building they only store
   * values.
   */
  private boolean initialized;

  private int labelLayout;
  private String dayLabel;
  private String monthLabel;
  private String yearLabel;
  private boolean labelsAbove;
  private int spinnerBackground;
  private int spinnerItemLayout;

  public ScrollDatePicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    initResources();
  }

  private void initResources() {
    spinnerItemLayout = R.layout.rblib_number_picker_item;
    labelLayout = R.layout.rblib_number_picker_label;
    labelsAbove = true;
    spinnerBackground = R.drawable.rblib_white_blue_button;

    monthLabel = "Month";
    dayLabel = "Day";
    yearLabel = "Year";
  }

  /**
   * Calling this again replaces every picker and column and resets the date to today, because it
   * makes a new Calendar.
   */
  public void buildLayout() {
    monthPicker = new ScrollNumberPicker(getContext());
    dayPicker = new ScrollNumberPicker(getContext());
    yearPicker = new ScrollNumberPicker(getContext());

    monthColumn = new LinearLayout(getContext());
    dayColumn = new LinearLayout(getContext());
    yearColumn = new LinearLayout(getContext());

    calendar = Calendar.getInstance();
    // horizontal linear layout
    setOrientation(HORIZONTAL);

    // set rows and columns to be vertical
    monthColumn.setOrientation(VERTICAL);
    dayColumn.setOrientation(VERTICAL);
    yearColumn.setOrientation(VERTICAL);

    // add labels and number pickers to their columns
    LinearLayout.LayoutParams monthParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 2);
    int margin = 10;
    monthParams.setMargins(margin, margin, margin, margin);
    monthColumn.setLayoutParams(monthParams);
    dayColumn.setLayoutParams(monthParams);
    LinearLayout.LayoutParams yearParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 3);
    yearParams.setMargins(margin, margin, margin, margin);
    yearColumn.setLayoutParams(yearParams);

    // initialize numberpickers
    monthPicker.initialize(spinnerItemLayout, calendar.getActualMinimum(Calendar.MONTH) + 1,
        calendar.getActualMaximum(Calendar.MONTH) + 1, true);
    // The day range comes from the current month, for example 1 to 30 in a 30-day month; setDate
    // sets it again for the chosen month.
    dayPicker.initialize(spinnerItemLayout, calendar.getActualMinimum(Calendar.DAY_OF_MONTH),
        calendar.getActualMaximum(Calendar.DAY_OF_MONTH), true);
    // The same year range that setDate enforces.
    yearPicker.initialize(spinnerItemLayout, 1900, 2100, true);

    setLabelLayout(labelLayout);

    // Inside each vertical column the picker has weight 4 against the label's 1, so it takes four
    // fifths of the height.
    LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 4);
    monthPicker.setLayoutParams(columnParams);
    dayPicker.setLayoutParams(columnParams);
    yearPicker.setLayoutParams(columnParams);

    setSpinnerBg(spinnerBackground);

    // initialize to current date
    setDate(calendar);
    setLabelsAbove(labelsAbove);

    setLabels(yearLabel, monthLabel, dayLabel);

    // Labels are built here directly, because initialized is still false and the setters above
    // only stored their values.
    rebuildLabels();

    initialized = true;
  }

  private void rebuildLabels() {
    // Detaches the columns from this layout and the children from each column, so they can be
    // added again in the new order without any child still having a parent.
    removeAllViews();
    monthColumn.removeAllViews();
    dayColumn.removeAllViews();
    yearColumn.removeAllViews();

    // Populate the views
    monthView = (TextView) LayoutInflater.from(getContext()).inflate(labelLayout, null);
    dayView = (TextView) LayoutInflater.from(getContext()).inflate(labelLayout, null);
    yearView = (TextView) LayoutInflater.from(getContext()).inflate(labelLayout, null);

    LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
    monthView.setLayoutParams(viewParams);
    dayView.setLayoutParams(viewParams);
    yearView.setLayoutParams(viewParams);

    monthView.setText(monthLabel);
    dayView.setText(dayLabel);
    yearView.setText(yearLabel);

    monthView.setOnTouchListener(new MonthTouchListener(this));
    dayView.setOnTouchListener(new DayTouchListener(this));
    yearView.setOnTouchListener(new YearTouchListener(this));

    if (labelsAbove) {
      monthColumn.addView(monthView);
      monthColumn.addView(monthPicker);
      dayColumn.addView(dayView);
      dayColumn.addView(dayPicker);
      yearColumn.addView(yearView);
      yearColumn.addView(yearPicker);
    } else {
      monthColumn.addView(monthPicker);
      monthColumn.addView(monthView);
      dayColumn.addView(dayPicker);
      dayColumn.addView(dayView);
      yearColumn.addView(yearPicker);
      yearColumn.addView(yearView);
    }

    // Arrange pickers by user choice
    char[] dateOrder;
    // The layout preview has no device date order, so a fixed month-day-year order is used.
    if (isInEditMode()) {
      dateOrder = new char[]{'M', 'd', 'y'};
    } else {
      try {
        dateOrder = DateFormat.getDateFormatOrder(getContext());
      } catch (Exception e) {
        dateOrder = new char[]{'M', 'd', 'y'};
      }
    }

    for (char c : dateOrder) {
      switch (c) {
        case 'M':
          addView(monthColumn);
          break;
        case 'd':
          addView(dayColumn);
          break;
        case 'y':
          addView(yearColumn);
          break;
        default:
          // Any character other than M, d or y in the order throws.
          throw new IllegalArgumentException();
      }
    }

  }

  public void setDate(Calendar currentDate) {
    // check date range
    if (currentDate.get(Calendar.YEAR) < 1900 || currentDate.get(Calendar.YEAR) > 2100) {
      throw new IllegalArgumentException("Year range is 1900-2100");
    }

    // set current date to date and register a new listener for changes
    calendar = currentDate;

    // disable listeners until we're done...
    monthPicker.setOnNumberChangedListener(null);
    dayPicker.setOnNumberChangedListener(null);
    yearPicker.setOnNumberChangedListener(null);
    // set viable date range for month spinner based on date
    monthPicker.setMaxNumber(calendar.getActualMaximum(Calendar.MONTH) + 1);
    monthPicker.setMinNumber(calendar.getActualMinimum(Calendar.MONTH) + 1);
    monthPicker.setCurrentNumber(calendar.get(Calendar.MONTH) + 1);

    dayPicker.setMaxNumber(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    dayPicker.setMinNumber(calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
    dayPicker.setCurrentNumber(calendar.get(Calendar.DAY_OF_MONTH));

    // The year limits stay as buildLayout set them.
    yearPicker.setCurrentNumber(calendar.get(Calendar.YEAR));
    // register listeners
    monthPicker.setOnNumberChangedListener(new MonthChangeListener(this));
    dayPicker.setOnNumberChangedListener(new DayChangeListener(this));
    yearPicker.setOnNumberChangedListener(new YearChangeListener(this));
  }

  /**
   * Zero-based, as Calendar stores it, unlike the one-based value the month picker shows.
   */
  public int getMonth() {
    return calendar.get(Calendar.MONTH);
  }

  public int getDay() {
    return calendar.get(Calendar.DAY_OF_MONTH);
  }

  public int getYear() {
    return calendar.get(Calendar.YEAR);
  }

  public void setSpinnerItemLayout(int resId) {
    if (resId != spinnerItemLayout) {
      spinnerItemLayout = resId;
      // The pickers take the item layout when they are built, so they are built again with the
      // chosen date.
      if (initialized) {
        Calendar date = calendar;
        buildLayout();
        setDate(date);
      }
    }
  }

  public void setLabelLayout(int labelLayout) {
    if (labelLayout != this.labelLayout) {
      this.labelLayout = labelLayout;
      if (initialized)
        rebuildLabels();
    }
  }

  /**
   * Changing the label side after building runs buildLayout again, which resets the date to today.
   */
  public void setLabelsAbove(boolean labelsAbove) {
    if (this.labelsAbove != labelsAbove) {
      this.labelsAbove = labelsAbove;
      if (initialized)
        buildLayout();
    }
  }

  public void setSpinnerBg(int spinnerBg) {
    spinnerBackground = spinnerBg;
    // Before buildLayout the pickers do not exist, so only the resource id is kept, and
    // buildLayout applies it later.
    if (null != monthPicker && null != dayPicker && null != yearPicker) {
      monthPicker.setBackgroundResource(spinnerBackground);
      dayPicker.setBackgroundResource(spinnerBackground);
      yearPicker.setBackgroundResource(spinnerBackground);
    }
  }

  public void setLabels(String year, String month, String day) {
    yearLabel = year;
    monthLabel = month;
    dayLabel = day;

    // Before building, only the texts are stored; rebuildLabels reads them when it inflates the
    // labels.
    if (initialized) {
      monthView.setText(monthLabel);
      dayView.setText(dayLabel);
      yearView.setText(yearLabel);
    }
  }
}
