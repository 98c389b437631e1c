/*
 * Holds group status: a shutter state, cost and consumption since midnight for gas, water and
 * electricity, and a power state. Every field is boxed or an enum, so each reads null until
 * assigned.
 */
package com.welvera.android.domovea.builtin.services.status.other;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.services.status.shutter.ShutterStateEnum;

public class StatusGroup extends AbstractStatusObject {

    public ShutterStateEnum currentState;
    public Double gasCostSinceMidnight;
    public Double gasConsumptionSinceMidnight;
    public Double waterCostSinceMidnight;
    public Double waterConsumptionSinceMidnight;
    public Double electricalCostSinceMidnight;
    public Double electricalConsumptionSinceMidnight;
    public Boolean powerState;

    public StatusGroup(BaseIdentifier identifier) {
        super(identifier);
    }
}
