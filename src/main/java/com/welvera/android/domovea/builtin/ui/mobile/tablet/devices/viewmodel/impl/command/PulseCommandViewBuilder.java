/*
 * Gives a pulse device its tablet layout. The generated device view builder asks for a
 * configuration and receives a single pulse button under key 1, supplied by a helper built once
 * from the device, command service and resources. isDetailView is ignored, so cell and detail
 * views match.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.command;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.command.PulseCommandViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class PulseCommandViewBuilder extends AbstractGeneratedDeviceViewBuilder {

    private PulseCommandViewBuilderHelper pulseCommandViewBuilderHelper;
	public PulseCommandViewBuilder(Device device, ViewBuilderArgs args) {
    	super(device, args);
    	// Runs after super(...) so that the inherited commandService and resources fields used by
    	// the helper are already in place.
    	pulseCommandViewBuilderHelper = new PulseCommandViewBuilderHelper(device ,commandService, resources);
    }
    
    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.PULSEBUTTON_VIEWMODEL_TYPE;
    }

    @Override
    protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
        // Each call builds a new configuration holding only the pulse command in the global
        // section.
        TabletCellsAndDetailsViewsConfig tabletConfigurationViews = new TabletCellsAndDetailsViewsConfig();
        tabletConfigurationViews.globalViewsConfig.addButtonCommand(1, pulseCommandViewBuilderHelper.getPulseCommand());
        return tabletConfigurationViews;
    }

}
