/*
 * Adds a heating/cooling mode to the shared thermostat status; StatusATC and
 * StatusMixedCommandThermostat build on this class.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HeatingCoolingModeParamEnum;

public class StatusHeatingCoolingThermostat extends AbstractStatusThermostat {

    public StatusHeatingCoolingThermostat(BaseIdentifier identifier) {
        super(identifier);
    }

    public HeatingCoolingModeParamEnum heatingCoolingMode;
}
