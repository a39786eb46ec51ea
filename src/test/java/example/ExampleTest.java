/*
 * Drives ExampleActivity under Robolectric: it starts the activity, moves from its current
 * fragment to a SecondFragment, then presses Back, and prints the screen name, title and Up state
 * after each step.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Runs the example: the first screen, the second, then Back. README: mvn -B -q test -Dtest=ExampleTest
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest
{
    @Test
    public void runExample()
    {
        // setup() takes the activity through create, start and resume before get() returns it.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        print("start", activity);

        activity.getCurrentFragment().transitionTo(new ExampleActivity.SecondFragment(), null);
        print("navigate", activity);

        activity.onBackPressed();
        print("back", activity);
    }

    private static void print(String step, ExampleActivity activity)
    {
        // Running queued main-looper work first lets the step's transaction and title changes land
        // before state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ActionBar bar = activity.getSupportActionBar();
        // DISPLAY_HOME_AS_UP is a single bit, so masking tells whether Up shows; for example,
        // options 0x4 give up=true.
        boolean up = (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
        System.out.println(step + ": screen=" + activity.getCurrentFragment().getScreenName()
                + " title=\"" + activity.getTitle() + "\" up=" + up);
    }
}
