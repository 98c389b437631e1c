/*
 * Gives a push device its tablet layout. A helper built once from the device, command service and
 * resources supplies two commands: stop goes under key 1 and start under key 2 of the global
 * configuration. The generated device view builder reads that configuration for both cell and
 * detail views, since isDetailView is not consulted.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.command;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.command.PushCommandViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class PushCommandViewBuilder extends AbstractGeneratedDeviceViewBuilder {

	private PushCommandViewBuilderHelper pushCommandViewBuilderHelper;
	
    public PushCommandViewBuilder(Device device, ViewBuilderArgs args) {
        super(device, args);
        // Created after super(...) so that the inherited commandService and resources fields
        // passed to the helper already exist.
        pushCommandViewBuilderHelper = new PushCommandViewBuilderHelper(device, commandService, resources);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.PUSHBUTTON_VIEWMODEL_TYPE;
    }
    
    @Override
    protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
    	// A new configuration is made on each call, and the helper's stop command is registered
    	// before start.
    	TabletCellsAndDetailsViewsConfig tabletConfigurationViews = new TabletCellsAndDetailsViewsConfig();
    	tabletConfigurationViews.globalViewsConfig.addButtonCommand(1, pushCommandViewBuilderHelper.getStopCommand());
    	tabletConfigurationViews.globalViewsConfig.addButtonCommand(2, pushCommandViewBuilderHelper.getStartCommand());
        return tabletConfigurationViews;
    }
    
    
}
