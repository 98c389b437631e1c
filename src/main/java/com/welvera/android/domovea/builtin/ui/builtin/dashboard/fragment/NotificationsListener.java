package com.welvera.android.domovea.builtin.ui.builtin.dashboard.fragment;

import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardNotificationsModel;

/**
 * Listener for the notifications changes.
 */
public interface NotificationsListener {

	/**
	 * Called when the notifications model changes.
	 * 
	 * @param model the notifications model
	 */
	void refreshNotificationCount(DashboardNotificationsModel model);
}
