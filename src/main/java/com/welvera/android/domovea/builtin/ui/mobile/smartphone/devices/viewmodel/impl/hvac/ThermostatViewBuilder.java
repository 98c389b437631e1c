/*
 * Builds the thermostat view for a device without a heating/cooling mode choice. It installs a
 * plain ThermostatViewBuilderHelper for the base class to use.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.hvac;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.ThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilder;

public class ThermostatViewBuilder extends AbstractThermostatViewBuilder
{

    public ThermostatViewBuilder(Device dataObject, ViewBuilderArgs args)
    {
        super(dataObject, args);

        abstractThermostatViewBuilderHelper =
                new ThermostatViewBuilderHelper(dataObject, commandService, statusService, resourceService, statusListener,
                    imageWorker, resources);
    }

    /**
     * Doing nothing here leaves the detail layout's heatingcooling_part stub uninflated, so no
     * mode buttons appear.
     */
    @Override
    protected void prepareHeatingCoolingPart(View heatingCoolingPart)
    {
    }
}
