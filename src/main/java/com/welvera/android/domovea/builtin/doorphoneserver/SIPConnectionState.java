package com.welvera.android.domovea.builtin.doorphoneserver;

/**
 * States run from not configured to in a call.
 */
public enum SIPConnectionState {
	/** Sip account is not configured */
	NOT_CONNECTED, 
	
	/** Sip account is configured but not registered by service provider (SFR VOIP is a good example) */
	UNREGISTERED,
	
	/** Sip account is registered, no call is in progress */
	FREE,
	
	/** Sip account is registered, call in progress */
	BUSY;
}
