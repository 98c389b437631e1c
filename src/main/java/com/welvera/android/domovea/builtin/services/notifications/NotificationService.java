/*
 * Notification store that is itself a NotificationListener, so connector events come in through
 * the listener methods and are passed on to registered listeners. init needs a live connector;
 * sendResponse and setValidated report user actions back.
 */
package com.welvera.android.domovea.builtin.services.notifications;

import com.welvera.android.domovea.builtin.services.NotConnectedException;

import java.util.List;

public interface NotificationService extends NotificationListener{

    public void init() throws NotConnectedException;

    public void clear();

    public List<Notification> getNotications();

    public List<Notification> getSecurityNotifications();

    public void addNotificationListener(NotificationListener listener);

    public void removeNotificationListener(NotificationListener listener);

    public void sendResponse(Notification notification, NotificationButtonEnum clickedButton) throws NotConnectedException;

    public void setValidated(Notification notification);
}
