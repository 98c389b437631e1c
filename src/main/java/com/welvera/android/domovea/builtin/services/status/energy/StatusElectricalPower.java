/*
 * Electrical device power status, the same in shape as the energy status and relying wholly on
 * inherited fields and methods.
 */
package com.welvera.android.domovea.builtin.services.status.energy;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

/**
 * Provides electrical device status (power)
 */
public class StatusElectricalPower extends AbstractEnergyStatus {

    public StatusElectricalPower(BaseIdentifier identifier) {
        super(identifier);
    }

}
