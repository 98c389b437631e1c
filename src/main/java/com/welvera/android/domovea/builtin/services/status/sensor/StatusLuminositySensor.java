/*
 * Holds luminosity sensor status: a nullable numeric reading and a LuminosityThresholdEnum level,
 * both null until assigned.
 */
package com.welvera.android.domovea.builtin.services.status.sensor;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

public class StatusLuminositySensor extends AbstractStatusObject {

    public Double luminosity;
    public LuminosityThresholdEnum luminosityThresholdState;

    public StatusLuminositySensor(BaseIdentifier identifier) {
        super(identifier);
    }
}
