package com.welvera.android.domovea.builtin.services.status.sensor;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

public class StatusWindSpeedSensor extends AbstractStatusObject {

    public Double speed;

    /**
     * speed is null until set.
     */
    public StatusWindSpeedSensor(BaseIdentifier identifier) {
        super(identifier);
    }
}
