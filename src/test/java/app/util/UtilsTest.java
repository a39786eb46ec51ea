/*
 * Robolectric tests for small helpers: collection search, asset reading, dp conversion, null-aware
 * equality, date formats, dialogs, intent launching, CallbackAsyncTask, Timed equality and
 * SizeTrackingList's size count. Each test checks one helper against worked values, including its
 * null, missing and failing cases.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.rx.Timed;
import f0.SizeTrackingList;
import testing.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
    @Test
    public void findReturnsTheFirstMatchOrTheDefault()
    {
        List<String> words = Arrays.asList("apple", "banana", "blueberry");

        // find returns the first match in list order, so "banana" wins over "blueberry".
        assertEquals("banana", CollectionUtils.find(words, word -> word.startsWith("b")));
        assertNull(CollectionUtils.find(words, word -> word.startsWith("c")));
        assertEquals("none", CollectionUtils.findOrDefault(words, word -> word.startsWith("c"), "none"));
        // A null collection or a null predicate gives the default rather than an exception.
        assertEquals("none", CollectionUtils.findOrDefault(null, word -> true, "none"));
        assertEquals("none", CollectionUtils.findOrDefault(words, null, "none"));
    }

    @Test
    public void readAssetKeepsOrDropsLineEndsAndAnswersNullWhenMissing()
    {
        // Each line keeps its "\n", the last one too. With false the lines are joined with nothing
        // between them, and a missing asset gives null.
        assertEquals("first line\nsecond line\n", MiscUtils.readAsset(RuntimeEnvironment.getApplication(), "lines.txt"));
        assertEquals("first linesecond line", MiscUtils.readAsset(RuntimeEnvironment.getApplication(), "lines.txt", false));
        assertNull(MiscUtils.readAsset(RuntimeEnvironment.getApplication(), "missing.txt"));
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void dpToPxRoundsToTheNearestPixel()
    {
        // At 420 dpi the density is 2.625, so 10 dp is 26.25 px and gives 26.
        assertEquals(26, MiscUtils.dpToPx(10, RuntimeEnvironment.getApplication()));
        // -0.5 dp is -1.3125 px, and the method returns 0 for it.
        assertEquals(0, MiscUtils.dpToPx(-0.5f, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void equalsTreatsNullsAsTold()
    {
        assertTrue(MiscUtils.equals("a", "a"));
        // equals answers false whenever either side is null, even for two nulls. equalsOrDefault
        // answers its third argument for two nulls.
        assertFalse(MiscUtils.equals(null, null));
        assertFalse(MiscUtils.equals("a", null));
        assertFalse(MiscUtils.equals(null, "a"));
        assertTrue(MiscUtils.equalsOrDefault(null, null, true));
    }

    @Test
    public void dateFormatsPrintInTheirZones()
    {
        Date epoch = new Date(0);

        assertEquals("1970-01-01 00:00:00", DateFormats.utcDateTime.format(epoch));
        assertEquals("1970-01-01T00:00:00+0000", DateFormats.isoUtcDateTime.format(epoch));
        // New York is five hours behind UTC in winter, so the epoch reads as 19:00 on the evening
        // before.
        assertEquals("1969-12-31 19:00:00", DateFormats.newYorkDateTime.format(epoch));
    }

    private static TextView dialogText(Dialog dialog, int id)
    {
        return (TextView) dialog.findViewById(id);
    }

    @Test
    public void showDialogLeavesOutTheAbsentParts()
    {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        // A title id of 0 means no title, so the top panel is hidden while the message and the
        // positive button show.
        DialogUtils.showDialog(activity, 0, android.R.string.untitled, android.R.string.ok);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(android.R.string.untitled), dialogText(dialog, android.R.id.message).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(androidx.appcompat.R.id.topPanel).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        // A null message and a null button leave the content panel and the positive button hidden.
        DialogUtils.showDialog(activity, "Title", null, null);
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Title", dialogText(dialog, androidx.appcompat.R.id.alertTitle).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(androidx.appcompat.R.id.contentPanel).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void startActivityOrToastStartsOrToastsWhenNoAppHandlesIt()
    {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org"));

        // By default Robolectric doesn't check that some activity resolves the intent, so the
        // activity is started and no toast shows.
        IntentLauncher.startActivityOrToast(activity, view, "No browser");
        assertEquals(view, shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        // With checkActivities on, an unresolved intent makes startActivity throw
        // ActivityNotFoundException, and the helper shows the given text as a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentLauncher.startActivityOrToast(activity, view, "No browser");
        assertEquals("No browser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callbackAsyncTaskHandsItsResultToTheCallback() throws Exception
    {
        CallbackAsyncTask<String, Void, Integer> task = new CallbackAsyncTask<String, Void, Integer>()
        {
            @Override
            protected Integer doInBackground(String... words)
            {
                // "four" and "three" give 4 + 5 = 9.
                return words[0].length() + words[1].length();
            }
        };
        AtomicReference<Integer> result = new AtomicReference<>();
        task.setCallback(result::set);

        // get waits up to five seconds for the background result. The main looper must then be
        // idled, because the result reaches the callback through it.
        task.executeOnThreadPool("four", "three").get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(9), result.get());
    }

    @Test
    public void timedComparesValueTimeAndUnit()
    {
        Timed<String> timed = new Timed<>("a", 5, TimeUnit.SECONDS);

        // Equal value, time and unit give equal objects with equal hash codes. Changing any one of
        // the three breaks equality.
        assertEquals(new Timed<>("a", 5, TimeUnit.SECONDS), timed);
        assertEquals(new Timed<>("a", 5, TimeUnit.SECONDS).hashCode(), timed.hashCode());
        assertNotEquals(new Timed<>("b", 5, TimeUnit.SECONDS), timed);
        assertNotEquals(new Timed<>("a", 6, TimeUnit.SECONDS), timed);
        assertNotEquals(new Timed<>("a", 5, TimeUnit.MILLISECONDS), timed);
        // A null value is rejected in the constructor.
        assertThrows(NullPointerException.class, () -> new Timed<>(null, 5, TimeUnit.SECONDS));
    }

    @Test
    public void sizeTrackingListSizeFollowsEveryStructuralChange()
    {
        SizeTrackingList<String> list = new SizeTrackingList<>();
        assertTrue(list.isEmpty());

        list.add("a");
        list.addAll(Arrays.asList("b", "c"));
        list.add(0, "z");
        // The list goes [a], then [a,b,c], then [z,a,b,c], then [z,y,x,a,b,c], six items in all.
        list.addAll(1, Arrays.asList("y", "x"));
        assertEquals(6, list.size());
        list.set(0, "w");
        list.remove("b");
        list.remove(0);
        // set replaces an item without changing the size. Removing "b" and then index 0 leaves
        // [y,x,a,c].
        assertEquals(4, list.size());
        list.removeAll(Arrays.asList("y"));
        // removeAll drops y, giving [x,a,c], and retainAll then keeps [x,a].
        list.retainAll(Arrays.asList("x", "a"));
        assertEquals(Arrays.asList("x", "a"), list);
        assertThrows(IndexOutOfBoundsException.class, () -> list.add(9, "q"));
        // The failed insert at index 9 leaves the size at 2.
        assertEquals(2, list.size());
        list.clear();
        assertTrue(list.isEmpty());
    }
}
