/*
 * Pulse electric meter status; every reading and daily calculation is inherited unchanged from the
 * base class.
 */
package com.welvera.android.domovea.builtin.services.status.energy;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

public class StatusPulseElectricMeter extends AbstractEnergyStatus {

    public StatusPulseElectricMeter(BaseIdentifier identifier) {
        super(identifier);
    }

}
