/*
 * Base for the automatism and sequence models; it adds the current server's identifier and a list
 * of house-status data objects.
 */
package com.welvera.android.domovea.builtin.ui.common.dashboard.model;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

import java.util.List;

public class DashboardHomeStatusModel extends DashboardModel {

	public BaseIdentifier currentServerIdentifier;
	public List<DataObject> houseStatuses;
}
