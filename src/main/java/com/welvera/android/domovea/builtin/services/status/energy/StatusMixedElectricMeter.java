/*
 * Mixed electric meter status with no members beyond a constructor that passes the identifier on.
 */
package com.welvera.android.domovea.builtin.services.status.energy;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

public class StatusMixedElectricMeter extends AbstractEnergyStatus {

    public StatusMixedElectricMeter(BaseIdentifier identifier) {
        super(identifier);
    }

}
