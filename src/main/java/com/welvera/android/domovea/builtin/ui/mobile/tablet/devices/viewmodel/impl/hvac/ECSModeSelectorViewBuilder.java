/*
 * Builds the tablet cell for a device that uses the ECS mode selector. The cell's state area goes
 * to ECSModeSelectorViewBuilderHelper. The inline commands are declared as a
 * TabletCellsAndDetailsViewsConfig with three positioned buttons, all taken from that same helper.
 * The helper is created in the constructor once the superclass has set the services and resources
 * it needs.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.ECSModeSelectorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class ECSModeSelectorViewBuilder extends AbstractGeneratedDeviceViewBuilder {
    
    private final ECSModeSelectorViewBuilderHelper ecsModeSelectorViewBuilderHelper;
    
	public ECSModeSelectorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
        // This must follow super(...), because the arguments are inherited fields filled by the
        // superclass constructor.
        ecsModeSelectorViewBuilderHelper = new ECSModeSelectorViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.ECS_MODE_SELECTOR_VIEWMODEL_TYPE;
	}
	
	@Override
	protected View prepareStatePartForCellView(View rootLayoutView) {
	    return ecsModeSelectorViewBuilderHelper.prepareStatePartForCellView(rootLayoutView);
	}

	 @Override
	    protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
	        TabletCellsAndDetailsViewsConfig tabletCellsAndDetailsViewsConfig = new TabletCellsAndDetailsViewsConfig() ;
	        
	        // add the inline commands
	        tabletCellsAndDetailsViewsConfig.globalViewsConfig.addButtonCommand(1, ecsModeSelectorViewBuilderHelper.getSwitchOffCommand());
            tabletCellsAndDetailsViewsConfig.globalViewsConfig.addButtonCommand(2, ecsModeSelectorViewBuilderHelper.getSwitchAutomaticCommand());
            tabletCellsAndDetailsViewsConfig.globalViewsConfig.addButtonCommand(3, ecsModeSelectorViewBuilderHelper.getRestartCommand());
            
            return tabletCellsAndDetailsViewsConfig ;
	    }

}
