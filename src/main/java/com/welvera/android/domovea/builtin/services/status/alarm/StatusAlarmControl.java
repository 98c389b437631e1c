package com.welvera.android.domovea.builtin.services.status.alarm;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

/**
 * Status for alarm control objects.
 * @see ObjectAlarmControl
 */
public class StatusAlarmControl extends AbstractStatusObject {
	
	/** State of the alarm control (On/Off). */
	public boolean alarmStatus;
	
	/** Default arm cause. */
	public String defaultCause;

	/**
	 * {@inheritDoc}
	 * @param identifier
	 */
	public StatusAlarmControl(BaseIdentifier identifier) {
		// Only the identifier is set here; alarmStatus starts false and defaultCause null until
		// the status is filled in.
		super(identifier);
	}

}
