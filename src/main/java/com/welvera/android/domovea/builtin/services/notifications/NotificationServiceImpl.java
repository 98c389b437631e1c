/*
 * Keeps the current notifications in one ArrayList per type, all guarded by the instance lock, and
 * relays connector events to UI listeners. Lists are copied under the lock, and listener callbacks
 * run outside it. Every notification is stored, but SettingsService decides which kinds are
 * exposed. While no UI listener is registered, raised batches are also buffered in
 * waitingNotifications and handed to the first listener that registers. A one-thread scheduler
 * ends basic notifications that have a lapsed date by calling fireNotificationDone.
 */
package com.welvera.android.domovea.builtin.services.notifications;

import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NotificationServiceImpl implements NotificationService {

    private final SettingsService settingsService;

    /**
     * Copy-on-write lets the broadcast loops iterate without the lock while listeners add or
     * remove themselves during a callback.
     */
    private List<NotificationListener> uiListeners = new CopyOnWriteArrayList<>();

    private final List<Notification> simpleNotifications = new ArrayList<>();
    private final List<Notification> extendedNotifications = new ArrayList<>();
    private final List<Notification> doorphoneNotifications = new ArrayList<>();
    private final List<Notification> securityNotifications = new ArrayList<>();
    private final List<Notification> waitingNotifications = new ArrayList<>();
    private final List<Notification> sipDoorphoneNotifications = new ArrayList<>();
    /**
     * One thread runs every NotificationFinalizer, so automatic endings, and the listener
     * callbacks they cause, happen on that thread.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);


   public NotificationServiceImpl(SettingsService ss){
       settingsService = ss;
    }

    /**
     * The backlog goes only to the first listener, and only when it is non-empty. Both emptiness
     * checks run before the lock is taken.
     */
    public void addNotificationListener(NotificationListener listener){
//        register notification listener
         if (uiListeners.isEmpty() && !waitingNotifications.isEmpty()){
//             send all the waiting notifications
             List<Notification> notifToSend = new ArrayList<>();
             synchronized (this) {
                 for (Iterator<Notification> iter = waitingNotifications.iterator(); iter.hasNext();) {
                     Notification notif = iter.next();
                     // The backlog is drained in full: entries whose kind is turned off in
                     // settings are dropped here, not kept. Example: a waiting BASIC and a waiting
                     // SECURITY notification, with only security handling on, give a one-element
                     // list.
                     iter.remove();
                     if ((notif.notificationType == NotificationTypeEnum.BASIC_NOTIFICATION && settingsService.handleSequenceNotification())
                       || ((notif.notificationType == NotificationTypeEnum.EXTENDED_NOTIFICATION) && settingsService.handleSequenceNotification())
                       || (notif.notificationType == NotificationTypeEnum.DOORPHONE_NOTIFICATION && settingsService.handleDoorphoneNotification())
                       || (notif.notificationType == NotificationTypeEnum.DOORPHONE_SIP_NOTIFICATION && settingsService.handleDoorphoneNotification())
                       || (notif.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION && settingsService.handleSecurityNotification())){
                         notifToSend.add(notif);
                     }
                 }
             }
             if (! notifToSend.isEmpty()) {
                 // Security entries are also delivered through fireNotificationRaised here. The
                 // listener receives the backlog before it joins uiListeners.
                 listener.fireNotificationRaised(notifToSend);
             }
         }
         uiListeners.add(listener);
    }

    /**
     * Returns a new list: extended, then simple, then doorphone, then security entries, each group
     * only when its setting is on. SIP doorphone entries are not included.
     */
    public synchronized List<Notification> getNotications(){
        List<Notification> resultList = new ArrayList<>();

        if (settingsService.handleSequenceNotification()){
            resultList.addAll(extendedNotifications);
            resultList.addAll(simpleNotifications);
        }

        if (settingsService.handleDoorphoneNotification()){
            resultList.addAll(doorphoneNotifications);
        }

        if (settingsService.handleSecurityNotification()){
            resultList.addAll(securityNotifications);
        }
        return resultList;
    }

    @Override
    public synchronized List<Notification> getSecurityNotifications(){
        List<Notification> returnList = new ArrayList<>();

        if (settingsService.handleSecurityNotification()){
            returnList.addAll(securityNotifications);
        }

        return returnList;
    }

    /**
     * Stores each notification in its type's list whatever the settings say; one with a null type
     * is skipped. Example: a batch with one DOORPHONE_NOTIFICATION and doorphone handling off is
     * stored but raises no callback, because existNonSecurityNotification stays false.
     */
    public void fireNotificationRaised(List<Notification> notifications) {
        boolean existNonSecurityNotification = false;
        boolean existSecurityNotification = false;
        // Each listener receives the full current lists, not just the new batch. They are copied
        // under the lock and handed over outside it, as listeners call back into this service.
        List<Notification> notifs = new ArrayList<>();
        List<Notification> security;

        synchronized (this) {
            for (Notification notification : notifications) {
                if (notification.notificationType == NotificationTypeEnum.BASIC_NOTIFICATION) {
                    if (settingsService.handleSequenceNotification())
                        existNonSecurityNotification = true;
                    simpleNotifications.add(notification);
                    // Only basic notifications can end automatically, and scheduleNotificationEnd
                    // also requires a lapsedDate.
                    scheduleNotificationEnd(notification);
                } else if (notification.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION) {
                    if (settingsService.handleSecurityNotification())
                        existSecurityNotification = true;
                    securityNotifications.add(notification);
                } else if (notification.notificationType == NotificationTypeEnum.DOORPHONE_NOTIFICATION) {
                    if (settingsService.handleDoorphoneNotification())
                        existNonSecurityNotification = true;
                    doorphoneNotifications.add(notification);
                } else if (notification.notificationType == NotificationTypeEnum.EXTENDED_NOTIFICATION) {
                    if (settingsService.handleSequenceNotification())
                        existNonSecurityNotification = true;
                    extendedNotifications.add(notification);
                } else if (notification.notificationType == NotificationTypeEnum.DOORPHONE_SIP_NOTIFICATION) {
                    if (settingsService.handleDoorphoneNotification())
                        existNonSecurityNotification = true;
                    sipDoorphoneNotifications.add(notification);
                }
            }
            if (settingsService.handleSequenceNotification()) {
                notifs.addAll(extendedNotifications);
                notifs.addAll(simpleNotifications);
            }
            if (settingsService.handleDoorphoneNotification()) {
                notifs.addAll(doorphoneNotifications);
                notifs.addAll(sipDoorphoneNotifications);
            }
            // The security snapshot is taken whatever the setting; the setting is checked again
            // before sending.
            security = new ArrayList<>(securityNotifications);

            if (uiListeners.isEmpty()){
                // The whole batch is buffered, kinds turned off in settings included;
                // addNotificationListener filters it when draining.
                waitingNotifications.addAll(notifications);
            }
        }

        for (NotificationListener uiListener : uiListeners) {
            if (existNonSecurityNotification) {
                if (notifs.size() > 0) {
                    // Each listener gets its own copy, so a listener that changes its list leaves
                    // the others' lists untouched.
                    uiListener.fireNotificationRaised(new ArrayList<>(notifs));
                }
            }
            if (existSecurityNotification) {
                if (settingsService.handleSecurityNotification())
                    uiListener.fireSecurityNotificationRaised(new ArrayList<>(security));
            }
        }
    }

    /**
     * Security notifications reach this service through fireNotificationRaised and are sorted by
     * type there; this entry point does nothing.
     */
    public void fireSecurityNotificationRaised(List<Notification> securityNotifications) {

    }

    /**
     * Removes the first entry with this id from each type list, then tells every listener, even
     * when nothing matched. The backlog is searched only while no listener is registered, because
     * it is drained once one registers.
     */
    public void fireNotificationDone(String notificationNotificationId) {
        synchronized (this) {
            removeNotification(notificationNotificationId, simpleNotifications);
            removeNotification(notificationNotificationId, extendedNotifications);
            removeNotification(notificationNotificationId, doorphoneNotifications);
            removeNotification(notificationNotificationId, sipDoorphoneNotifications);
            removeNotification(notificationNotificationId, securityNotifications);

            if (uiListeners.isEmpty()){
                removeNotification(notificationNotificationId, waitingNotifications);
            }
        }

        for(Iterator<NotificationListener> iter = uiListeners.iterator(); iter.hasNext(); ){
            NotificationListener uiListener = iter.next();
            uiListener.fireNotificationDone(notificationNotificationId);
        }
    }

    public void fireNotificationNotRinging(String notificationId) {
        synchronized (this) {
            setNotificationNotRinging(notificationId, sipDoorphoneNotifications);
        }
        for(NotificationListener uiListener : uiListeners){
            uiListener.fireNotificationNotRinging(notificationId);
        }
    }


    /**
     * Removes at most one entry per list. The break right after remove is required: removing
     * through the list rather than the iterator would make the next iter.next() throw
     * ConcurrentModificationException. Null entries are skipped, but a stored entry with a null
     * notificationId throws NullPointerException.
     */
    private void removeNotification(String notificationNotificationId, List<Notification> notifications){
        for(Iterator<Notification> iter = notifications.iterator(); iter.hasNext();){

            Notification cursor = iter.next();
            if (cursor != null && cursor.notificationId.equals(notificationNotificationId)){
                notifications.remove(cursor);
                break;
            }
        }
    }

    /**
     * Marks only the first SIP doorphone entry with this id. Entries of other types keep isRinging
     * true.
     */
    private void setNotificationNotRinging(String notificationId, List<Notification> sipDoorphoneNotifications) {
        for(Iterator<Notification> iter = sipDoorphoneNotifications.iterator(); iter.hasNext();){
            Notification cursor = iter.next();
            if (cursor != null && cursor.notificationId.equals(notificationId)){
                cursor.isRinging = false;
                break;
            }
        }
    }

    /**
     * Throws NotConnectedException when ServicesContext has no connector; otherwise passes the id
     * and button to the connector.
     */
    public void sendResponse(Notification notification, NotificationButtonEnum clickedButton) throws NotConnectedException {
        if (ServicesContext.getInstance().currentConnector == null){
            throw new NotConnectedException();
        }
        ServicesContext.getInstance().currentConnector.sendNotificationResponse(notification.notificationId, clickedButton);
    }

    /**
     * Basic notifications are handled locally. They are removed by equals, which ignores
     * isRinging, and then ended under the fixed id "LOCAL_NOTIFICATION", which listeners receive.
     * Every other type is answered to the connector with OK and stays stored until a done event
     * for its id arrives.
     */
    public void setValidated(Notification notification){
        if (notification.notificationType == NotificationTypeEnum.BASIC_NOTIFICATION){
            synchronized (this) {
                simpleNotifications.remove(notification);
            }
            fireNotificationDone("LOCAL_NOTIFICATION");
        }
        if (notification.notificationType == NotificationTypeEnum.DOORPHONE_SIP_NOTIFICATION ||
                notification.notificationType == NotificationTypeEnum.DOORPHONE_NOTIFICATION ||
                notification.notificationType == NotificationTypeEnum.EXTENDED_NOTIFICATION ||
                notification.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION){
            try {
                // Without a connector the exception is ignored, so nothing is sent or removed.
                sendResponse(notification, NotificationButtonEnum.OK);
            } catch (NotConnectedException e) {
            }
        }
    }

    public void removeNotificationListener(NotificationListener listener){
        uiListeners.remove(listener);
    }

    /**
     * Empties every list, the backlog included, but keeps the listeners and pending finalizers. A
     * finalizer that fires later finds nothing to remove but still notifies the listeners.
     */
    public synchronized void clear(){
        simpleNotifications.clear();
        sipDoorphoneNotifications.clear();
        waitingNotifications.clear();
        extendedNotifications.clear();
        doorphoneNotifications.clear();
        securityNotifications.clear();
    }

    /**
     * Loads the connector's notifications into the lists without notifying listeners. Only
     * security, extended and doorphone entries are kept, and existing entries are not cleared
     * first.
     */
    public void init() throws NotConnectedException {
        if (ServicesContext.getInstance().currentConnector == null){
            throw new NotConnectedException();
        }
        List<Notification> notifications = ServicesContext.getInstance().currentConnector.getNotifications();
        synchronized (this) {
            for (Notification notif : notifications){
                if (notif.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION){
                    securityNotifications.add(notif);
                }
                else if (notif.notificationType == NotificationTypeEnum.EXTENDED_NOTIFICATION){
                    extendedNotifications.add(notif);
                }
                else if (notif.notificationType == NotificationTypeEnum.DOORPHONE_NOTIFICATION){
                    doorphoneNotifications.add(notif);
                }
            }
        }
    }

    /**
     * Schedules the end after the number of seconds CalendarUtils.secondDiff gives between date
     * and lapsedDate, counted from when this runs. A lapsedDate without a date throws here. A
     * delay of zero or less schedules nothing, so the notification stays until a done event
     * arrives.
     */
    private void scheduleNotificationEnd(final Notification notification){
        if (notification.notificationType == NotificationTypeEnum.BASIC_NOTIFICATION && notification.lapsedDate != null){
            Calendar notifStart = Calendar.getInstance();
            notifStart.setTime(notification.date);

            Calendar notifEnd = Calendar.getInstance();
            notifEnd.setTime(notification.lapsedDate);

            int delay = CalendarUtils.secondDiff(notifStart, notifEnd);
            if (delay > 0){
                scheduledExecutorService.schedule(new NotificationFinalizer(notification), delay, TimeUnit.SECONDS);
            }
        }
    }

    private class NotificationFinalizer implements Runnable {

        private final Notification notification;

        private NotificationFinalizer(Notification notification) {
            this.notification = notification;
        }

        public void run() {
            fireNotificationDone(notification.notificationId);
        }
    }
}
