/*
 * Thrown by a ConnectionStepCallback to stop a connection that is being opened.
 */
package com.welvera.android.domovea.builtin.services.connection;

public class ConnectionAbordedException extends Exception {
}
