/*
 * Dashboard entry carrying a list of Notification objects beside the inherited name and
 * description.
 */
package com.welvera.android.domovea.builtin.ui.common.dashboard.model;

import com.welvera.android.domovea.builtin.services.notifications.Notification;

import java.util.List;

public class DashboardNotificationsModel extends DashboardModel {

	public List<Notification> notifications;
}
