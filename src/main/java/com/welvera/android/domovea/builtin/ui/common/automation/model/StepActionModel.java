/*
 * Holds one step action with its DTO, its data object, a list of parent groups and a flag marking
 * the last action.
 */
package com.welvera.android.domovea.builtin.ui.common.automation.model;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepActionDto;

import java.util.List;

public class StepActionModel {
    public List<Group> groupsParent;
    public DataObject dataObject;
    public StepActionDto stepActionDto;
    public boolean lastAction;
}
