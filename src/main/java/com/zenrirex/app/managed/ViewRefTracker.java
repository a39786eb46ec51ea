/*
 * Activity base that holds the weak view references ManagedFragment registers when keeping a view
 * for reuse, and drops them when that cache is cleared.
 */
package com.zenrirex.app.managed;

import android.view.View;

import app.core.RBActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class ViewRefTracker extends RBActivity
{
    private ArrayList<WeakReference<View>> views = new ArrayList<>();

    void removeView(WeakReference<View> view)
    {
        if(views.contains(view))
            views.remove(view);
    }

    void addView(WeakReference<View> view)
    {
        views.add(view);
    }
}
