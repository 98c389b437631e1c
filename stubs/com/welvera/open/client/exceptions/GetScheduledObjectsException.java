// Stand-in for the home server client library's GetScheduledObjectsException (a failed servant call).
package com.welvera.open.client.exceptions;

public class GetScheduledObjectsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GetScheduledObjectsException() {
    }

    public GetScheduledObjectsException(String message) {
        super(message);
    }

    public GetScheduledObjectsException(String message, Throwable cause) {
        super(message, cause);
    }
}
