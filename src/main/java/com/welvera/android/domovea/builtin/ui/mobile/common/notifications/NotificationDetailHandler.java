/*
 * Callbacks for a notification list and detail host; the detail fragment uses only closeDetail,
 * from goBack.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.notifications;

import com.welvera.android.domovea.builtin.services.notifications.Notification;

import java.util.List;

public interface NotificationDetailHandler {

	void notificationListLoaded(List<Notification> notifications);

	void gotoDetail(Notification notification);

	void closeDetail();
}
