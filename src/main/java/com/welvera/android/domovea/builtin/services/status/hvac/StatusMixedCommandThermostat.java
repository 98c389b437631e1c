/*
 * Extends the heating/cooling thermostat status with the current heating or cooling status, which
 * HeatingCoolingStatusEnum's helpers can test.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

public class StatusMixedCommandThermostat extends StatusHeatingCoolingThermostat {

    public StatusMixedCommandThermostat(BaseIdentifier identifier) {
        super(identifier);
    }

    public HeatingCoolingStatusEnum heatingCoolingStatus;
}
