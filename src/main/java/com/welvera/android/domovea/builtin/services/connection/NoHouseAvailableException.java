/*
 * Subtype of ConnectionException with no state beyond its serialization id.
 */
package com.welvera.android.domovea.builtin.services.connection;

public class NoHouseAvailableException extends ConnectionException {

	private static final long serialVersionUID = 2735139115976738639L;

}
