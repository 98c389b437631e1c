package com.welvera.android.domovea.builtin.services.network;

/**
 * A port the discovery needs is already taken on this device.
 */
public class PortAlreadyInUseException extends Exception {

    private static final long serialVersionUID = 1L;

    public PortAlreadyInUseException(String message, Throwable cause) {
        super(message, cause);
    }
}
