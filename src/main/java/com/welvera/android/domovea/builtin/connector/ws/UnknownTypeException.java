/*
 * Checked exception whose message carries the unrecognised item type text read from JSON.
 */
package com.welvera.android.domovea.builtin.connector.ws;

public class UnknownTypeException extends Exception {
	private static final long serialVersionUID = 2992989271618348726L;
	
	public UnknownTypeException(String itemType) {
		super("Unknown type read from json : " + itemType);
	}
}
