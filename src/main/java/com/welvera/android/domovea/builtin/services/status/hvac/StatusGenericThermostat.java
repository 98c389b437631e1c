/*
 * Extends the shared thermostat status with the heating/cooling mode parameter and the current
 * heating or cooling status, both null until assigned.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HeatingCoolingModeParamEnum;

public class StatusGenericThermostat  extends AbstractStatusThermostat {

    public HeatingCoolingModeParamEnum heatingCoolingMode;

    public HeatingCoolingStatusEnum heatingCoolingStatus;

    public StatusGenericThermostat(BaseIdentifier identifier) {
        super(identifier);
    }
}
