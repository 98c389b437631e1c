/*
 * Holds the state of a switchable light as public mutable fields for power and timer, on top of
 * the identifier kept by AbstractStatusObject.
 */
package com.welvera.android.domovea.builtin.services.status.lights;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.services.status.common.TimerStateEnum;

public class StatusLight extends AbstractStatusObject {

    public boolean powerState;
    /**
     * Stays null until assigned, while powerState reads false by default.
     */
    public TimerStateEnum timerState;

    public StatusLight(BaseIdentifier identifier) {
        super(identifier);
    }
}
