/*
 * Relays security notifications from a NotificationService to bound NotificationsHandler
 * instances. The constructor registers one listener with the service, and cleanUp removes it
 * again. bind adds a handler, lets it reset its holder and pushes the current security
 * notifications to it. Later raised or finished notifications reach each bound handler, and a
 * handler whose view another handler has taken over is dropped from the list when the next event
 * arrives.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools;

import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationListener;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SecurityNotificationsWorker {
    /**
     * bind never prunes this list; stale handlers leave it only during the raised and done
     * callbacks.
     */
    private final List<NotificationsHandler<?>> handlers = new ArrayList<>();
    private final NotificationService notificationService;
    private final NotificationListener notificationListener;

    public SecurityNotificationsWorker(NotificationService notificationService){
        this.notificationService = notificationService;

        notificationListener = new NotificationListener() {
            @Override
            public void fireNotificationRaised(List<Notification> notifications) {
            }

            @Override
            public void fireSecurityNotificationRaised(List<Notification> notifications) {
                final Iterator<NotificationsHandler<?>> iterator = handlers.iterator();
                while(iterator.hasNext()){
                    final NotificationsHandler<?> handler = iterator.next();
                    if(handler.shouldPropagateToView()) {
                        handleNotifications(handler, notifications);
                    } else {
                        iterator.remove();
                    }
                }
            }

            @Override
            public void fireNotificationDone(String zone) {
                final Iterator<NotificationsHandler<?>> iterator = handlers.iterator();
                while(iterator.hasNext()){
                    final NotificationsHandler<?> handler = iterator.next();
                    if(handler.shouldPropagateToView()) {
                        refreshNotifications(handler);
                    } else {
                        iterator.remove();
                    }
                }
            }

            @Override
            public void fireNotificationNotRinging(String zone) {
            }
        };
        notificationService.addNotificationListener(notificationListener);
    }

    public void bind(NotificationsHandler<?> handler){
        handlers.add(handler);
        // The holder is reset synchronously here, while the initial notifications are only posted
        // to the view's queue and shown later.
        handler.handleHolderRecycling();
        refreshNotifications(handler);
    }

    private void refreshNotifications(NotificationsHandler<?> handler){
        handleNotifications(handler, notificationService.getSecurityNotifications());
    }

    private static void handleNotifications(final NotificationsHandler<?> handler, final List<Notification> notifications){
        // Defers handleNotification to the UI thread through the view's message queue, so the
        // handler's view must be non-null here.
        handler.view.post(new Runnable() {
            @Override
            public void run() {
                handler.handleNotification(notifications);
            }
        });
    }

    public void cleanUp(){
        notificationService.removeNotificationListener(notificationListener);
    }
}
