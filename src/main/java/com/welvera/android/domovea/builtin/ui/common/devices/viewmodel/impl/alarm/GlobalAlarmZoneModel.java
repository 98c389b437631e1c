/*
 * Mutable public holder for an alarm zone's name, description, alarm state and blocked flag, plus
 * actions to disable or enable it.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.alarm;

public class GlobalAlarmZoneModel {

	public String objectName;
	public String objectDescription;
	public boolean alarmState;
    public boolean isBlocked;

    /**
     * The constructor does not set these, so they stay null until assigned.
     */
    public Runnable disableCommand, enableCommand;

    public GlobalAlarmZoneModel(String objectName, String objectDescription, boolean alarmState, boolean isBlocked) {
        this.objectName = objectName;
        this.objectDescription = objectDescription;
        this.alarmState = alarmState;
        this.isBlocked = isBlocked;

    }
}
