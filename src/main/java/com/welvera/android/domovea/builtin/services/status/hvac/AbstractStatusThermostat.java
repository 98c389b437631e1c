/*
 * Extends the temperature sensor status with the power state, setpoint and HVAC mode that every
 * thermostat status in this package inherits.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HVACModeParamEnum;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusTemperatureSensor;

public class AbstractStatusThermostat extends StatusTemperatureSensor {

    /**
     * Boxed type, so it stays null until assigned.
     */
    public Boolean powerState;

    public Double statusSetpoint;

    public HVACModeParamEnum hvacMode;


    public AbstractStatusThermostat(BaseIdentifier identifier) { super(identifier); }
}
