/*
 * Callback through which MDragListView reports a drop, with both adapter positions.
 */
package com.valrerix.assistivetouch.custorm;

/**
 * Told by MDragListView when a dragged row is dropped onto another row.
 */
public interface ItemMoveListener {
	void onItemSwapped(int fromPosition, int toPosition);
}
