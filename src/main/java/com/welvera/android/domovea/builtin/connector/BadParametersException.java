package com.welvera.android.domovea.builtin.connector;

/**
 * Thrown when a request to the server is made with parameters it cannot take.
 */
public class BadParametersException extends Exception {

    private static final long serialVersionUID = 1L;

    public BadParametersException() {
        super();
    }
}
