/*
 * Builds the smartphone cell for a dead-man device on top of the two-button command layout. The
 * constructor creates a helper that supplies the down and up commands. prepareButtonsPart then
 * hands those commands to a fresh ButtonCommandViewBuilder, which renders them into the given view
 * along with whether the device grants the user command rights.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.command;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.command.DeadManCommandViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.command.TwoButtonsCommandViewBuilder;

/**
 * View Model for DeadMan device
 */
public class DeadManCommandViewBuilder  extends TwoButtonsCommandViewBuilder {

    private final DeadManCommandViewBuilderHelper deadManCommandViewBuilderHelper;

    public DeadManCommandViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // Created only after super(...), because it is given the inherited commandService and
        // resources fields.
        deadManCommandViewBuilderHelper = new DeadManCommandViewBuilderHelper(dataObject, commandService, resources);
    }

    @Override
    protected void prepareButtonsPart(View buttonsPartView) {
        ButtonCommandViewBuilder buttonsCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener,  dataObject);
                
        // Down is added before up, so the builder receives the commands in the order of these
        // calls.
        buttonsCommandViewBuilder.addCommand(deadManCommandViewBuilderHelper.getDownCommand());
        buttonsCommandViewBuilder.addCommand(deadManCommandViewBuilderHelper.getUpCommand());

        // The rights check runs on each call, and its result goes to render as the second
        // argument.
        buttonsCommandViewBuilder.render(buttonsPartView, RightsUtils.hasCommandRight(dataObject));
    }
    
}
