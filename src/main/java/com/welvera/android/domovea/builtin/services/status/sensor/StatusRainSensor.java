/*
 * Holds rain sensor status as one primitive flag, which reads false until set.
 */
package com.welvera.android.domovea.builtin.services.status.sensor;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

public class StatusRainSensor extends AbstractStatusObject {

    public boolean isRaining;

    public StatusRainSensor(BaseIdentifier identifier) {
        super(identifier);
    }
}
