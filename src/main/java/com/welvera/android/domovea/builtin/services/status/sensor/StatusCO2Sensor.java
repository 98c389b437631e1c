/*
 * Holds CO2 sensor status: two nullable concentration readings, one labelled in PPM, and a
 * threshold level from CO2ThresholdEnum.
 */
package com.welvera.android.domovea.builtin.services.status.sensor;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

public class StatusCO2Sensor extends AbstractStatusObject {

    public Double co2Concentration;
    public Double co2ConcentrationPPM;
    public CO2ThresholdEnum co2Threshold;

    public StatusCO2Sensor(BaseIdentifier identifier) {
        super(identifier);
    }
}
