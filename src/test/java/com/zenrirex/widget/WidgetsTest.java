/*
 * Tests several of the library's views, each built directly from a Robolectric attribute set.
 * Native graphics mode lets text measure with real fonts, which the shrinking text view depends
 * on. layOut measures a view at an exact size and lays it out at the origin, so a view can be
 * checked without being on screen. card builds a ToggleCard with fixed on and off colours and an
 * id; the card tests and the group test then check click toggling, colours, listener reports and
 * the group's rule of one checked card.
 */
package com.zenrirex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.zenrirex.rblibv2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testing.HostActivity;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class WidgetsTest
{
    private Activity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private static void layOut(View view, int width, int height)
    {
        // Both measure specs are EXACTLY, so the view gets precisely width by height whatever it
        // asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void autoShrinkTextViewShrinksUntilTheTextFitsAndReportsTheSize()
    {
        AutoShrinkTextView text = new AutoShrinkTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxLines, "1").build());
        // No maximum text size has been set, so none is reported.
        assertNull(text.getMaxTextSize());
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        List<Float> sizes = new ArrayList<>();
        text.setOnTextSizeResolvedListener(sizes::add);
        text.setText("A rather long line of text");

        layOut(text, 200, 60);
        float shrunk = sizes.get(sizes.size() - 1);
        assertTrue(shrunk < 40);
        // The last size reported to the listener is the size the view ended up with, below the
        // starting 40 px.
        assertEquals(shrunk, text.getTextSize(), 0);

        text.setText("Hi");
        // Short text gets the full 40 px size back on setText alone, with no new layout pass.
        assertEquals(40, text.getTextSize(), 0);
    }

    @Test
    public void expandableLayoutHeaderClickTogglesTheContent()
    {
        ExpandableLayoutNew layout = new ExpandableLayoutNew(activity, Robolectric.buildAttributeSet().build());
        TextView header = new TextView(activity);
        TextView content = new TextView(activity);
        content.setVisibility(View.GONE);
        layout.addView(header);
        layout.addView(content);
        List<Boolean> changes = new ArrayList<>();
        layout.setExpandableLayoutListener((l, expanded) -> changes.add(expanded));
        activity.setContentView(layout);
        HostActivity.idle();

        header.performClick();
        // The first child acts as the header; its click shows the second child, and a second click
        // hides it again, reported as true then false.
        assertEquals(View.VISIBLE, content.getVisibility());
        header.performClick();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(List.of(true, false), changes);

        layout.addView(new TextView(activity));
        // An ExpandableLayoutNew with no children throws when measured.
        assertThrows(IllegalStateException.class,
                () -> layOut(new ExpandableLayoutNew(activity, Robolectric.buildAttributeSet().build()), 10, 10));
    }

    @Test
    public void matchWidthButtonUnderlineAndFastScrollThemeDoWhatTheySay()
    {
        MatchWidthRelativeLayout square = new MatchWidthRelativeLayout(activity, Robolectric.buildAttributeSet().build());
        square.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // Measured with an exact width of 300, the layout takes the same 300 as its height.
        assertEquals(300, square.getMeasuredHeight());

        MaterialButtonUnderline button = new MaterialButtonUnderline(new ContextThemeWrapper(activity,
                com.google.android.material.R.style.Theme_MaterialComponents_Light), Robolectric.buildAttributeSet().build());
        button.setText("Later");
        // The underline flag is set on the button's paint once text is given.
        assertTrue((button.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        SectionIndexerListView list = new SectionIndexerListView(activity, Robolectric.buildAttributeSet().build());
        TypedValue accent = new TypedValue();
        assertTrue(list.getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true));
        // The list's context carries a theme whose colorAccent resolves to this colour.
        assertEquals(0xFF3F51B5, accent.data);
    }

    private ToggleCard card(int id, boolean checked)
    {
        ToggleCard card = new ToggleCard(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.onColor, "#FF00AA00")
                .addAttribute(R.attr.offColor, "#FF444444")
                .addAttribute(R.attr.onTextColor, "#FFFFFFFF")
                .addAttribute(R.attr.offTextColor, "#FF000000")
                .addAttribute(R.attr.isChecked, String.valueOf(checked))
                .build());
        // The id is what a ToggleCardGroup reports for the card, so each card in a group needs
        // one.
        card.setId(id);
        // The card's setText writes into this first child TextView, and its text colour follows
        // the checked state.
        card.addView(new TextView(activity));
        return card;
    }

    @Test
    public void toggleCardFlipsOnClickColoursItselfAndRefusesOtherClickListeners()
    {
        ToggleCard card = card(1, false);
        List<Boolean> toggles = new ArrayList<>();
        card.setListener((c, nowChecked) -> toggles.add(nowChecked));
        card.setText("Wifi");

        card.performClick();
        assertTrue(card.isChecked());
        assertEquals(0xFF00AA00, card.getCardBackgroundColor().getDefaultColor());
        TextView title = (TextView) card.getChildAt(0);
        // The checked card uses the on colours: background 0xFF00AA00 and white text, from
        // onTextColor.
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals("Wifi", title.getText().toString());

        card.performClick();
        assertFalse(card.isChecked());
        assertEquals(0xFF444444, card.getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        assertEquals(List.of(true, false), toggles);

        // The card handles its own clicks, so it refuses an outside click listener.
        assertThrows(UnsupportedOperationException.class, () -> card.setOnClickListener(v -> { }));
    }

    @Test
    public void toggleCardGroupKeepsOneCheckedAndFollowsTheReselectRule()
    {
        ToggleCardGroup group = new ToggleCardGroup(activity, Robolectric.buildAttributeSet().build());
        ToggleCard first = card(1, false);
        ToggleCard second = card(2, false);
        group.addView(first);
        group.addView(second);
        List<Integer> changes = new ArrayList<>();
        group.setOnCheckedChangeListener((g, checkedId) -> changes.add(checkedId));

        first.performClick();
        second.performClick();
        // Checking the second card unchecks the first, so at most one card is checked.
        assertFalse(first.isChecked());
        assertTrue(second.isChecked());

        second.performClick();
        assertTrue(second.isChecked());
        // Without blank reselection, clicking the checked card keeps it checked, and the group
        // reports 2 again.
        assertEquals(2, group.getCheckedId());

        group.setAllowReselectBlank(true);
        second.performClick();
        assertFalse(second.isChecked());
        assertEquals(-1, group.getCheckedId());
        // Once reselection to blank is allowed, the same click unchecks it, and -1 means no card
        // is checked.
        assertEquals(List.of(1, 2, 2, -1), changes);

        group.check(1);
        assertTrue(first.isChecked());
        // The group rejects a card without an id.
        assertThrows(IllegalStateException.class, () -> group.addView(card(View.NO_ID, false)));
    }
}
