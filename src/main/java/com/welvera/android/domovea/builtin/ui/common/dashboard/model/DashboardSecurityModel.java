/*
 * Dashboard entry holding one Device, stored in a field named dataObject.
 */
package com.welvera.android.domovea.builtin.ui.common.dashboard.model;

import com.welvera.android.domovea.builtin.bo.Device;

public class DashboardSecurityModel extends DashboardModel {

	public Device dataObject;
}
