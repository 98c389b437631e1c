/*
 * Adds to the shared thermostat status the unit of its setpoint temperature, kept as a UnitEnum
 * that stays null until set.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class StatusThermostat extends AbstractStatusThermostat {
    public StatusThermostat(BaseIdentifier identifier) {
        super(identifier);
    }

    public UnitEnum setpointTemperatureUnit;
}
