/*
 * Model of one action run by a step, tagged STEP_ACTION. It holds the method, parameter and target
 * object to act on, its state, and the id of the step that owns it.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

public class StepAction extends TimeProgramItem {
	public String targetObjectId;
	public String param;
	public String method;
	public TargetObjectTypeEnum targetObjectType;
	public StateEnum state;
	public int parentStepId;

	public StepAction() {
		super(TargetTypeEnum.STEP_ACTION);
	}

	public String toString() {
		return "StepAction{" +
				"id=" + id +
				", parentStepId='" + parentStepId + '\'' +
				", method='" + method + '\'' +
				", targetObjectId='" + targetObjectId + '\'' +
				", param='" + param + '\'' +
				", targetObjectType=" + targetObjectType +
				", state=" + state +
				'}';
	}
}
