/*
 * Holds the reported state of an ECS mode selector: an on/off state, the ECS system state and a
 * priority state, all null until set.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.services.status.other.PriorityStateEnum;

public class StatusECSModeSelector extends AbstractStatusObject {

    public Boolean state;

    public ECSSystemStateEnum ecsSystemState;

    public PriorityStateEnum priorityState;

    public StatusECSModeSelector(BaseIdentifier identifier) {
        super(identifier);
    }
}
