/*
 * ListView that turns a long press into a drag. The long-press handler stores the row and marks it
 * through FunctionListAdapter.setSelectedPosition. onTouchEvent then consumes every event until
 * the finger lifts. When the finger lifts over a different valid row, the listener receives both
 * positions; the selection is then cleared and the rows are redrawn.
 */
package com.valrerix.assistivetouch.custorm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrerix.assistivetouch.adapter.FunctionListAdapter;

/**
 * List whose rows are reordered by dragging: a long press picks a row up and highlights it,
 * lifting the finger over another row reports the swap to the ItemMoveListener.
 */
public class MDragListView extends ListView implements AdapterView.OnItemLongClickListener {

	private ItemMoveListener itemMoveListener;
	/**
	 * The row being dragged, or -1 while no drag is under way.
	 */
	private int dragPosition = -1;

	public MDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(this);
	}

	public void setItemMoveListener(ItemMoveListener listener) {
		this.itemMoveListener = listener;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		dragPosition = position;
		FunctionListAdapter.setSelectedPosition(position);
		// invalidateViews redraws the visible rows so the highlight appears at once.
		invalidateViews();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a drag is under way every event is consumed, so scrolling and row clicks are off
		// until the finger lifts.
		if (dragPosition == -1) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int dropPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// ACTION_CANCEL ends the drag without a swap, and so does lifting outside any row or
			// on the picked row itself.
			if (action == MotionEvent.ACTION_UP && dropPosition != INVALID_POSITION
					&& dropPosition != dragPosition && itemMoveListener != null) {
				itemMoveListener.onItemSwapped(dragPosition, dropPosition);
			}
			dragPosition = -1;
			FunctionListAdapter.setSelectedPosition(-1);
			invalidateViews();
		}
		return true;
	}
}
