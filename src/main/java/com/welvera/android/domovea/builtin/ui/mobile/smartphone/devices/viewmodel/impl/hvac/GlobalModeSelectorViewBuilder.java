/*
 * Builds the smartphone cell for an HVAC global mode selector device as a two-command cell with an
 * expandable part. The helper created in the constructor does most of the work: it fills the
 * cell's state part and the detail view. It also supplies the stop and start commands that
 * prepareButtonsPart renders through a ButtonCommandViewBuilder with the device's command right.
 * getCommandNumber reports those two commands to the base class.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.hvac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.GlobalModeSelectorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.command.CommandViewBuilder;

/**
 *
 * View Model for HVAC mode selector device
 *
 */
public class GlobalModeSelectorViewBuilder extends CommandViewBuilder {
    private final GlobalModeSelectorViewBuilderHelper globalModeSelectorViewBuilderHelper;

    public GlobalModeSelectorViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // Besides the inherited services, the helper receives resourceIdByNameResolver, which the
        // other builders here do not pass; it must be created after super(...) has run.
        globalModeSelectorViewBuilderHelper = new GlobalModeSelectorViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources, resourceIdByNameResolver);
    }

    @Override
    protected boolean hasExpandablePart() {
        // Unconditionally true for this device type, rather than decided by the helper.
        return true;
    }

    @Override
    protected View prepareStatePartForCellView(View statePartView) {
        return globalModeSelectorViewBuilderHelper.prepareStatePartForCellView(statePartView);
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater layoutInflater, ViewStub detailPartView) {
        // Detail view construction is handed entirely to the helper, which receives the inflater
        // and the stub and returns the view it produces.
        return globalModeSelectorViewBuilderHelper.prepareDetailPartForDetailCellView(layoutInflater,detailPartView);
    }

    @Override
    protected void prepareButtonsPart(View buttonsPartView) {
        ButtonCommandViewBuilder buttonsCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        // Stop is added before start, and the builder receives them in this order.
        buttonsCommandViewBuilder.addCommand(globalModeSelectorViewBuilderHelper.getStopCommand());
        buttonsCommandViewBuilder.addCommand(globalModeSelectorViewBuilderHelper.getStartCommand());
        buttonsCommandViewBuilder.render(buttonsPartView, RightsUtils.hasCommandRight(dataObject));
    }

    @Override
    protected int getCommandNumber() {
        // Must equal the two addCommand calls in prepareButtonsPart; change both together.
        return 2;
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.GLOBAL_MODE_SELECTOR_VIEWMODEL_TYPE;
    }

}
