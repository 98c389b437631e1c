/*
 * Production counterpart of the consumption meter status, which likewise inherits every field and
 * today's calculations unchanged.
 */
package com.welvera.android.domovea.builtin.services.status.energy;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

public class StatusElectricMeterProduction extends AbstractEnergyStatus {

    public StatusElectricMeterProduction(BaseIdentifier identifier) {
        super(identifier);
    }

}
