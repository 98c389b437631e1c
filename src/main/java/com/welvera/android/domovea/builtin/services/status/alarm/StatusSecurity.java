package com.welvera.android.domovea.builtin.services.status.alarm;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

/**
 * Status for security objects.
 * @see ObjectSecurity
 */
public class StatusSecurity extends AbstractStatusObject {
	
	/** 
	 * Security and/or its parents is blocked 
	 * @see ObjectSecurity Identifier for configuration
	 */
	public boolean isBlocked;
	
	/** 
	 * Number of left attemps to reach the blocked status.
	 * @see ConnectorTypeSecurity#maxNumberOfAttempts
	 */
	public int numberOfLeftAttempts;
	
	/**
	 * {@inheritDoc}
	 * @param identifier
	 */
	public StatusSecurity(BaseIdentifier identifier) {
		// numberOfLeftAttempts starts at 0 and isBlocked at false, so a fresh status shows no
		// attempts left while not blocked until filled in.
		super(identifier);
	}

}
