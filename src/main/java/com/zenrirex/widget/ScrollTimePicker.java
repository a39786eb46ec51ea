/*
 * Builds a 12-hour time picker from two ScrollNumberPicker columns (hours 1–12, minutes 0–59) and
 * a pair of selectable AM/PM text views, each column topped by a label row. The constructor only
 * loads default resources and labels. initViews must run before any time is set, and it runs again
 * whenever a layout resource changes, keeping the stored hour, minute and am flag. The time is
 * held in 12-hour fields and converted by setTime and getHour24.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrirex.rblibv2.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public class ScrollTimePicker extends LinearLayout {
	private int spinnerItemLayout, labelLayout, spinnerBg;
	private String hourLabel, minuteLabel;
	private String spacer = INITIAL_SPACER;
	private static final String INITIAL_SPACER = "    ";
	/**
	 * Current time in 12-hour form: hour is 1–12 and am picks the half of the day, as read by
	 * getHour24 and getMinute.
	 */
	boolean am;
	int hour, minute;
	TextView amView, pmView;
	ScrollNumberPicker hourPicker, minutePicker;
	/**
	 * Set at the end of the first initViews. Before then setters only store values; after it they
	 * rebuild or update the views.
	 */
	private boolean initialized;

	private LinearLayout hourContainer, minuteContainer, labelColumn, amPmContainer;
	private TextView hourLabelView, minuteLabelView, spacerView;

	public ScrollTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}

	private void initDefaults() {
		spinnerItemLayout = R.layout.rblib_number_picker_item;
		labelLayout = R.layout.rblib_number_picker_label;
		spinnerBg = R.drawable.rblib_white_blue_button;
		hourLabel = "Hour";
		minuteLabel = "Minute";
	}

	public void initViews() {
		hourPicker = new ScrollNumberPicker(getContext());
		minutePicker = new ScrollNumberPicker(getContext());

		minutePicker.setDecimalFormat(new DecimalFormat("00"));

		// Passes the current value, so the early return is taken and no rebuild recurses from
		// here.
		setLabelLayout(labelLayout);
		hourContainer = new LinearLayout(getContext());
		minuteContainer = new LinearLayout(getContext());
		labelColumn = new LinearLayout(getContext());
		amPmContainer = new LinearLayout(getContext());

		amView = (TextView) LayoutInflater.from(getContext()).inflate(spinnerItemLayout, null);
		pmView = (TextView) LayoutInflater.from(getContext()).inflate(spinnerItemLayout, null);
		amView.setText("AM");
		pmView.setText("PM");

		amPmContainer.setOrientation(HORIZONTAL);

		setOrientation(HORIZONTAL);
		hourContainer.setOrientation(VERTICAL);
		minuteContainer.setOrientation(VERTICAL);
		labelColumn.setOrientation(VERTICAL);

		// Hour and minute columns get weight 2 each and the AM/PM column 3, splitting the width
		// 2/7, 2/7 and 3/7. One params object serves both columns.
		LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.FILL_PARENT, 2f);
		params.setMargins(10, 10, 10, 10);
		hourContainer.setLayoutParams(params);
		minuteContainer.setLayoutParams(params);

		params = new LayoutParams(0, LayoutParams.FILL_PARENT, 3f);
		params.setMargins(10, 10, 10, 10);
		labelColumn.setLayoutParams(params);

		hourPicker.setup(spinnerItemLayout, 1, 12, true);
		minutePicker.setup(spinnerItemLayout, 0, 59, true);

		// Weight 4 under a label of weight 1 gives the pickers and the AM/PM row four fifths of
		// each column's height.
		params = new LayoutParams(LayoutParams.FILL_PARENT, 0, 4f);
		hourPicker.setLayoutParams(params);
		minutePicker.setLayoutParams(params);
		amPmContainer.setLayoutParams(params);

		params = new LayoutParams(0, LayoutParams.FILL_PARENT, 1f);
		amView.setLayoutParams(params);
		pmView.setLayoutParams(params);

		amPmContainer.addView(amView);
		amPmContainer.addView(pmView);

		// The views exist now, so the stored background is applied here.
		setSpinnerBg(spinnerBg);

		Calendar c = Calendar.getInstance();
		// Starts at the current time of day. A rebuild keeps the time already chosen.
		if (initialized) setDisplayedTime(hour, minute, am);
		else setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));

		hourPicker.setOnNumberChangedListener(new HourChangeListener(this));
		minutePicker.setOnNumberChangedListener(new MinuteChangeListener(this));

		amView.setOnClickListener(new AmClickListener(this));
		pmView.setOnClickListener(new PmClickListener(this));

		setLabels(hourLabel, minuteLabel);

		buildLabelViews();

		initialized = true;
	}

	private void buildLabelViews() {
		// Clears the previous columns so a rebuild does not leave a second set beside the new one.
		removeAllViews();
		hourContainer.removeAllViews();
		minuteContainer.removeAllViews();
		labelColumn.removeAllViews();

		hourLabelView = (TextView) LayoutInflater.from(getContext()).inflate(labelLayout, null);
		minuteLabelView = (TextView) LayoutInflater.from(getContext()).inflate(labelLayout, null);
		// The spacer fills the label row of the third column so the AM/PM row lines up with the
		// pickers.
		spacerView = (TextView) LayoutInflater.from(getContext()).inflate(labelLayout, null);

		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, 0, 1f);
		hourLabelView.setLayoutParams(params);
		minuteLabelView.setLayoutParams(params);
		spacerView.setLayoutParams(params);

		hourLabelView.setOnTouchListener(new HourTouchListener(this));
		minuteLabelView.setOnTouchListener(new MinuteTouchListener(this));

		hourLabelView.setText(hourLabel);
		minuteLabelView.setText(minuteLabel);
		spacerView.setText(spacer);

		hourContainer.addView(hourLabelView);
		hourContainer.addView(hourPicker);

		minuteContainer.addView(minuteLabelView);
		minuteContainer.addView(minutePicker);

		labelColumn.addView(spacerView);
		labelColumn.addView(amPmContainer);

		addView(hourContainer);
		addView(minuteContainer);
		addView(labelColumn);
	}

	public void setTime(int hour24, int min) {
		boolean am = false;
		int hour = 12;

		// Example: 0 gives AM hour 12, 9 gives AM hour 9, 12 gives PM hour 12, 13 gives PM hour 1.
		if (hour24 >= 12) hour24 -= 12;
		else am = true;

		if (hour24 >= 1) hour = hour24;

		setDisplayedTime(hour, min, am);
	}

	// 12hr
	public void setDisplayedTime(int hour, int min, boolean am) {
		this.am = am;
		this.hour = hour;
		minute = min;

		// Needs initViews to have run, since amView, pmView and the pickers are created there.
		amView.setSelected(am);
		pmView.setSelected(!am);

		hourPicker.setCurrentNumber(hour);
		minutePicker.setCurrentNumber(min);
	}

	// 24hr
	public int getHour24() {
		int hour = 12;

		// Inverse of setTime: 12 AM maps to 0, 12 PM stays 12 and other PM hours add 12, so 3 PM
		// returns 15.
		if (am) {
			if (this.hour != 12) hour = this.hour;
			else hour = 0;
		}
		else {
			if (this.hour != 12) hour = this.hour + 12;
			else hour = 12;
		}

		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setSpinnerItemLayout(int spinnerItemLayout) {
		if (spinnerItemLayout == this.spinnerItemLayout) return;

		this.spinnerItemLayout = spinnerItemLayout;

		// The pickers and the AM/PM views take the item layout when they are built, so they are
		// built again.
		if (initialized) initViews();
	}

	public void setLabelLayout(int labelLayout) {
		if (labelLayout == this.labelLayout) return;

		this.labelLayout = labelLayout;
		// The label views are inflated from this layout, so a change rebuilds all views.
		if(initialized) initViews();
	}

	public void setSpinnerBg(int spinnerBg) {
		this.spinnerBg = spinnerBg;
		// Before initViews these views are null, so only the value is kept until initViews applies
		// it.
		if(hourPicker != null && minutePicker != null
				&& amView != null && pmView != null) {
			hourPicker.setBackgroundResource(this.spinnerBg);
			minutePicker.setBackgroundResource(this.spinnerBg);
			amView.setBackgroundResource(this.spinnerBg);
			pmView.setBackgroundResource(this.spinnerBg);
		}
	}

	public void setLabels(String hourLabel, String minuteLabel) {
		this.minuteLabel = minuteLabel;
		this.hourLabel = hourLabel;
		// Before initViews the label views don't exist yet; the stored text is applied when they
		// are built.
		if (initialized) {
			hourLabelView.setText(this.hourLabel);
			minuteLabelView.setText(this.minuteLabel);
			spacerView.setText(spacer);
		}
	}
}
