/*
 * Electrical device energy status, an AbstractEnergyStatus that adds nothing beyond passing the
 * identifier to the base constructor.
 */
package com.welvera.android.domovea.builtin.services.status.energy;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

/**
 * Provides electrical device status
 */
public class StatusElectricalEnergy extends AbstractEnergyStatus {

    public StatusElectricalEnergy(BaseIdentifier identifier) {
        super(identifier);
    }

}
