package com.zenrirex.app.modular;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.lifecycle.DefaultLifecycleObserver;

/**
 * A part of a ModularActivity's behaviour. Constructed with its activity, it joins it: the
 * activity hands it the onModule... calls and its Lifecycle the lifecycle callbacks. A module made
 * with a null activity joins none.
 */
public abstract class ActivityModule implements DefaultLifecycleObserver
{
    private final ModularActivity activity;

    protected ActivityModule(ModularActivity activity)
    {
        this.activity = activity;

        if (activity != null)
            activity.addModule(this);
    }

    public ModularActivity getActivity()
    {
        return this.activity;
    }

    public Context getContext()
    {
        return this.activity;
    }

    /**
     * Return true to consume Back; later modules and the activity then don't see it.
     */
    public boolean onModuleBackPressed()
    {
        return false;
    }

    /**
     * Return true when the item is handled.
     */
    public boolean onModuleOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    public void onModuleCreateOptionsMenu(Menu menu) { }

    public void onModulePostCreate(Bundle savedInstanceState) { }

    public void onModuleSaveInstanceState(Bundle outState) { }

    public void onModuleConfigurationChanged(Configuration newConfig) { }
}
