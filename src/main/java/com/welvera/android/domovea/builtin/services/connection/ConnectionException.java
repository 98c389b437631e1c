/*
 * Checked failure raised while opening or resuming a connection to a server.
 */
package com.welvera.android.domovea.builtin.services.connection;

public class ConnectionException extends Exception {

    private static final long serialVersionUID = 2030921635871573825L;

}
