/*
 * Checked exception thrown when no server connector is currently set.
 */
package com.welvera.android.domovea.builtin.services;

public class NotConnectedException extends Exception {

	private static final long serialVersionUID = -3022227457444952125L;
}
