/*
 * Builds the dashboard card for a thermostat model. A DashboardThermostatsHelper created in the
 * constructor supplies four mode commands, which prepareCommandsPartView lays out in a four-button
 * row. getIconId supplies a fixed thermostat icon.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.command.DashboardViewButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.BuiltinDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper.DashboardThermostatsHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardThermostatModel;

public class ThermostatsComponentViewBuilder extends BuiltinDashboardComponentViewBuilder {

	/**
	 * Same object as the model passed to super, kept with its concrete type so its dataObject
	 * reaches the command row without a cast.
	 */
	private final DashboardThermostatModel thermostatModel;
	
	// A fin de simplifier, deléguer la logique au helper
	private final DashboardThermostatsHelper helper;

	public ThermostatsComponentViewBuilder(DashboardThermostatModel model,
			ViewBuilderArgs args) {
		
		super(model, args);
		
		this.thermostatModel = model;

		// The helper gets the model and this builder's services, workers, resolver and resources,
		// and it is the only source of the commands added below.
		this.helper = new DashboardThermostatsHelper(thermostatModel, commandService, statusService, statusListener, imageWorker, resourceWorker, resourceIdByNameResolver, resources);
	}
	
	@Override
	protected void prepareCommandsPartView(ViewStub commandViewStub) {
		
		// The count 4 and the four-button layout match the four commands added below: comfort,
		// economy, standby, then building protection.
		View inflatedView = DashboardViewButtonCommandViewBuilder.inflate(commandViewStub, 4, R.layout.builtin_dashboard_viewmodel_command_4buttonscommand);
		DashboardViewButtonCommandViewBuilder commandViewBuilder = new DashboardViewButtonCommandViewBuilder(
				resources, statusService, resourceService, statusListener, thermostatModel.dataObject);

		commandViewBuilder.addCommand(helper.getComfortModeCommand());
		commandViewBuilder.addCommand(helper.getEconomyModeCommand());
		commandViewBuilder.addCommand(helper.getStandbyModeCommand());
		commandViewBuilder.addCommand(helper.getBuildingProtectionModeCommand());

		commandViewBuilder.renderLayoutClickable(inflatedView, true);
	}
	
	@Override
	protected int getIconId() {
		// Fixed drawable, the same whatever the model's state.
		return R.drawable.builtin_menu_thermostat;
	}
}
