/*
 * Builds the tablet cell views for a priority device, using a helper that supplies the stop and
 * start commands and the cell state part. getTabletConfigurationViews returns the same config for
 * both values of detail: stop in slot 1 and start in slot 2 of the global views config.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.other;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.other.PriorityViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class PriorityViewBuilder extends AbstractGeneratedDeviceViewBuilder {

    /**
     * Created once in the constructor from services inherited from the base class, so it can only
     * run after super(...).
     */
    private final PriorityViewBuilderHelper priorityViewBuilderHelper;

	public PriorityViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
        priorityViewBuilderHelper = new PriorityViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.PRIORITY_VIEWMODEL_TYPE;
	}

    @Override
    protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean detail) {
        // A new config is built on every call; the detail flag does not change which buttons are
        // added.
        TabletCellsAndDetailsViewsConfig config = new TabletCellsAndDetailsViewsConfig();

        config.globalViewsConfig.addButtonCommand(1, priorityViewBuilderHelper.getStopCommand());
        config.globalViewsConfig.addButtonCommand(2, priorityViewBuilderHelper.getStartCommand());

        return config;
    }

    @Override
    protected View prepareStatePartForCellView(View statePart) {
        return priorityViewBuilderHelper.prepareStatePartForCellView(statePart);
    }

}
