package com.welvera.android.domovea.builtin.ui.mobile.common.devices;

/**
 * Action bar modal popup fragment controller.
 * 
 */
public interface DomoveaTabletActionBarModalPopupFragmentController {

	/**
	 * Called when a popup is shown.
	 */
	void onPopupShown();

	/**
	 * Called when a popup is closed.
	 */
	void onPopupClosed();
}
