// Stand-in for the home server client library's CommunicationActionException (a failed servant call).
package com.welvera.open.client.exceptions;

public class CommunicationActionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CommunicationActionException() {
    }

    public CommunicationActionException(String message) {
        super(message);
    }

    public CommunicationActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
