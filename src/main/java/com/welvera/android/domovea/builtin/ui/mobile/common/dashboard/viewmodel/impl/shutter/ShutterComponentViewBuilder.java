/*
 * Builds a dashboard tile for a group of shutters. The constructor stores a shutter group helper
 * in the inherited helper field, and prepareCommandsPartView fills the command area with a
 * three-button row whose commands come from that helper. The command row is built against
 * model.dataObject and the inherited services and listener, so both parts act on the same group.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.shutter;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardShutterGroupHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.abstr.GroupDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.CustomViewButtonCommandViewBuilder;

import java.util.List;

public class ShutterComponentViewBuilder extends GroupDashboardComponentViewBuilder {
	
	public ShutterComponentViewBuilder(List<DataObject> shutterlights, DashboardGroupModel model, ViewBuilderArgs args) {
		super(model, args);
		
		// The helper receives the shutter list, the group's data object, the inherited command and
		// status services, listener, image worker and resources, plus the s_shutternostate
		// drawable.
		helper = new DashboardShutterGroupHelper(shutterlights, model.dataObject, commandService, statusService, statusListener, imageWorker, resources, R.drawable.s_shutternostate);
	}
	
	@Override
	protected void prepareCommandsPartView(ViewStub commandViewStub) {
		View inflatedView = CustomViewButtonCommandViewBuilder.inflate(commandViewStub, 3, R.layout.mobile_common_dashboard_viewmodel_impl_tools_3buttonscommand);
		CustomViewButtonCommandViewBuilder customViewButtonCommandViewBuilder = new CustomViewButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, model.dataObject);
		// These casts rely on the constructor having stored a DashboardShutterGroupHelper in
		// helper. Three commands are added to match the count of 3 passed to inflate and the
		// three-button layout.
		customViewButtonCommandViewBuilder.addCommand(((DashboardShutterGroupHelper) helper).getCloseShutterCommand());
		customViewButtonCommandViewBuilder.addCommand(((DashboardShutterGroupHelper) helper).getStopShutterCommand());
		customViewButtonCommandViewBuilder.addCommand(((DashboardShutterGroupHelper) helper).getOpenShutterCommand());
		customViewButtonCommandViewBuilder.renderLayoutClickable(inflatedView, true);
	}
}
