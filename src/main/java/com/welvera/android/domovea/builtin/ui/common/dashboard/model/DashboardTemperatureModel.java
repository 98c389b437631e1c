/*
 * Dashboard entry wrapping a single Device held as temperatureDevice.
 */
package com.welvera.android.domovea.builtin.ui.common.dashboard.model;

import com.welvera.android.domovea.builtin.bo.Device;

public class DashboardTemperatureModel extends DashboardModel {

	public Device temperatureDevice;
}
