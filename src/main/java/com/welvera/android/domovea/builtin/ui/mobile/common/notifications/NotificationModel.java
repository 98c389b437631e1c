/*
 * Pairs one notification with the Runnable that opens its detail view.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.notifications;

import com.welvera.android.domovea.builtin.services.notifications.Notification;

public class NotificationModel {

	public Notification notification;
	public Runnable goToDetail;

}
