/*
 * Only "1", "True" and "true" give true; anything else, null included, gives false.
 */
package com.welvera.android.domovea.builtin.connector.common;

public class BooleanUtils {
	
	public static boolean parseBoolean(String stringValue) {
		return "1".equals(stringValue) || "True".equals(stringValue) || "true".equals(stringValue);
	}

}
