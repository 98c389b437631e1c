/*
 * Holds weather station status: it inherits temperature and unit, and adds wind speed, rain, wind
 * and frost flags, luminosity with its threshold level, and a weather state.
 */
package com.welvera.android.domovea.builtin.services.status.sensor;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

public class StatusWeatherStation extends StatusTemperatureSensor {
    public Double speed;
    public boolean isRaining;
    public boolean isWindAlarm;
    public boolean isFrostAlarm;
    public Double luminosity;
    public LuminosityThresholdEnum luminosityThreshold;
    public WeatherStationStateEnum weatherStationState;

    public StatusWeatherStation(BaseIdentifier identifier) {
        super(identifier);
    }
}
