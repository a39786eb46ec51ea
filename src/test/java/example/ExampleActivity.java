/*
 * Builds a sample host with an action-bar module and two titled fragment screens. onCreate applies
 * an AppCompat theme, creates the action bar module and, on a fresh start only, navigates to
 * FirstFragment inside the activity's content frame. Each screen shows its getAnalyticsTitle text
 * in a plain TextView and sets a screen name of its own.
 */
package example;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenrirex.app.managed.ManagedFragment;
import com.zenrirex.app.managed.ViewRefTracker;
import com.zenrirex.modules.ActivityModuleActionBar;

/**
 * The library's example: an activity with one fragment container, the action bar module, and two
 * screens. The application is app.core.RBApplication (see src/test/resources/robolectric.properties).
 */
public class ExampleActivity extends ViewRefTracker
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate, because AppCompat requires a
        // Theme.AppCompat theme once the activity is created.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        super.onCreate(savedInstanceState);

        new ActivityModuleActionBar(this, android.R.string.untitled);

        // After recreation the fragment manager restores the shown fragment from saved state, so
        // navigating again would add a second one.
        if (savedInstanceState == null)
            navigate(getContainerId(), new FirstFragment(), null);
    }

    @Override
    public int getContainerId()
    {
        // The activity's own content frame serves as the container, so no layout needs to be
        // inflated.
        return android.R.id.content;
    }

    @NonNull
    @Override
    public String getDefaultScreenName()
    {
        return "Example";
    }

    /** A screen showing its title; it takes part in the options menu so the action bar follows it. */
    public abstract static class TitledFragment extends ManagedFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Taking part in the options menu gives the screen the menu calls.
            setHasOptionsMenu(true);
        }

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            TextView text = new TextView(inflater.getContext());
            // Shows the subclass's title, "First screen" for FirstFragment.
            text.setText(getAnalyticsTitle(inflater.getContext()));
            return text;
        }
    }

    public static class FirstFragment extends TitledFragment
    {
        @NonNull
        @Override
        public String getScreenName()
        {
            return "First";
        }

        @Override
        public CharSequence getAnalyticsTitle(Context context)
        {
            return "First screen";
        }
    }

    public static class SecondFragment extends TitledFragment
    {
        @NonNull
        @Override
        public String getScreenName()
        {
            return "Second";
        }

        @Override
        public CharSequence getAnalyticsTitle(Context context)
        {
            return "Second screen";
        }
    }
}
