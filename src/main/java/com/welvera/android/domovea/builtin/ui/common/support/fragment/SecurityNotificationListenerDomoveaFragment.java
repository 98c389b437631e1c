/*
 * Lets a subclass hold one SecurityNotificationsWorker built on a given NotificationService;
 * registering again before unregistering throws IllegalStateException. Unregistering calls cleanUp
 * and clears the field, so it can be called more than once and a new worker can then be
 * registered; onDestroy unregisters before the base class teardown.
 */
package com.welvera.android.domovea.builtin.ui.common.support.fragment;

import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;

public abstract class SecurityNotificationListenerDomoveaFragment extends StatusListenerDomoveaFragment {

	private SecurityNotificationsWorker securityNotificationsWorker;

	protected SecurityNotificationsWorker registerSecurityNotificationWorker(NotificationService notificationService) {
		if (securityNotificationsWorker != null) {
			throw new IllegalStateException("Auto handled notification worker already registered.");
		}
		securityNotificationsWorker = new SecurityNotificationsWorker(notificationService);
		return securityNotificationsWorker;
	}

	protected void unregisterSecurityNotificationWorker() {
		if (securityNotificationsWorker != null) {
			securityNotificationsWorker.cleanUp();
			securityNotificationsWorker = null;
		}
	}

	@Override
	public void onDestroy() {
		// A worker still registered is released here.
		unregisterSecurityNotificationWorker();
		super.onDestroy();
	}
}
