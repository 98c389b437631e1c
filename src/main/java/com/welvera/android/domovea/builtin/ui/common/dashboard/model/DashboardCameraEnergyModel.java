/*
 * Dashboard entry that bundles a camera model, a multi-energy synthesis and a default Group in one
 * object, all public fields set by callers.
 */
package com.welvera.android.domovea.builtin.ui.common.dashboard.model;

import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;

public class DashboardCameraEnergyModel extends DashboardModel {

	public DashboardCameraModel cameraModel;
	public MultiEnergySynthesis multiEnergySynthesis;
	public Group defaultGroup;
}
