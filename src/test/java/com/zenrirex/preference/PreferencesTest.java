/*
 * Tests NumberPickerDialogPreference and SummaryListPreference on a Robolectric activity. attach
 * places each preference on a screen of a PreferenceManager so it reads and persists values in the
 * default shared preferences; stored reads the picker's persisted text back. picker builds a
 * preference with minimum 5, maximum 20 and key "count". open shows its dialog as a click would,
 * and the tests then press the positive button and call HostActivity.idle() before checking the
 * value. Further tests cover clamping, a listener's veto, saving and restoring state, and parsing
 * of stored text.
 */
package com.zenrirex.preference;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.NumberPicker;

import com.zenrirex.rblibv2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import testing.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
    private Activity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** Puts the preference on a screen, as a preference screen of an app does. */
    private void attach(Preference preference)
    {
        // PreferenceManager's Context constructor is not public, so it is called through
        // reflection.
        PreferenceManager manager = ReflectionHelpers.callConstructor(PreferenceManager.class,
                ReflectionHelpers.ClassParameter.from(Context.class, activity));
        // Once on a screen, the preference has a manager and a key, so it can read its stored
        // value and persist new ones.
        manager.createPreferenceScreen(activity).addPreference(preference);
    }

    private NumberPickerDialogPreference picker()
    {
        NumberPickerDialogPreference preference = new NumberPickerDialogPreference(activity,
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.min, "5")
                        .addAttribute(android.R.attr.max, "20")
                        .addAttribute(android.R.attr.key, "count")
                        .build());
        attach(preference);
        return preference;
    }

    /** Opens the dialog as a click on the preference does. */
    private static AlertDialog open(NumberPickerDialogPreference preference)
    {
        ReflectionHelpers.callInstanceMethod(preference, "onClick");
        return (AlertDialog) preference.getDialog();
    }

    private String stored()
    {
        // The picker persists its value as text; null means nothing has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("count", null);
    }

    @Test
    public void numberPickerClampsPersistsAsTextAndReadsThePickerOnOk()
    {
        NumberPickerDialogPreference preference = picker();
        assertEquals(5, preference.getMinValue());
        assertEquals(20, preference.getMaxValue());
        // With nothing stored, the value starts at the minimum, and the summary shows it as text.
        assertEquals("5", preference.getSummary());

        // 25 is above the maximum, so it is clamped to 20, and "20" is what gets persisted; -3
        // below the minimum becomes 5.
        preference.setValue(25);
        assertEquals(20, preference.getValue());
        assertEquals("20", stored());
        preference.setValue(-3);
        assertEquals(5, preference.getValue());
        assertEquals("5", preference.getSummary());

        AlertDialog dialog = open(preference);
        NumberPicker numberPicker = dialog.findViewById(R.id.number_picker);
        // The dialog's picker takes its range from the preference.
        assertEquals(20, numberPicker.getMaxValue());
        numberPicker.setValue(12);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostActivity.idle();

        assertEquals(12, preference.getValue());
        assertEquals("12", stored());
    }

    @Test
    public void aListenersVetoKeepsTheValue()
    {
        NumberPickerDialogPreference preference = picker();
        List<Object> offered = new ArrayList<>();
        // add returns true, so the lambda always returns false, which records the offered value
        // and refuses it.
        preference.setOnPreferenceChangeListener((pref, newValue) -> offered.add(newValue) && false);

        AlertDialog dialog = open(preference);
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostActivity.idle();

        // The change is offered as the text "9", and the refusal leaves the value at 5.
        assertEquals(List.of("9"), offered);
        assertEquals(5, preference.getValue());
    }

    @Test
    public void numberPickerStateIsSavedAndRestored()
    {
        NumberPickerDialogPreference preference = picker();
        preference.setMaxValue(50);
        preference.setValue(40);
        // onSaveInstanceState is protected, hence the reflective call; the state carries the
        // maximum 50 and the value 40.
        Parcelable state = ReflectionHelpers.callInstanceMethod(preference, "onSaveInstanceState");

        NumberPickerDialogPreference restored = picker();
        ReflectionHelpers.callInstanceMethod(restored, "onRestoreInstanceState",
                ReflectionHelpers.ClassParameter.from(Parcelable.class, state));

        // The fresh picker's maximum was 20, yet 40 comes back intact alongside the restored
        // maximum of 50.
        assertEquals(50, restored.getMaxValue());
        assertEquals(40, restored.getValue());
    }

    @Test
    public void storedTextIsReadBackAndUnreadableTextFallsBackToTheMinimum()
    {
        // commit writes before the next line builds the picker, which reads "9" when attached;
        // text that is not a number, such as "many", yields the minimum 5.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("count", "9").commit();
        assertEquals(9, picker().getValue());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("count", "many").commit();
        assertEquals(5, picker().getValue());
    }

    @Test
    public void summaryListShowsTheChosenEntry()
    {
        SummaryListPreference preference = new SummaryListPreference(activity, Robolectric.buildAttributeSet().build());
        preference.setEntries(new CharSequence[] {"Small", "Large"});
        preference.setEntryValues(new CharSequence[] {"s", "l"});
        preference.setKey("size");
        attach(preference);
        // No value has been chosen yet, so there is no summary.
        assertEquals(null, preference.getSummary());

        preference.setValue("l");

        // "l" is the second entry value, so the summary becomes the second entry, "Large", and "l"
        // is persisted under "size".
        assertEquals("Large", preference.getSummary());
        assertEquals("l", PreferenceManager.getDefaultSharedPreferences(activity).getString("size", null));
    }
}
