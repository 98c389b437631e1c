/*
 * Extends the shutter status with an inclination value for blinds, which stays null until
 * assigned.
 */
package com.welvera.android.domovea.builtin.services.status.shutter;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

public class StatusShutterBlind extends StatusShutter {

    public Integer currentInclinaison;

    public StatusShutterBlind(BaseIdentifier identifier) {
        super(identifier);
    }
}
