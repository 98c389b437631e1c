/*
 * Dashboard entry with its own description, separate from the inherited objectDescription, and a
 * notification count.
 */
package com.welvera.android.domovea.builtin.ui.common.dashboard.model;

public class DashboardNotificationModel extends DashboardModel {

	public String description;
	public int currentNotificationNb;
}
