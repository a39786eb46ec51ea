/*
 * Keeps a list preference's summary equal to the display entry of its current value, refreshing it
 * on attachment and after each change notification.
 */
package com.zenrirex.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class SummaryListPreference extends ListPreference {

    @Override
    protected void notifyChanged() {
        super.notifyChanged();
        setSummary(getEntry());
    }

    @Override
    protected void onAttachedToHierarchy(final PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // The super call comes first, so the summary uses the entry of the value loaded during
        // attachment.
        setSummary(getEntry());
    }

    public SummaryListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

}
