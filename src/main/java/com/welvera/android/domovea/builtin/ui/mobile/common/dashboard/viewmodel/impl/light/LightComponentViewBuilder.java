/*
 * Builds the command part of a light-group dashboard tile as two buttons: turn off first, then
 * turn on. The constructor puts a DashboardLightGroupHelper into the helper field inherited from
 * GroupDashboardComponentViewBuilder. prepareCommandsPartView casts that field back to reach the
 * light commands, then renders them with CustomViewButtonCommandViewBuilder for the model's data
 * object.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.light;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardLightGroupHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.abstr.GroupDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.CustomViewButtonCommandViewBuilder;

public class LightComponentViewBuilder extends GroupDashboardComponentViewBuilder {

	public LightComponentViewBuilder(DashboardGroupModel model, ViewBuilderArgs viewBuilderArgs) {
		super(model, viewBuilderArgs);

		// The casts in prepareCommandsPartView depend on this assignment. If helper held any other
		// type, they would throw ClassCastException.
		helper = new DashboardLightGroupHelper(model.dataObject, commandService, statusService, statusListener, imageWorker, resources);
	}

	@Override
	protected void prepareCommandsPartView(ViewStub viewStubForCommandPart) {
		// The count 2 and the two-button layout match the two addCommand calls below. Keep them in
		// step if a command is added.
		View commandsPartView = CustomViewButtonCommandViewBuilder.inflate(viewStubForCommandPart, 2, R.layout.mobile_common_dashboard_viewmodel_impl_tools_2buttonscommand);
		CustomViewButtonCommandViewBuilder commandViewBuilder = new CustomViewButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, model.dataObject);

		commandViewBuilder.addCommand(((DashboardLightGroupHelper) helper).getTurnOffCommand());
		commandViewBuilder.addCommand(((DashboardLightGroupHelper) helper).getTurnOnCommand());

		commandViewBuilder.renderLayoutClickable(commandsPartView, true);
	}

}
