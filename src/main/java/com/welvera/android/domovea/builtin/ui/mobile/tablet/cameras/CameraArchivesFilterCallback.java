/*
 * Implemented by CameraArchivesActivity: onFilterChanged reloads its grid and closes both panels,
 * while onLeaveFilter only hides the filter panel.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

import com.welvera.android.domovea.builtin.bo.Camera;

import java.util.Calendar;

/**
 * Callback for Filter panel
 */
public interface CameraArchivesFilterCallback {

	void onFilterChanged(Camera filterObject, Calendar beginDate, Calendar endDate);

	void onLeaveFilter();
}
