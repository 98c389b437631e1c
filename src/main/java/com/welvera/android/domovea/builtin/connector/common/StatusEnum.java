package com.welvera.android.domovea.builtin.connector.common;

/**
 * Interface for status enumeration. Must contain the data for a remote server
 * web service and the local meaning for the user.
 */
public interface StatusEnum {
	/**
	 * Returns the meaning of the status for the user.
	 */
	public String getLocalName();

	/**
	 * Returns the value used with the remote server web service.
	 */
	public String getRemoteName();
}
