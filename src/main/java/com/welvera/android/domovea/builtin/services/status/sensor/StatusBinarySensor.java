/*
 * Holds binary sensor status as a boolean state and an int current behaviour, both primitives that
 * read false and 0 by default.
 */
package com.welvera.android.domovea.builtin.services.status.sensor;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

public class StatusBinarySensor extends AbstractStatusObject {

    public boolean binaryState;
    public int currentBehavior;

    public StatusBinarySensor(BaseIdentifier identifier) {
        super(identifier);
    }
}
