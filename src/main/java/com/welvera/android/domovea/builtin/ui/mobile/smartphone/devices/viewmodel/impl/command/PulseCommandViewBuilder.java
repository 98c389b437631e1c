/*
 * Builds the smartphone cell for a pulse device as a command cell with a single button. A helper
 * made in the constructor provides the pulse command. prepareButtonsPart renders that command
 * through a ButtonCommandViewBuilder together with the device's command right, and
 * getCommandNumber reports the single command to the base class.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.command;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.command.PulseCommandViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.command.CommandViewBuilder;

/**
 * View Model for a pulse command device
 */
public class PulseCommandViewBuilder extends CommandViewBuilder {
    private PulseCommandViewBuilderHelper pulseCommandViewBuilderHelper;

    public PulseCommandViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // Takes commandService and resources from the superclass, so it must come after
        // super(...).
        pulseCommandViewBuilderHelper = new PulseCommandViewBuilderHelper(dataObject,commandService,resources);
    }

    @Override
    protected int getCommandNumber() {
        // Must match the single addCommand call in prepareButtonsPart; change both together.
        return 1;
    }

    @Override
    protected void prepareButtonsPart(View buttonsPartView) {
        ButtonCommandViewBuilder buttonsCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        buttonsCommandViewBuilder.addCommand( pulseCommandViewBuilderHelper.getPulseCommand());

        buttonsCommandViewBuilder.render(buttonsPartView, RightsUtils.hasCommandRight(dataObject));
    }

    @Override
    public int getViewModelType() {
        // Numeric type code for this view model; unlike the other builders here, it is a literal
        // rather than a DataObjectViewBuilderTypeEnum constant.
        return 11;
    }


}
