package com.welvera.android.domovea.builtin.ui.mobile.common.devices;

import android.graphics.Rect;

/**
 * Action bar popup fragment controller.
 * 
 */
public interface DomoveaTabletActionBarPopupFragmentController {

	/**
	 * @return the source bounds bound to the popup
	 */
	Rect getSource();
}
