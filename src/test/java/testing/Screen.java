package testing;

import android.content.Context;

import androidx.annotation.NonNull;

import app.core.RBFragment;

/** Test fragment with a screen name, a title, a subtitle and a Back answer, that counts its Back presses. */
public class Screen extends RBFragment
{
    public String name = "Screen";
    public CharSequence title;
    public CharSequence subtitle;
    public boolean consumeBack;
    public boolean root;
    public int backPresses;
    public int upPresses;

    @NonNull
    @Override
    public String getScreenName()
    {
        return name;
    }

    @Override
    public CharSequence getAnalyticsTitle(Context context)
    {
        return title;
    }

    @Override
    public CharSequence getSubtitle(Context context)
    {
        return subtitle;
    }

    @Override
    public boolean onBackPressed()
    {
        backPresses++;
        return consumeBack;
    }

    @Override
    public boolean isRoot()
    {
        upPresses++;
        return root;
    }
}
