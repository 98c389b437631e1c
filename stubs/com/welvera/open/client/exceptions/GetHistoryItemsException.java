// Stand-in for the home server client library's GetHistoryItemsException (a failed servant call).
package com.welvera.open.client.exceptions;

public class GetHistoryItemsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GetHistoryItemsException() {
    }

    public GetHistoryItemsException(String message) {
        super(message);
    }

    public GetHistoryItemsException(String message, Throwable cause) {
        super(message, cause);
    }
}
