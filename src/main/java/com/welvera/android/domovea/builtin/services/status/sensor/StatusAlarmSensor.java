/*
 * Holds alarm sensor status as a single primitive flag, which reads false until set, on top of the
 * base identifier.
 */
package com.welvera.android.domovea.builtin.services.status.sensor;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

public class StatusAlarmSensor extends AbstractStatusObject {

    public boolean alarmStatus;

    public StatusAlarmSensor(BaseIdentifier identifier) {
        super(identifier);
    }
}
