/*
 * Holds the status of a generic device whose state is kept as free-form text, null until assigned.
 */
package com.welvera.android.domovea.builtin.services.status.other;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

public class StatusGenericDevice extends AbstractStatusObject {

    public String state;

    public StatusGenericDevice(BaseIdentifier identifier) {
        super(identifier);
    }
}
