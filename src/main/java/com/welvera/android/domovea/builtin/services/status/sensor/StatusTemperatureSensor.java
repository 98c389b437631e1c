/*
 * Holds temperature sensor status: a nullable reading and its UnitEnum unit. StatusWeatherStation
 * extends this class, so it inherits both fields.
 */
package com.welvera.android.domovea.builtin.services.status.sensor;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class StatusTemperatureSensor extends AbstractStatusObject {

    public Double temperature;
    public UnitEnum temperatureUnit;

    public StatusTemperatureSensor(BaseIdentifier identifier) {
        super(identifier);
    }
}
