/*
 * Connection failure caused by rejected credentials, so callers can catch it apart from other
 * failures.
 */
package com.welvera.android.domovea.builtin.services.connection;

public class BadCredentialException extends ConnectionException {

    private static final long serialVersionUID = -1482478671737150644L;

}
