/*
 * Builds the tablet cell and detail views for a global mode selector device, which offers stop and
 * start commands. The constructor creates a GlobalModeSelectorViewBuilderHelper, and all state
 * rendering and the detail part are passed to it. The cell command part places stop and start at
 * inline positions 1 and 2, while the detail command-and-state part renders them as a two-button
 * row above a state area that the helper fills. Both command renders receive the device's command
 * right from RightsUtils.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.GlobalModeSelectorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;

public class GlobalModeSelectorViewBuilder extends AbstractGeneratedDeviceViewBuilder {

    public GlobalModeSelectorViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        // Unlike the thermostat helpers, this one also gets the resource id resolver from the base
        // class.
        globalModeSelectorViewBuilderHelper = new GlobalModeSelectorViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources, resourceIdByNameResolver);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.GLOBAL_MODE_SELECTOR_VIEWMODEL_TYPE;
    }

    @Override
    protected boolean hasSpecificDetailPart() {
        // Always true, so the detail part is requested for every global mode selector.
        return true;
    }

    @Override
    protected View prepareCommandPartForCellView(View view) {
        // A stub is inflated on first use; an already inflated, recycled view is reused as is.
        if (view instanceof ViewStub) {
            view = InlineCommandViewBuilder.inflate((ViewStub) view);
        }
        InlineCommandViewBuilder inlineCommandViewBuilder = new InlineCommandViewBuilder(resources);

        // Stop goes to position 1 and start to position 2; the detail row below keeps the same
        // order.
        inlineCommandViewBuilder.addButtonCommand(1, globalModeSelectorViewBuilderHelper.getStopCommand());
        inlineCommandViewBuilder.addButtonCommand(2, globalModeSelectorViewBuilderHelper.getStartCommand());

        inlineCommandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
        return view;
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_globalmodeselector_detailcommandstatepart_viewmodel);
        View detailpartView = viewStub.inflate();
        // The button part is inflated for two buttons, matching the two commands added next.
        View commandPart = ButtonCommandViewBuilder.inflate((ViewStub) detailpartView.findViewById(R.id.commands), 2);
        ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        buttonCommandViewBuilder.addCommand(globalModeSelectorViewBuilderHelper.getStopCommand());
        buttonCommandViewBuilder.addCommand(globalModeSelectorViewBuilderHelper.getStartCommand());
        buttonCommandViewBuilder.render(commandPart, RightsUtils.hasCommandRight(dataObject));

        // The helper's cell state method fills the detail layout's state view, so cell and detail
        // show the same state.
        globalModeSelectorViewBuilderHelper.prepareStatePartForCellView(detailpartView.findViewById(R.id.state));

        return detailpartView;
    }

    @Override
    protected View prepareStatePartForCellView(View view) {
        return globalModeSelectorViewBuilderHelper.prepareStatePartForCellView(view);
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub) {
        return globalModeSelectorViewBuilderHelper.prepareDetailPartForDetailCellView(inflater, viewStub);
    }

    /**
     * Final and set in the constructor; every prepare method relies on it.
     */
    private final GlobalModeSelectorViewBuilderHelper globalModeSelectorViewBuilderHelper;
}
