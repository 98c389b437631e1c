// Stand-in for the home server client library's GetSequenceNotificationsException (a failed servant call).
package com.welvera.open.client.exceptions;

public class GetSequenceNotificationsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GetSequenceNotificationsException() {
    }

    public GetSequenceNotificationsException(String message) {
        super(message);
    }

    public GetSequenceNotificationsException(String message, Throwable cause) {
        super(message, cause);
    }
}
