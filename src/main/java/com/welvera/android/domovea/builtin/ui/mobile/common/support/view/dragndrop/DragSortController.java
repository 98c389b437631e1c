package com.welvera.android.domovea.builtin.ui.mobile.common.support.view.dragndrop;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;

/**
 * Drag and drop of list rows, shared by the drag-enabled lists. A drag starts when a touch goes
 * down on a row's handle (the view with id drag); while the finger moves over other rows the drag
 * listener hears each step, and on release the drop listener gets the first and the last row
 * (adapter positions, headers left out). The dragged row is dimmed meanwhile.
 */
class DragSortController {

	interface Callback {
		void onDrag(int from, int to);
		void onDrop(int from, int to);
		boolean onCancelTouch();
	}

	private final ListView listView;
	private final Callback callback;
	private int dragStart = AdapterView.INVALID_POSITION;
	private int dragCurrent = AdapterView.INVALID_POSITION;
	private View draggedView;

	DragSortController(ListView listView, Callback callback) {
		this.listView = listView;
		this.callback = callback;
	}

	boolean isDragging() {
		return dragStart != AdapterView.INVALID_POSITION;
	}

	/** Returns true when the touch is taken by the drag (or, on a handle, cancelled by the interceptor). */
	boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() != MotionEvent.ACTION_DOWN) {
			return isDragging();
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = listView.pointToPosition(x, y);
		if (position == AdapterView.INVALID_POSITION || position < listView.getHeaderViewsCount()) {
			return false;
		}
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(R.id.drag);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		int[] listLocation = new int[2];
		int[] handleLocation = new int[2];
		listView.getLocationOnScreen(listLocation);
		handle.getLocationOnScreen(handleLocation);
		int hx = handleLocation[0] - listLocation[0];
		int hy = handleLocation[1] - listLocation[1];
		if (x < hx || x > hx + handle.getWidth() || y < hy || y > hy + handle.getHeight()) {
			return false;
		}
		if (callback.onCancelTouch()) {
			return true;
		}
		dragStart = position;
		dragCurrent = position;
		draggedView = row;
		draggedView.setAlpha(0.5f);
		return true;
	}

	/** Returns true when the event belongs to a drag. */
	boolean onTouchEvent(MotionEvent ev) {
		if (!isDragging()) {
			return false;
		}
		int headers = listView.getHeaderViewsCount();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int position = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
				if (position != AdapterView.INVALID_POSITION && position >= headers && position != dragCurrent) {
					callback.onDrag(dragCurrent - headers, position - headers);
					dragCurrent = position;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int from = dragStart - headers;
				int to = dragCurrent - headers;
				draggedView.setAlpha(1.0f);
				draggedView = null;
				dragStart = AdapterView.INVALID_POSITION;
				dragCurrent = AdapterView.INVALID_POSITION;
				if (ev.getAction() == MotionEvent.ACTION_UP && from != to) {
					callback.onDrop(from, to);
				}
				break;
			default:
				break;
		}
		return true;
	}
}
