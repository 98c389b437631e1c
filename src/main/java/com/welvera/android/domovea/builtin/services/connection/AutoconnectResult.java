package com.welvera.android.domovea.builtin.services.connection;

/**
 * Outcome of autoconnect(); each value comes from one branch of its decision flow.
 */
public enum AutoconnectResult {
    /**
     * Neither a local nor a mobile connection is available
     */
    NO_DATA,
    /**
     * Connection opened
     */
    CONNECTED,
    /**
     * Connection attempt failed or the local server is unreachable
     */
    NOT_CONNECTED,
    /**
     * No usable remote configuration (no server, no saved credentials or bad credentials)
     */
    NO_REMOTE_CONF
}
