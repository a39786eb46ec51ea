package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;

/**
 * LinearLayout that keeps at most one ToggleCard child checked, tracked by view id. -1 means none
 * is checked.
 */
public class ToggleCardGroup extends LinearLayout {

	public interface	OnCheckedChangeListener {
		/**
		 * 	Notification from a ToggleCardGroup that its check state has changed.
		 * @param group	The group whose state has changed.
		 * @param checkedId		The id of the checked card. -1 means no
		 * 						ToggleCard is checked.
		 */
		public void	onCheckedChanged(ToggleCardGroup group, @IdRes int checkedId);
	}

	public ToggleCardGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupListeners();
	}

	/**
	 * <p>Returns the ToggleCard's check state ID.
	 *
	 * @return the currently checked ToggleCard's ID or -1
	 *          if no ToggleCard is checked
	 *
	 * @see #check(int)
	 * @see #clearCheck()
	 */
	@IdRes
	public int getCheckedId() {
		return checkedId;
	}
	
	/**
	 * <p>Sets the selection to the ToggleCard whose identifier is passed in
	 * parameter. Using -1 as the selection identifier clears the selection;
	 * such an operation is equivalent to invoking {@link #clearCheck()}.
	 *
	 * @param id	The unique id of the ToggleCard to select in this group, or -1
	 *              to clear the selection.
	 *
	 * @see #getCheckedId()
	 * @see #clearCheck()
	 *
	 */
	public void check(@IdRes int id) {
		// don't even bother
		if (id != View.NO_ID && (id == checkedId)) {
			// ensure our child gets set back on
			setChildChecked(id, true);
			// An unchanged id only re-checks the card; the listener is not called.
			return;
		}

		// The old card is unchecked before the new one is checked.
		if (checkedId != View.NO_ID) {
			setChildChecked(checkedId, false);
		}

		if (id != View.NO_ID) {
			setChildChecked(id, true);
		}

		// The listener is called on every change, including clearing when nothing was checked.
		setCheckedId(id);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// checkedId possibly set while the children were added
		if (checkedId != View.NO_ID) {
			updatingChecked = true;
			setChildChecked(checkedId, true);
			updatingChecked = false;
			// Reports the selection found while children were added again, now that inflation is
			// complete.
			setCheckedId(checkedId);
		}
	}

	/**
	 * Clears every {@link ToggleCard}'s state.
	 *
	 * @see #getCheckedId()
	 * @see #check(int)
	 */
	public void clearCheck() {
		check(View.NO_ID);
	}

	/**
	 * 	Returns true if re-selecting a blank card is allowed (i.e., a card can be turned
	 * 	off by pressing it the second time that it is selected).
	 * 
	 * @return		True if re-selecting a blank card is allowed.
	 */
	public boolean	isAllowReselectBlank() {
		return allowReselectBlank;
	}

	/**
	 * Register a callback to be invoked when the checked ToggleCard
	 * changes.
	 *
	 * @param listener the callback to call on checked state change
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		// still just stash this for later
		this.checkedChangeListener = listener;
	}

	@Override
	public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
		// keep our own listener installed and forward to the given one
		hierarchyListener.delegate = listener;
	}

	//----------------------------------------------------
	// Private methods:
	//----------------------------------------------------

	private void setupListeners() {
		// Bootstrap down child listener
		toggleListener = new CardToggleListener();

		// listen to ourself to get callbacks
		super.setOnHierarchyChangeListener(hierarchyListener = new HierarchyChangeForwarder());
	}

	private void setChildChecked(int id, boolean selected) {
		// findViewById searches this group and all its descendants, so ids should be unique within
		// the group.
		final View v = findViewById(id);
		if (v != null && v instanceof ToggleCard) {
			((ToggleCard)v).setChecked(selected);
		}
	}

	private void setCheckedId(@IdRes int checkedId) {
		this.checkedId = checkedId;
		if (checkedChangeListener != null) {
			checkedChangeListener.onCheckedChanged(this, this.checkedId);
		}
	}

	/**
	 * 	Allow re-selection of a card by the user (which de-selects it)? If `false` then
	 * 	after selecting a card the user cannot leave this {@link ToggleCardGroup} with all
	 * 	cards unchecked.
	 * 
	 * @param allowReselectBlank
	 */
	public void	setAllowReselectBlank(boolean	allowReselectBlank) {
		this.allowReselectBlank	= allowReselectBlank;
	}

	//----------------------------------------------------
	// Overrides:
	//----------------------------------------------------

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// don't track state for non-ToggleCard instances
		if (child instanceof ToggleCard) {
			final ToggleCard	toggle	= (ToggleCard)child;
			// A card added already checked takes the selection from the previous one. If two cards
			// are declared checked, the last one added stays checked.
			if (toggle.isChecked()) {
				updatingChecked	= true;
				if (checkedId != View.NO_ID) {
					setChildChecked(checkedId, false);
				}

				updatingChecked = false;
				// This is called before super.addView, so the listener hears of the id before the
				// card is attached.
				setCheckedId(child.getId());
			}
		}
		super.addView(child, index, params);
	}

	//----------------------------------------------------
	// Private stuff:
	//----------------------------------------------------

	private HierarchyChangeForwarder hierarchyListener;

	private int checkedId							= View.NO_ID;
	private ToggleCard.OnToggleListener	toggleListener;
	private OnCheckedChangeListener checkedChangeListener;
	private boolean updatingChecked					= false;
	/**
	 * Defaults to false: once a card is chosen, the user cannot return to having none checked.
	 */
	private boolean allowReselectBlank;

	/**
	 * A pass-through listener acts upon the events and dispatches them
	 * to another listener. This allows this group to set its own internal
	 * hierarchy change listener without preventing the user to setup his.
	 */
	private class HierarchyChangeForwarder implements ViewGroup.OnHierarchyChangeListener {

		/**
		 * The original hierarchy change listener.
		 */
		private ViewGroup.OnHierarchyChangeListener		delegate;

		public void onChildViewAdded(View parent, View child) {
			if (parent == ToggleCardGroup.this) {
				if (child instanceof ToggleCard) {
					// cards are tracked by id, so one is required
					if (child.getId() == View.NO_ID) {
						throw new IllegalStateException("ToggleCardGroup requires views to have ids");
					}

					// attach listener
					((ToggleCard)child).setOnCheckedChangeWidgetListener(toggleListener);
				}
			}

			if (delegate != null) {
				delegate.onChildViewAdded(parent, child);
			}
		}

		public void onChildViewRemoved(View parent, View child) {
			if (parent == ToggleCardGroup.this) {
				if (child instanceof ToggleCard) {
					// detach listener
					((ToggleCard)child).setOnCheckedChangeWidgetListener(null);
				}
			}

			if (delegate != null) {
				delegate.onChildViewRemoved(parent, child);
			}
		}
	}

	private class CardToggleListener implements ToggleCard.OnToggleListener {

		@Override
		public void onCardToggled(ToggleCard card, boolean nowChecked) {
			// Prevents re-entry while this listener updates other cards.
			if (updatingChecked) {
				return;
			}

			updatingChecked	= true;

			final int id	= card.getId();
			if (checkedId != View.NO_ID) {
				if (id != checkedId) {
					// Clicking a different card unchecks the one previously selected.
					setChildChecked(checkedId, false);
				}
			}
			updatingChecked	= false;
			
			// nowChecked is false only when the selected card was clicked again. In that case it
			// is either cleared or forced back on and re-reported with the same id.
			if (nowChecked) {
				setCheckedId(id);					
			} else if (isAllowReselectBlank()) {
				// reselect turns this off
				clearCheck();
			} else {
				// we don't allow un-selecting 
				setCheckedId(id);
				setChildChecked(id, true);
			}
		}
	}
}
