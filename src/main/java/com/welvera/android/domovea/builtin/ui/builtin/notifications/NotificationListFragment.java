/*
 * Exposes a newInstance that passes the notification list and layout id straight to
 * AbstractNotificationFragment.newInstance.
 */
package com.welvera.android.domovea.builtin.ui.builtin.notifications;

import com.welvera.android.domovea.builtin.services.notifications.Notification;

import java.util.ArrayList;

public class NotificationListFragment extends AbstractNotificationFragment {

   public static AbstractNotificationFragment newInstance(ArrayList<Notification> dataObjectList, int layoutResId) {

      return AbstractNotificationFragment.newInstance(dataObjectList, layoutResId);

   }
}
