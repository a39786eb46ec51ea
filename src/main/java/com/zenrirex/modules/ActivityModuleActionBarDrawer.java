package com.zenrirex.modules;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwner;

import com.zenrirex.app.modular.ActivityModule;

import app.core.RBActivity;
import app.core.RBFragment;

/**
 * Module that updates the ActionBar and manages the lock modes of the
 * drawers of a DrawerLayout.
 */
@SuppressLint("RtlHardcoded")
public class ActivityModuleActionBarDrawer extends ActivityModule {
	private DrawerLayout drawerLayout;
  private boolean lockStart;
  private boolean lockEnd;
  private boolean lockLeft;
  private boolean lockRight;
  private Integer titleResId;

  /**
	 * Set a fallback title if the current fragment's title is null
	 */
	private String title;
	private Handler handler;

	@Override
	public void onModuleConfigurationChanged(Configuration newConfig) {
		super.onModuleConfigurationChanged(newConfig);
		throw null;
	}

	/**
	 * Only drawers enabled by their lock flag are checked, so an open drawer whose flag is false
	 * doesn't count. Requires drawerLayout to be set.
	 */
	private boolean isAnyDrawerOpen() {
		return (lockStart && drawerLayout.isDrawerOpen(GravityCompat.START)) ||
				(lockEnd && drawerLayout.isDrawerOpen(GravityCompat.END)) ||
				(lockLeft && drawerLayout.isDrawerOpen(Gravity.LEFT)) ||
				(lockRight && drawerLayout.isDrawerOpen(Gravity.RIGHT));
	}

	@Override
	public boolean onModuleBackPressed() {
		// Back closes all drawers but is consumed only if a configured drawer was open; otherwise
		// it passes on.
		if (isAnyDrawerOpen()) {
			drawerLayout.closeDrawers();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onModuleOptionsItemSelected(MenuItem item) {
		if ((RBActivity) getActivity() != null) {
			throw null;
		}
		return false;
	}
	
	@Override
	public void onModuleCreateOptionsMenu(Menu menu) {
		RBActivity act = (RBActivity) getActivity();
		if(act == null) return;
		
		ActionBar bar = act.getSupportActionBar();
    if(bar == null) return;
		boolean setTitleFromFragment = false;
		boolean setSubtitleFromFragment = false;
		boolean showMenuBtn = false;
		
		RBFragment frag = act.getCurrentFragment();
		if(frag != null && !frag.isDetached()) {
      boolean isShowMenuButtonOverriden = false;
      // The override argument keeps the back arrow hidden even when the fragment has a back stack.
      if (frag.getArguments() != null && frag.getArguments().getBoolean("ARG_KEY_SHOW_MENU_BUTTON_OVERRIDE")) {
        isShowMenuButtonOverriden = true;
      }

			CharSequence charSeq = frag.getAnalyticsTitle(act);
			if(charSeq != null) {
				act.setTitle(charSeq);
				setTitleFromFragment = true;
			}
			charSeq = frag.getSubtitle(act);
			if(charSeq != null) {
				// Don't set null
				bar.setSubtitle(charSeq);
				setSubtitleFromFragment = true;
			}

			if (!isShowMenuButtonOverriden && frag.hasBackStack()) {
        // Show the back arrow
				showMenuBtn = true;
			}
		}

		// Fall back to the module's title if the fragment provided none.
		if(!setTitleFromFragment) {
			// titleResId takes precedence over title; with neither set, the current title is left
			// unchanged.
			if (titleResId != null) {
        act.setTitle(titleResId);
      } else if(title != null) {
			  act.setTitle(title);
      }
		} else if(isAnyDrawerOpen()) {
			// ONLY override fragment title if a drawer is open.
			if (titleResId != null) {
        act.setTitle(titleResId);
      } else if(title != null) {
			  act.setTitle(title);
      }
		}

		if(!setSubtitleFromFragment) {
			// Setting to NULL will force the subtitle to be nothing
      bar.setSubtitle(null);
		}

		// Unlock each configured drawer if allowed, otherwise lock it closed
		boolean useDrawer = false;
    // Drawers whose flag is false are never touched here, so their lock mode stays as it was.
    if (lockStart) {
      if (isLockAllowed(GravityCompat.START)) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
        useDrawer = true;
      } else {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
      }
    }
    if (lockEnd) {
      if (isLockAllowed(GravityCompat.END)) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
        useDrawer = true;
      } else {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
      }
    }
    if (lockLeft) {
      if (isLockAllowed(Gravity.LEFT)) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        useDrawer = true;
      } else {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
      }
    }
    if (lockRight) {
      if (isLockAllowed(Gravity.RIGHT)) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        useDrawer = true;
      } else {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
      }
    }

		// The home button shows if there is a back stack or at least one drawer is unlocked.
		if(showMenuBtn || useDrawer) {
		  bar.setDisplayHomeAsUpEnabled(true);
      bar.setHomeButtonEnabled(true);
		} else {
			bar.setDisplayHomeAsUpEnabled(false);
			bar.setHomeButtonEnabled(false);
		}

		if(showMenuBtn) {
			throw null;
		}
		throw null;
	}

  /**
   * Subclasses override this to keep a drawer locked closed; by default every configured drawer is
   * unlocked.
   */
  protected boolean isLockAllowed(int gravityValue) {
    return true;
  }

	protected ActivityModuleActionBarDrawer() {
		super(null);
	}

  @Override
  public void onModulePostCreate(Bundle savedInstanceState) {
    super.onModulePostCreate(savedInstanceState);
    throw null;
  }

  @Override
  public void onDestroy(@NonNull LifecycleOwner owner) {
    // Drops every pending post on the handler so none runs after the activity is destroyed.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy(owner);
  }
}
