package com.zenrirex.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenrirex.rblibv2.R;

import app.util.RbLogger;

/**
 * A {@link DialogPreference} that allows picking an integer value with a {@link NumberPicker}.
 */
public class NumberPickerDialogPreference extends DialogPreference {

    /**
     * {@link NumberPicker} which is shown in the preference dialog.
     */
    private NumberPicker picker;

    /**
     * The smallest allowed value.
     */
    private int minValue;

    /**
     * The largest allowed value.
     */
    private int maxValue;

    /**
     * The currently selected {@link NumberPicker} value.
     */
    private int value;

    /**
     * Flag indicating whether our preferences's summary is set to our current
     * value or not.
     */
    private boolean summaryShown;

    public NumberPickerDialogPreference(Context context, AttributeSet attrs)  {
        super(context, attrs);

        // Get min and max values from XML.
        final TypedArray a = context.getTheme()
            .obtainStyledAttributes(attrs, R.styleable.NumberPickerDialogPreference, 0, 0);
        try {
            // Minimum is applied before maximum. While the maximum is still 0, setMinValue lifts
            // value to the minimum, and setMaxValue then clamps it.
            setMinValue(a.getInteger(R.styleable.NumberPickerDialogPreference_min, 0));
            setMaxValue(a.getInteger(R.styleable.NumberPickerDialogPreference_android_max, 100));
        } finally {
            a.recycle();
        }

        setDialogLayoutResource(R.layout.preference_number_picker_dialog);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    public void setMaxValue(final int maxValue) {
        this.maxValue = maxValue;
        setValue(Math.min(value, maxValue));
    }

    public void setMinValue(final int minValue) {
        this.minValue = minValue;
        setValue(Math.max(value, minValue));
    }

    /**
     * Set the currently configured value.
     *
     * <p>The provided value is clamped to lie within the currently configured range.</p>
     *
     * @param newValue
     *            The new value of the {@link NumberPicker}. This is clamped to be &le;
     *            {@link #maxValue} and &ge; {@link #minValue}.
     */
    public void setValue(final int newValue) {
        // The minimum wins if the range is inverted. With min 1 and max 10, 15 gives 10 and -3
        // gives 1. With min 8 and max 3, any input gives 8.
        final int clampedValue = Math.max(Math.min(newValue, maxValue), minValue);

        // Persisting and notifying happen only on a real change, so setting the current value
        // again writes nothing.
        if (clampedValue != value) {
            value = clampedValue;
            // The value is stored as a String, matching getPersistedString and onGetDefaultValue.
            persistString(Integer.toString(clampedValue));

            notifyChanged();
        }
    }

    @Override
    protected void notifyChanged() {
        super.notifyChanged();

        if (summaryShown) {
            setSummary(Integer.toString(getValue()));
        }
    }

    @Override
    protected void onAttachedToHierarchy(final PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);

        // Show the current value as summary if we already do so or no summary was given.
        if (summaryShown || getSummary() == null) {
            summaryShown = true;
            setSummary(Integer.toString(getValue()));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onBindDialogView(final View view) {
        super.onBindDialogView(view);

        final TextView messageTv = view.findViewById(R.id.text_dialog_message);
        // An empty dialog message hides its view instead of leaving a blank line.
        if (TextUtils.isEmpty(getDialogMessage())) {
            messageTv.setVisibility(View.GONE);
        } else {
            messageTv.setText(getDialogMessage());
        }
        picker = view.findViewById(R.id.number_picker);
        // The range is set before the value so the picker clamps against the new bounds, not stale
        // ones.
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // Clearing focus commits any number still being typed into the picker, so getValue
            // sees it.
            picker.clearFocus();
            final int newValue = picker.getValue();
            // Listeners get a String, the persisted type. If a listener returns false, the picked
            // value is dropped.
            if (callChangeListener(Integer.toString(newValue))) {
                setValue(newValue);
            }
        }
    }

    /**
     * Dialog state which is persisted across re-creations (e.g. on screen rotations).
     */
    private static class SavedState extends Preference.BaseSavedState {

        int savedMinValue;
        int savedMaxValue;
        int savedValue;

        public SavedState(final Parcelable superState) {
            super(superState);
        }

        public SavedState(final Parcel source) {
            super(source);

            // Fields must be read in the same order writeToParcel writes them.
            savedMinValue = source.readInt();
            savedMaxValue = source.readInt();
            savedValue = source.readInt();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(savedMinValue);
            dest.writeInt(savedMaxValue);
            dest.writeInt(savedValue);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Only an exact SavedState is ours. Any other state, including null, goes straight to the
        // superclass.
        if (state == null ||
            !state.getClass().equals(SavedState.class)) {
            // Didn't save our state
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState savedState = (SavedState) state;

        // Restore the min/max/value
        setMinValue(savedState.savedMinValue);
        // The value is restored last, so it is clamped against the restored range.
        setMaxValue(savedState.savedMaxValue);
        setValue(savedState.savedValue);

        // Restore the parent's state
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState myState = new SavedState(superState);
        myState.savedMinValue = getMinValue();
        myState.savedMaxValue = getMaxValue();
        myState.savedValue = getValue();

        return myState;
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        // With nothing persisted and no XML default, the current value is kept.
        if (!restoreValue && defaultValue == null) {
            return;
        }

        // The value is stored as a String; fall back to 0 if it can't be parsed.
        int restoredValue = 0;
        try {
            // Unparseable text is logged and falls back to 0, which is then clamped. With min 5 it
            // becomes 5.
            restoredValue = Integer.valueOf(restoreValue ? getPersistedString("0") : (String) defaultValue);
        } catch (Exception e) {
            RbLogger.reportThrowable(e, true);
        }

        setValue(restoredValue);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getValue() {
        return value;
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        return a.getString(index);
    }

}
