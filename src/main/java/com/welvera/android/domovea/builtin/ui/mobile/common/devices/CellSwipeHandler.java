/*
 * Callbacks a row touch listener uses to report taps and swipes and to read which row is currently
 * swiped, where NO_SELECTION means none.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices;

import android.view.View;

public interface CellSwipeHandler {

	public void handleCellClick(View view, int position);

	public void handleCellSwipe(int position);

	public static final int NO_SELECTION = -1;
	
	int getCurrentSwipedItemPosition();
}
