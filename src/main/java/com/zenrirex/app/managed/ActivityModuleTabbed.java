/*
 * Tabbed activity module that writes the current tab index and the per-tab fragment records into
 * the saved instance state, leaving out either one while it is still null.
 */
package com.zenrirex.app.managed;

import android.os.Bundle;
import android.util.SparseArray;

import com.zenrirex.app.modular.ActivityModule;

public class ActivityModuleTabbed extends ActivityModule
{
    private SparseArray<ManagedRBFragmentRecord> tabRecords;
    private Integer currentTab;
    protected ActivityModuleTabbed()
    {
        super(null);
    }


    @Override
    public void onModuleSaveInstanceState(Bundle outState)
    {
        super.onModuleSaveInstanceState(outState);
        if(currentTab!=null)
            outState.putInt("STATE_KEY_mCurrentTab", currentTab);
        if(tabRecords!=null)
            outState.putSparseParcelableArray("STATE_KEY_mTabRecords", tabRecords);
    }
}
