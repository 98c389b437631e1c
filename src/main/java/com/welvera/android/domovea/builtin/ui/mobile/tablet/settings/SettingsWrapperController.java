/*
 * Controller contract for the settings popup; it adds a notice that the popup was closed.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.settings;

import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.DomoveaTabletActionBarPopupFragmentController;

public interface SettingsWrapperController extends DomoveaTabletActionBarPopupFragmentController
{
	/**
	 * Called from SettingsWrapperFragment.onCancel.
	 */
	void onPopupClosed();
}
