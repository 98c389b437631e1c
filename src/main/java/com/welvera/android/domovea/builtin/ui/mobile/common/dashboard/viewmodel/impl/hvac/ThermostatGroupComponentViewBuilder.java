/*
 * Builds a thermostat-group dashboard tile. It inflates the group layout, shows a fixed neutral
 * thermostat image and hides the status text, then fills the command stub with four mode buttons.
 * DashboardThermostatGroupHelper supplies the comfort, economy, standby and building-protection
 * commands. CustomViewButtonCommandViewBuilder renders those commands into the four-button layout,
 * tied to the model's data object. This class sets no status-driven image here, so the tile shows
 * no live state.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.hvac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardThermostatGroupHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.abstr.StandardDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.CustomViewButtonCommandViewBuilder;

public class ThermostatGroupComponentViewBuilder extends StandardDashboardComponentViewBuilder {
	
	private final DashboardThermostatModel thermostatModel;

	private final DashboardThermostatGroupHelper helper;

	public ThermostatGroupComponentViewBuilder(DashboardThermostatModel model, ViewBuilderArgs viewBuilderArgs) {
		super(model, viewBuilderArgs);
		this.thermostatModel = model;

		helper = new DashboardThermostatGroupHelper(model.dataObject, commandService, statusService, statusListener, imageWorker, resources);
	}

	/**
	 * Called from prepareComponentView once the command stub is found. The count 4 passed to
	 * inflate, the four-button layout and the four addCommand calls must stay in step if a mode is
	 * added or removed.
	 */
	protected void prepareCommandsPartView(ViewStub viewStubForCommandPart) {
		View commandsPartView = CustomViewButtonCommandViewBuilder.inflate(viewStubForCommandPart, 4, R.layout.mobile_common_dashboard_viewmodel_impl_tools_4buttonscommand);
		CustomViewButtonCommandViewBuilder commandViewBuilder = new CustomViewButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, thermostatModel.dataObject);

		commandViewBuilder.addCommand(helper.getComfortModeCommand());
		commandViewBuilder.addCommand(helper.getEconomyModeCommand());
		commandViewBuilder.addCommand(helper.getStandbyModeCommand());
		commandViewBuilder.addCommand(helper.getBuildingProtectionModeCommand());

		commandViewBuilder.renderLayoutClickable(commandsPartView, true);
	}

	@Override
	protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.mobile_common_dashboard_viewmodel_impl_groupviewmodel);
		View view = viewStub.inflate();
		//Search image / text state indication view
		ImageView status_image = (ImageView) view.findViewById(R.id.status_image);
		// Sets a fixed neutral image. Nothing in this class changes it later.
		status_image.setImageDrawable(resources.getDrawable(R.drawable.stateindication_thermostat_state_thermostatneutral));
		TextView status_text = (TextView) view.findViewById(R.id.status_text);
		// GONE, unlike INVISIBLE, also removes the text from the layout so it takes up no space.
		status_text.setVisibility(View.GONE);

		// The command stub is looked up inside the freshly inflated group view, then inflated by
		// prepareCommandsPartView.
		ViewStub commandPartViewStub = (ViewStub) view.findViewById(R.id.command_part);
		prepareCommandsPartView(commandPartViewStub);

		return view;
	}
}
