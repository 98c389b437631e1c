/*
 * Holds humidity sensor status as one nullable Double reading, on top of the identifier kept by
 * AbstractStatusObject.
 */
package com.welvera.android.domovea.builtin.services.status.sensor;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

public class StatusHumiditySensor extends AbstractStatusObject {

    public Double humidity;

    public StatusHumiditySensor(BaseIdentifier identifier) {
        super(identifier);
    }
}
