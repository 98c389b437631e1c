/*
 * Gas meter status; its volume, flow and today's sums all come from AbstractEnergyStatus.
 */
package com.welvera.android.domovea.builtin.services.status.energy;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

public class StatusGasMeter extends AbstractEnergyStatus {
    
    public StatusGasMeter(BaseIdentifier identifier) {
        super(identifier);
    }
}
