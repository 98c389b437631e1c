/*
 * Builds the tablet cell for a Group, sending the state area to a shared GroupViewBuilderHelper
 * and filling the command area with inline buttons chosen by what the group contains.
 * prepareCommandPartForCellView first inflates a ViewStub if it gets one. It then picks the
 * lights, shutters or combined layout and registers positioned buttons and separators on a fresh
 * InlineCommandViewBuilder. Finally it renders them into the root view. The helper's commands
 * supply every button, so the state and command areas act on the same group.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.group;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.group.GroupViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;

public class GroupViewBuilder extends BasicDataObjectViewBuilder<Group> {

	
	/**
	 * Java runs field initializers after super(...) returns, so the inherited dataObject, services
	 * and resources read here are the values the superclass constructor left.
	 */
	private final  GroupViewBuilderHelper groupViewBuilderHelper = new GroupViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources) ; 
	
	public GroupViewBuilder(Group dataObject, ViewBuilderArgs viewBuilderArgs) {
		super(dataObject,viewBuilderArgs);
	}
	
	@Override
	protected String getDescription() {
		return dataObject.objectDescription;
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.GROUP_VIEWMODEL_TYPE;
	}

	@Override
	protected View prepareStatePartForCellView(View rootLayoutView) {
		return groupViewBuilderHelper.prepareStatePartForCellView(rootLayoutView);
	}
	
	@Override
	protected View prepareCommandPartForCellView(View rootLayoutView) {
		// ensure the view is inflated		
		if(rootLayoutView instanceof ViewStub) {
			// case the tablet inline helper FW
			rootLayoutView = InlineCommandViewBuilder.inflate((ViewStub)rootLayoutView);
		}
		
		// create command view builder
        Group group = this.dataObject;
    	// A new builder is made on each call, so commands registered for one render never carry
    	// over to the next.
    	InlineCommandViewBuilder inlineCommandViewBuilder = new InlineCommandViewBuilder(resources);
    	
		// case shutters & lights
    	if(group.hasShutter() && group.hasLight()) {
    		prepareShuttersAndLightsCommandView(inlineCommandViewBuilder);
		// case lights		
    	}else if(group.hasLight()) {
    		prepareLightsCommandView(inlineCommandViewBuilder);
		// case shutters				
    	}else if(group.hasShutter()) {
			prepareShuttersCommandView(inlineCommandViewBuilder);
		}
    	
    	// Rendering comes after every button and separator has been registered on the builder.
    	inlineCommandViewBuilder.render(rootLayoutView, true);
		// The inflated view is returned in place of the stub, so the caller keeps the real layout.
		return rootLayoutView;
	}
	
	/**
	 * Positions are 1-based: lights take 1 and 2, so the shutter close, stop and open buttons
	 * start at 3 and end at 5.
	 */
	private void prepareShuttersAndLightsCommandView(InlineCommandViewBuilder inlineCommandViewBuilder) {
		inlineCommandViewBuilder.addButtonCommand(1, groupViewBuilderHelper.getTurnOffLightsCommand());
		inlineCommandViewBuilder.addButtonCommand(2, groupViewBuilderHelper.getTurnOnLightsCommand());
		inlineCommandViewBuilder.addCommandSeparator(2);
		inlineCommandViewBuilder.addButtonCommand(3, groupViewBuilderHelper.getCloseShuttersCommand());
		inlineCommandViewBuilder.addButtonCommand(4, groupViewBuilderHelper.getStopShuttersCommand());
		inlineCommandViewBuilder.addButtonCommand(5, groupViewBuilderHelper.getOpenShuttersCommand());
		inlineCommandViewBuilder.addCommandSeparator(5);
	}
	
	/**
	 * With no lights the shutter trio moves down to positions 1 to 3 and no separators are
	 * registered.
	 */
	private void prepareShuttersCommandView(InlineCommandViewBuilder inlineCommandViewBuilder) {
		inlineCommandViewBuilder.addButtonCommand(1, groupViewBuilderHelper.getCloseShuttersCommand());
		inlineCommandViewBuilder.addButtonCommand(2, groupViewBuilderHelper.getStopShuttersCommand());
		inlineCommandViewBuilder.addButtonCommand(3, groupViewBuilderHelper.getOpenShuttersCommand());
	}
	
	private void prepareLightsCommandView(InlineCommandViewBuilder inlineCommandViewBuilder) {
		inlineCommandViewBuilder.addButtonCommand(1, groupViewBuilderHelper.getTurnOffLightsCommand());
		inlineCommandViewBuilder.addButtonCommand(2, groupViewBuilderHelper.getTurnOnLightsCommand());
	}
	
	
	@Override
	protected boolean hasDetailPart() {
		return true;
	}	
	
	@Override
	protected boolean hideDetailArrow() {
		// hide the transitional arrow
		return true;
	}

}
