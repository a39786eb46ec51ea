/*
 * Shows the AppInfo version name as the summary of a preference row that cannot be selected.
 */
package com.zenrirex.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import app.core.AppInfo;

public class VersionPreference extends Preference {

    @Override
    protected void onAttachedToHierarchy(final PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // Set on attachment, since the summary is not supplied from XML.
        setSummary(AppInfo.versionName);
    }

    public VersionPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

}
