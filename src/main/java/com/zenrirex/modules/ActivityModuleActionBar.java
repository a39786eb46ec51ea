package com.zenrirex.modules;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.zenrirex.app.modular.ActivityModule;
import com.zenrirex.app.modular.ModularActivity;

import app.core.RBActivity;
import app.core.RBFragment;

/**
 * Module for updating the RBActivities ActionBar. Handles setting
 * the title, subtitle, and displaying the home button.
 */
public class ActivityModuleActionBar extends ActivityModule {
	private int defaultTitleRes;
	
	/** Set a fallback title if the current fragment's title is null */
	private String title;
		
	@Override
	public boolean onModuleOptionsItemSelected(MenuItem item) {
		ModularActivity act = getActivity();
		// The home (up) item is consumed only while an activity is attached; otherwise it passes
		// to the base module.
		if(item.getItemId() == android.R.id.home && act != null) {
			act.onSupportNavigateUp();
			return true;
		}
		return super.onModuleOptionsItemSelected(item);
	}
	
	@Override
	public void onModuleCreateOptionsMenu(Menu menu) {
		RBActivity act = (RBActivity) getActivity();
		if(act == null) return;
		
		ActionBar bar = act.getSupportActionBar();
		boolean setToDefaultTitle = true;
		boolean setToDefaultSubtitle = true;
		boolean hasBackStack = false;
		
		RBFragment frag = act.getCurrentFragment();
		// A detached fragment is ignored, so the module's fallback title applies and the home
		// button is hidden.
		if(frag != null && !frag.isDetached()) {
			CharSequence charSeq = frag.getAnalyticsTitle(act);
			if(charSeq != null) {
				act.setTitle(charSeq);
				setToDefaultTitle = false;
			}
			charSeq = frag.getSubtitle(act);
			if(charSeq != null && bar != null) { // Don't set null
				bar.setSubtitle(charSeq);
				setToDefaultSubtitle = false;
			}
			hasBackStack = frag.hasBackStack();
		}

		// The string title takes precedence over defaultTitleRes when both are set.
		if(setToDefaultTitle) {
			if(title != null) act.setTitle(title);
			else act.setTitle(defaultTitleRes);
		}
		
		// Don't continue if ActionBar isn't available
		if(bar == null) return;
		
		
		if(setToDefaultSubtitle) {
		  // Setting to NULL will force the subtitle to be nothing
		  bar.setSubtitle(null);
		}
				
		// Home/up is shown only while the current fragment reports a back stack.
		if(hasBackStack) {
		  bar.setDisplayHomeAsUpEnabled(true);
		  bar.setHomeButtonEnabled(true);
		} else {
			bar.setDisplayHomeAsUpEnabled(false);
			bar.setHomeButtonEnabled(false);
		}
	}
	
	public ActivityModuleActionBar(RBActivity activity, int defaultTitleRes) {
		super(activity);
		this.defaultTitleRes = defaultTitleRes;
	}
}
