/*
 * Callbacks the host activity receives: a rejected filter, and selection count changes.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

public interface CameraArchivesListCallback {
	void onBadFilterParameter();
	void onSelectionChanged(int selectionCount);
}
