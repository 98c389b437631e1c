/*
 * Group model plus a thermostat list, so it carries one DataObject and a list of thermostats.
 */
package com.welvera.android.domovea.builtin.ui.common.dashboard.model;

import com.welvera.android.domovea.builtin.bo.DataObject;

import java.util.List;

public class DashboardThermostatModel extends DashboardGroupModel {

	public List<DataObject> thermostats;
}
