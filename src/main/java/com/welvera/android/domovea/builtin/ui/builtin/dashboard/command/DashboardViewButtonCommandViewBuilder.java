/*
 * A dashboard-specific AbstractButtonCommandViewBuilder whose constructor passes every argument
 * unchanged to the superclass. Its static inflate creates a new ButtonCommandViewHolder on each
 * call and delegates to the superclass's four-argument inflate with the same stub, command count
 * and layout id.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.command;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.AbstractButtonCommandViewBuilder;

public class DashboardViewButtonCommandViewBuilder extends
		AbstractButtonCommandViewBuilder {

	public DashboardViewButtonCommandViewBuilder(Resources resources,
			StatusService statusService, ResourceService resourceService,
			StatusSubsetListenerImpl statusListener, DataObject dataObject) {
		super(resources, statusService, resourceService, statusListener, dataObject);
	}
	
	public static View inflate(ViewStub viewStub, int commandCount, int layoutId) {
		ButtonCommandViewHolder buttonCommandViewHolder = new ButtonCommandViewHolder();
		// The holder is created per call, so separate inflations do not share one holder instance.
		return inflate(viewStub, commandCount, layoutId, buttonCommandViewHolder);
	}
	
}
