package com.zenrirex.modules;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwner;

import com.zenrirex.app.modular.ActivityModule;
import com.zenrirex.rblibv2.R;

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
	private final ActionBarDrawerToggle drawerToggle;

	@Override
	public void onModuleConfigurationChanged(Configuration newConfig) {
		super.onModuleConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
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

	/**
	 * The first managed drawer that is unlocked, checked in the order start, end, left, right;
	 * Gravity.NO_GRAVITY if there is none.
	 */
	private int findUnlockedDrawer() {
		if (lockStart && drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) return GravityCompat.START;
		if (lockEnd && drawerLayout.getDrawerLockMode(GravityCompat.END) == DrawerLayout.LOCK_MODE_UNLOCKED) return GravityCompat.END;
		if (lockLeft && drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) return Gravity.LEFT;
		if (lockRight && drawerLayout.getDrawerLockMode(Gravity.RIGHT) == DrawerLayout.LOCK_MODE_UNLOCKED) return Gravity.RIGHT;
		return Gravity.NO_GRAVITY;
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
		if (getActivity() != null) {
			// While the indicator shows, the home item opens the first unlocked managed drawer, or
			// closes it when it is open; otherwise the home item goes up.
			if (drawerToggle.isDrawerIndicatorEnabled() && item.getItemId() == android.R.id.home) {
				int gravity = findUnlockedDrawer();
				if (gravity != Gravity.NO_GRAVITY && drawerLayout.isDrawerVisible(gravity)) {
					drawerLayout.closeDrawer(gravity);
				} else if (gravity != Gravity.NO_GRAVITY) {
					drawerLayout.openDrawer(gravity);
				}
				return true;
			}
			if (item.getItemId() == android.R.id.home) {
				getActivity().onSupportNavigateUp();
				return true;
			}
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

		// The back arrow replaces the drawer indicator while the fragment has a back stack.
		if(showMenuBtn) {
			drawerToggle.setDrawerIndicatorEnabled(false);
		} else {
			drawerToggle.setDrawerIndicatorEnabled(true);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});
	}

  /**
   * Subclasses override this to keep a drawer locked closed; by default every configured drawer is
   * unlocked.
   */
  protected boolean isLockAllowed(int gravityValue) {
    return true;
  }

	/**
	 * The lock flags name the drawers of drawerLayout that this module manages (their lock modes,
	 * Back and the open-drawer title); title is the fallback title, also shown while one is open.
	 */
	public ActivityModuleActionBarDrawer(final RBActivity activity, DrawerLayout drawerLayout, boolean lockStart,
			boolean lockEnd, boolean lockLeft, boolean lockRight, String title) {
		super(activity);
		this.drawerLayout = drawerLayout;
		this.lockStart = lockStart;
		this.lockEnd = lockEnd;
		this.lockLeft = lockLeft;
		this.lockRight = lockRight;
		this.title = title;
		this.handler = new Handler();
		// Opening or closing a drawer refreshes the menu, so the title follows isAnyDrawerOpen.
		this.drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.rblib_drawer_open,
				R.string.rblib_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				activity.invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				activity.invalidateOptionsMenu();
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);
	}

  @Override
  public void onModulePostCreate(Bundle savedInstanceState) {
    super.onModulePostCreate(savedInstanceState);
    drawerToggle.syncState();
  }

  @Override
  public void onDestroy(@NonNull LifecycleOwner owner) {
    // Drops every pending post on the handler so none runs after the activity is destroyed.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy(owner);
  }
}
