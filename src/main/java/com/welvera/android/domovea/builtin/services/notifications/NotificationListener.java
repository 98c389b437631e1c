/*
 * Callback contract for notification events: a new batch, a security batch, a finished
 * notification given by id, and a notification that stopped ringing.
 */
package com.welvera.android.domovea.builtin.services.notifications;

import java.util.List;

public interface NotificationListener {
    public void fireNotificationRaised(List<Notification> notifications);
    public void fireSecurityNotificationRaised(List<Notification> securityNotifications);
    public void fireNotificationDone(String notificationNotificationId);
    public void fireNotificationNotRinging(String notificationId);
}
