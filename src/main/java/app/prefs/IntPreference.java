package app.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * An int stored under one key of the default shared preferences.
 */
public class IntPreference
{
    private final String key;

    public IntPreference(String key)
    {
        this.key = key;
    }

    /**
     * Returns 0 while nothing is stored.
     */
    public int get(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(this.key, 0);
    }

    public void set(Context context, int value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(this.key, value).apply();
    }
}
