/*
 * Plain thermostat view builder: it gives the base class a ThermostatViewBuilderHelper and builds
 * no heating/cooling buttons.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.ThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilder;

public class ThermostatViewBuilder extends AbstractThermostatViewBuilder {
    public ThermostatViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        this.abstractThermostatViewBuilderHelper = new ThermostatViewBuilderHelper(dataObject, commandService, statusService, resourceService, statusListener, imageWorker, resources);
    }

    /**
     * Overrides the base hook with no work, so this device type shows no heating/cooling commands.
     */
    @Override
    protected void prepareHeatingCoolingPart(View detailpartView) {
        // Nothing to prepare
    }
}
