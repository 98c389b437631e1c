package com.welvera.android.domovea.builtin.services.status.alarm;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

/**
 * Status for alarm zone objects
 * @see ObjectAlarmZone
 */
public class StatusAlarmZone extends AbstractStatusObject {
	
	/** 
	 * Zone and/or its parents status 
	 * @see ObjectAlarmZone Identifier for configuration
	 */
	public boolean isBlocked;
	
	/** State of the current zone  (alarm triggered or not). */
	public boolean alarmState;
	
	
	/**
	 * {@inheritDoc}
	 * @param identifier
	 */
	public StatusAlarmZone(BaseIdentifier identifier) {
		// isBlocked and alarmState both start false, so a fresh status reads as neither blocked
		// nor triggered until updated.
		super(identifier);
	}

}
