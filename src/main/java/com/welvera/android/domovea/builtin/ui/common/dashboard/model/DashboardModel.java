/*
 * Root dashboard model with a public name and description, both null until assigned.
 */
package com.welvera.android.domovea.builtin.ui.common.dashboard.model;

public class DashboardModel {

	public String objectName;
	public String objectDescription;
}
