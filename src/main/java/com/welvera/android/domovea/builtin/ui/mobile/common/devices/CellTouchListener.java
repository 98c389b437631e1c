/*
 * Turns raw touches on a list row into a tap or a horizontal swipe, reported to a
 * CellSwipeHandler. A press records its start point, arms swipe detection only when this row is
 * not already the swiped one, and clears any current swipe. The release then measures the movement
 * to choose between a swipe, a tap or nothing.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices;

import android.view.MotionEvent;
import android.view.View;

public class CellTouchListener implements View.OnTouchListener {

	private final CellSwipeHandler cellSwipeHandler;
	private int position;
	private float downX;
	private float downY;
	private boolean swipping;

	// minimal horizontal distance for a touch to be handled as a swipe
	private final static int MIN_DISTANCE = 40;

	public CellTouchListener(CellSwipeHandler cellSwipeHandler, int position) {
		this.cellSwipeHandler = cellSwipeHandler;
		this.position = position;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// A touch that starts on the row that is already swiped leaves swipping unset, so its
			// release only clears the pressed state.
			if (position != cellSwipeHandler.getCurrentSwipedItemPosition()) {
				swipping = true;
			}
			if (cellSwipeHandler.getCurrentSwipedItemPosition() != CellSwipeHandler.NO_SELECTION) {
				cellSwipeHandler.handleCellSwipe(CellSwipeHandler.NO_SELECTION);
			}
			v.setPressed(true);

			// Returning true claims the gesture, so the later UP event is delivered here.
			return true;

		case MotionEvent.ACTION_MOVE:
			break;

		case MotionEvent.ACTION_CANCEL:
			swipping = false;
			v.setPressed(false);
			break;

		case MotionEvent.ACTION_UP:
			if (swipping) {
				swipping = false;

				// Example: a press at x=100 and a release at x=160 give -60, whose size exceeds
				// 40, so a swipe of this row is reported. Either direction has the same effect.
				float swipeDetectedX = downX - event.getX();
				if (Math.abs(swipeDetectedX) > MIN_DISTANCE) {
					if (swipeDetectedX < 0) {
						cellSwipeHandler.handleCellSwipe(position);
						v.setPressed(false);
						return true;
					}
					if (swipeDetectedX > 0) {
						cellSwipeHandler.handleCellSwipe(position);
						v.setPressed(false);
						return true;
					}
				} else {
					float swipeDetectedY = downY - event.getY();
					v.setPressed(false);
					// A move of at most 40 pixels sideways and under 5 vertically counts as a tap.
					// A larger vertical move returns false without calling the handler.
					if (Math.abs(swipeDetectedY) < 5) {
						cellSwipeHandler.handleCellClick(v, position);
						return true;
					} else {
						return false;
					}
				}
			} else {
				v.setPressed(false);
				break;
			}
		}
		return false;
	}
}
