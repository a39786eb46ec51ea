/*
 * Wraps the context in the FastscrollThemedListView style before the ListView base is constructed,
 * so the list takes that style's attributes.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.ListView;

import com.zenrirex.rblibv2.R;

public class SectionIndexerListView extends ListView {
    public SectionIndexerListView(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.FastscrollThemedListView), attrs);
    }
}
