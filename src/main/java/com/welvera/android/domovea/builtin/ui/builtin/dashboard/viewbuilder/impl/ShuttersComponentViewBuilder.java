/*
 * Builds the dashboard card for a shutter group. The constructor stores a
 * DashboardShuttersGroupHelper, built over the given shutters and group model, as the inherited
 * groupHelper. prepareCommandsPartView then fills the command stub with a three-button row wired
 * to that helper's close, stop and open commands.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.command.DashboardViewButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.GroupDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper.DashboardShuttersGroupHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;

import java.util.List;

public class ShuttersComponentViewBuilder extends GroupDashboardComponentViewBuilder {

	public ShuttersComponentViewBuilder(List<DataObject> shutters,
										DashboardGroupModel shutterGroupModel,
										ViewBuilderArgs args) {
		
		super(shutterGroupModel, args);
		// The shutter list goes only to the helper, while the group model also goes to super; the
		// casts in prepareCommandsPartView depend on this assignment.
		this.groupHelper = new DashboardShuttersGroupHelper(shutters, shutterGroupModel, commandService, statusService, statusListener, imageWorker, resourceWorker, resourceIdByNameResolver, resources);
	}

	/**
	 * Inflate la view du panneau de boutons pour les volets
	 */
	@Override
	protected void prepareCommandsPartView(ViewStub commandViewStub) {
		
		// The count 3 and the three-button layout match the three commands added below, in close,
		// stop, open order.
		View inflatedView = DashboardViewButtonCommandViewBuilder.inflate(commandViewStub, 3, R.layout.builtin_dashboard_viewmodel_command_3buttonscommand);
		DashboardViewButtonCommandViewBuilder commandViewBuilder = new DashboardViewButtonCommandViewBuilder(
				resources, statusService, resourceService, statusListener, model.dataObject);

		commandViewBuilder.addCommand(((DashboardShuttersGroupHelper)groupHelper).getCloseShutterCommand());
		commandViewBuilder.addCommand(((DashboardShuttersGroupHelper)groupHelper).getStopShutterCommand());
		commandViewBuilder.addCommand(((DashboardShuttersGroupHelper)groupHelper).getOpenShutterCommand());

		// Bound to the group model's dataObject, which was passed to the command builder above.
		commandViewBuilder.renderLayoutClickable(inflatedView, true);
	}

}
