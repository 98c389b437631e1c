/*
 * Click events of the archives command panel, forwarded by CameraArchivesCommandFragment to its
 * host activity.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

public interface CameraArchivesCommandCallback {

	void onFilterButtonClicked();

	void onCancelButtonClicked();
	
	void onSelectAllButtonClicked();

	void onDeleteButtonClicked();

	void onSendButtonClicked();
}
