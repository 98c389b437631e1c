/*
 * Tariff status with no fields of its own; tariffs and histos come from the base class.
 */
package com.welvera.android.domovea.builtin.services.status.energy;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

public class StatusElectricTariff extends AbstractEnergyStatus {
    
    public StatusElectricTariff(BaseIdentifier identifier) {
        super(identifier);
    }
    
}
