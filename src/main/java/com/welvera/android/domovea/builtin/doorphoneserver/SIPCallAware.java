/*
 * Callback contract for SIP events: call responses and incoming calls.
 */
package com.welvera.android.domovea.builtin.doorphoneserver;

/**
 * Listener for SIPCommunications.
 */
public interface SIPCallAware {

	void onCallResponded(int status);

	void onIncomingCall(String to, String from);
	
}
