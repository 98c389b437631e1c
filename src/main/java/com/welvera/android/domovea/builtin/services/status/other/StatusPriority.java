/*
 * Holds a priority object's status as one PriorityStateEnum value, which is null until assigned.
 */
package com.welvera.android.domovea.builtin.services.status.other;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

public class StatusPriority extends AbstractStatusObject {

    public PriorityStateEnum priorityState;

    public StatusPriority(BaseIdentifier identifier) {
        super(identifier);
    }
}
