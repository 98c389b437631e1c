/*
 * Builds the smartphone cell for an ECS mode selector device as a command cell with three buttons
 * and an expandable part. A helper created in the constructor fills the state part and supplies
 * the switch-off, switch-automatic and restart commands. prepareButtonsPart adds those commands in
 * that order to a ButtonCommandViewBuilder and renders them with the device's command right, and
 * getCommandNumber reports the same count of three.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.hvac;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.ECSModeSelectorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.command.CommandViewBuilder;

/**
 * View Model for ECSModeSelector device
 */
public class ECSModeSelectorViewBuilder extends CommandViewBuilder {

    private final ECSModeSelectorViewBuilderHelper ecsModeSelectorViewBuilderHelper;

    public ECSModeSelectorViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // Built after super(...) because it takes the inherited commandService, statusService,
        // statusListener, imageWorker and resources.
        ecsModeSelectorViewBuilderHelper = new ECSModeSelectorViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    @Override
    protected boolean hasExpandablePart() {
        // Unconditionally true for this device type, unlike builders whose helper decides.
        return true;
    }

    @Override
    protected View prepareStatePartForCellView(View statePartView) {
        return ecsModeSelectorViewBuilderHelper.prepareStatePartForCellView(statePartView);
    }

    @Override
    protected void prepareButtonsPart(View buttonsPartView) {
        ButtonCommandViewBuilder buttonsCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        // Order of these calls is off, automatic, restart, and the builder receives them in that
        // order.
        buttonsCommandViewBuilder.addCommand(ecsModeSelectorViewBuilderHelper.getSwitchOffCommand());
        buttonsCommandViewBuilder.addCommand(ecsModeSelectorViewBuilderHelper.getSwitchAutomaticCommand());
        buttonsCommandViewBuilder.addCommand(ecsModeSelectorViewBuilderHelper.getRestartCommand());

        buttonsCommandViewBuilder.render(buttonsPartView, RightsUtils.hasCommandRight(dataObject));
    }


    @Override
    protected int getCommandNumber() {
        // Must stay equal to the three addCommand calls in prepareButtonsPart; change both
        // together.
        return 3;
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.ECS_MODE_SELECTOR_VIEWMODEL_TYPE;
    }
}
