package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.zenrirex.app.managed.ViewRefTracker;

import java.time.Duration;

/** Test host: an AppCompat activity with an action bar whose fragment container is android.R.id.content. */
public class HostActivity extends ViewRefTracker
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContainerId()
    {
        return android.R.id.content;
    }

    @NonNull
    @Override
    public String getDefaultScreenName()
    {
        return "Host";
    }

    /** Lets pending work (such as a transaction) run, then rebuilds the options menu. */
    public void refreshMenu()
    {
        idle();
        invalidateOptionsMenu();
        idle();
    }

    /** Draws the window while a second passes, so scrolls and slides driven by drawing end. */
    public static void settle(Activity activity)
    {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++)
        {
            idle();
            activity.getWindow().getDecorView().draw(canvas);
        }
        idle();
    }

    /** Runs what the main looper holds for the next 100 ms (transactions, menu refreshes). */
    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
