/*
 * Holds binary output status with the same power and timer fields as StatusLight, but it extends
 * AbstractStatusObject directly, so it is not a StatusLight.
 */
package com.welvera.android.domovea.builtin.services.status.output;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.services.status.common.TimerStateEnum;

public class StatusBinaryOuput extends AbstractStatusObject {

    public boolean powerState;
    public TimerStateEnum timerState;

    public StatusBinaryOuput(BaseIdentifier identifier) {
        super(identifier);
    }
}
