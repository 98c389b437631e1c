/*
 * Builds the dashboard card for the security model. It inflates a dedicated layout into the given
 * stub and passes the status icon and the two status texts to a DashboardGroupSecurityHelper. It
 * then fills a nested stub with a two-button row bound to the helper's alarm-off and alarm-on
 * commands. The helper is created once in the constructor and serves both the status rendering and
 * the command row, so both work from the same model.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.command.DashboardViewButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.StandardDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper.DashboardGroupSecurityHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSecurityModel;

public class SecurityComponentViewBuilder extends StandardDashboardComponentViewBuilder {
	
	/**
	 * Same object as the model given to super, kept here with its concrete type so its dataObject
	 * can be reached without a cast.
	 */
	protected final DashboardSecurityModel securityModelodel;
	
	// A fin de simplifier, deléguer la logique au helper
	protected final DashboardGroupSecurityHelper helper;
	
	public SecurityComponentViewBuilder(
			DashboardSecurityModel securityModel,
			ViewBuilderArgs args) {
		
		super(securityModel, args);

		this.securityModelodel = securityModel;
		
		// The helper gets the model plus the services, workers, resolvers and fragment manager
		// this builder holds, so status display and commands run through this one instance.
		this.helper = new DashboardGroupSecurityHelper(securityModelodel, 
				commandService, 
				statusService, 
				statusListener, 
				imageWorker, resourceWorker, resourceIdByNameResolver, resources, itemsService, fragmentManager);
	}
	
	@Override
	protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub convertView) {
		convertView.setLayoutResource(R.layout.builtin_dashboard_viewmodel_impl_securitydashboardcomponent);
		View view = convertView.inflate();
		
		ImageView imageStatus = (ImageView)view.findViewById(R.id.status_image);
		TextView textStatus = (TextView)view.findViewById(R.id.status_text);
		TextView issueTextStatus = (TextView)view.findViewById(R.id.status_issue_text);
		
		// Icon first, then the status text and the separate issue text, all taken from the
		// helper's reading of the model.
		helper.handleIconStatus(imageStatus);
        helper.handleSecurityStatus(textStatus, issueTextStatus);

		// Command part
		ViewStub commandViewStub = (ViewStub)view.findViewById(R.id.command_part);
		prepareCommandsPartView(commandViewStub);
		
		return view;
	}

	
	protected void prepareCommandsPartView(ViewStub commandViewStub) {
		
		// The count 2 and the two-button layout match the two commands added below; off is added
		// before on.
		View inflatedView = DashboardViewButtonCommandViewBuilder.inflate(commandViewStub, 2, R.layout.builtin_dashboard_viewmodel_command_2buttonscommand);
		DashboardViewButtonCommandViewBuilder commandViewBuilder = new DashboardViewButtonCommandViewBuilder(
				resources, statusService, resourceService, statusListener, securityModelodel.dataObject);

		commandViewBuilder.addCommand(helper.getAlarmOffCommand());
		commandViewBuilder.addCommand(helper.getAlarmOnCommand());

		commandViewBuilder.renderLayoutClickable(inflatedView, true);
	}

}
