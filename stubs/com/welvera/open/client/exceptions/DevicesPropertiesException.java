// Stand-in for the home server client library's DevicesPropertiesException (a failed servant call).
package com.welvera.open.client.exceptions;

public class DevicesPropertiesException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DevicesPropertiesException() {
    }

    public DevicesPropertiesException(String message) {
        super(message);
    }

    public DevicesPropertiesException(String message, Throwable cause) {
        super(message, cause);
    }
}
