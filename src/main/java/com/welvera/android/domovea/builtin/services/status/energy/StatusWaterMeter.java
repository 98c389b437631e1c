/*
 * Water meter status that uses the inherited volume, flow and totalVolume fields without adding
 * any.
 */
package com.welvera.android.domovea.builtin.services.status.energy;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

public class StatusWaterMeter extends AbstractEnergyStatus {

    public StatusWaterMeter(BaseIdentifier identifier) {
        super(identifier);
    }

}
