/*
 * Electric meter consumption status; it adds nothing to AbstractEnergyStatus and only passes the
 * identifier to the base constructor.
 */
package com.welvera.android.domovea.builtin.services.status.energy;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

public class StatusElectricMeterConsumption extends AbstractEnergyStatus {

    public StatusElectricMeterConsumption(BaseIdentifier identifier) {
        super(identifier);
    }

}
