/*
 * Builds the tablet views for an on/off output device by handing the device-specific work to a
 * shared OutputViewBuilderHelper. The constructor creates that helper from the device and from
 * services inherited from AbstractGeneratedDeviceViewBuilder. The state part of the cell view and
 * the buttons of the tablet configuration both come from that one helper, so they read the same
 * device and services.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.output;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.output.OutputViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class OutputViewBuilder extends AbstractGeneratedDeviceViewBuilder {
    /**
     * Created once per builder and reused by both the state part and the button configuration, so
     * every view part built here works against the same device.
     */
    private final OutputViewBuilderHelper outputViewBuilderHelper;

    public OutputViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        this.outputViewBuilderHelper = new OutputViewBuilderHelper(dataObject, commandService, statusService,
                statusListener, imageWorker, resources);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.OUTPUT_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareStatePartForCellView(View rootView) {
        return this.outputViewBuilderHelper.prepareStatePartForCellView(rootView);
    }

    /**
     * A fresh config is built on each call. Turn-off is added with 1 before turn-on is added with
     * 2, and both commands are taken from the same helper instance.
     */
    @Override
    protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
        final TabletCellsAndDetailsViewsConfig config = new TabletCellsAndDetailsViewsConfig();
        config.globalViewsConfig.addButtonCommand(1, this.outputViewBuilderHelper.getTurnOffCommand());
        config.globalViewsConfig.addButtonCommand(2, this.outputViewBuilderHelper.getTurnOnCommand());

        return config;
    }
}
