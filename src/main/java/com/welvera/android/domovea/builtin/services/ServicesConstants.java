/*
 * Shared string constants for a default server UUID and a local user name.
 */
package com.welvera.android.domovea.builtin.services;

public class ServicesConstants {

	public static final String DEFAULT_SERVER_UUID = "0000";
	public static final String LOCAL_USER_NAME = "LocalDefaultUser";

}
