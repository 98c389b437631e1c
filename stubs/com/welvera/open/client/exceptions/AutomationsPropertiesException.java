// Stand-in for the home server client library's AutomationsPropertiesException (a failed servant call).
package com.welvera.open.client.exceptions;

public class AutomationsPropertiesException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AutomationsPropertiesException() {
    }

    public AutomationsPropertiesException(String message) {
        super(message);
    }

    public AutomationsPropertiesException(String message, Throwable cause) {
        super(message, cause);
    }
}
