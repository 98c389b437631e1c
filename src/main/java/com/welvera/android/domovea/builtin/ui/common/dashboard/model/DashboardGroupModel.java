/*
 * Dashboard entry tied to a single DataObject; the thermostat model extends it.
 */
package com.welvera.android.domovea.builtin.ui.common.dashboard.model;

import com.welvera.android.domovea.builtin.bo.DataObject;

public class DashboardGroupModel extends DashboardModel {

	public DataObject dataObject;
}
