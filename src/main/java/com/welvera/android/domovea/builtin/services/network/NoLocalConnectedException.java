package com.welvera.android.domovea.builtin.services.network;

/**
 * The device is on no local network, so no local server can be searched.
 */
public class NoLocalConnectedException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoLocalConnectedException() {
        super();
    }
}
