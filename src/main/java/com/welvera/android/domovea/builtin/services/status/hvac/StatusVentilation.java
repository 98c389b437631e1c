/*
 * Holds a ventilation device's state: its speed and its timer state.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.services.status.common.TimerStateEnum;

public class StatusVentilation extends AbstractStatusObject {
    public StatusVentilation(BaseIdentifier identifier) {
        super(identifier);
    }

    /**
     * Primitive int, so an unset speed reads as 0 rather than null, unlike the boxed fields
     * elsewhere.
     */
    public int speed;

    public TimerStateEnum timerState;
}
