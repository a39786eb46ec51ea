package com.zenrirex.widget;

import android.widget.ListAdapter;

/**
 * An adapter that knows about the drag-n-drop UI (drop position, for example).
 */
@Deprecated
public	interface	DragAdapter	extends ListAdapter, DragNDropListView.DragNDropAdapter {
	/**
	 * Gets the position of the drop item.
	 * @return int, given position, which location item will drop
	 */
	public int getDropPosition();
}
