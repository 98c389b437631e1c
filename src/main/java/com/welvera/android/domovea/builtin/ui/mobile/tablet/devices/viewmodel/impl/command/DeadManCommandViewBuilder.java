/*
 * Gives a dead-man device its tablet cell and detail layout. The generated device view builder
 * asks for a configuration, and this class answers with a down command under key 1 and an up
 * command under key 2. Both commands come from one helper created in the constructor. The same
 * configuration is returned whether or not isDetailView is set.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.command;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.command.DeadManCommandViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class DeadManCommandViewBuilder extends AbstractGeneratedDeviceViewBuilder {

    private final DeadManCommandViewBuilderHelper deadManCommandViewBuilderHelper; 
    
    public DeadManCommandViewBuilder(Device device, ViewBuilderArgs args) {
    	super(device, args);
    	// The helper is built from the inherited commandService and resources fields, so it is
    	// created after super(...) has run. It is kept final and shared by every configuration
    	// request.
    	deadManCommandViewBuilderHelper = new DeadManCommandViewBuilderHelper(device, commandService, resources);
    }
    
    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.DEADMANBUTTON_VIEWMODEL_TYPE;
    }
    
    @Override
    protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
    	// A fresh configuration is built on every call, so changes made to a returned config never
    	// leak into the next one. Only the global section is filled, so cells and details show the
    	// same buttons.
    	TabletCellsAndDetailsViewsConfig tabletConfigurationViews = new TabletCellsAndDetailsViewsConfig();
    	tabletConfigurationViews.globalViewsConfig.addButtonCommand(1, deadManCommandViewBuilderHelper.getDownCommand());
    	tabletConfigurationViews.globalViewsConfig.addButtonCommand(2, deadManCommandViewBuilderHelper.getUpCommand());
        return tabletConfigurationViews;
    }
}
