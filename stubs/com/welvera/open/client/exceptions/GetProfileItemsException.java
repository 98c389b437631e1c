// Stand-in for the home server client library's GetProfileItemsException (a failed servant call).
package com.welvera.open.client.exceptions;

public class GetProfileItemsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GetProfileItemsException() {
    }

    public GetProfileItemsException(String message) {
        super(message);
    }

    public GetProfileItemsException(String message, Throwable cause) {
        super(message, cause);
    }
}
