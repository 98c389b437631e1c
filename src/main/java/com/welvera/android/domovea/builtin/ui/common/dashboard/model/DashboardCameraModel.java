/*
 * Dashboard entry holding a list of camera data objects beside the inherited name and description.
 */
package com.welvera.android.domovea.builtin.ui.common.dashboard.model;

import com.welvera.android.domovea.builtin.bo.DataObject;

import java.util.List;

public class DashboardCameraModel extends DashboardModel {

	public List<DataObject> cameras;
}
