// Stand-in for the home server client library's GetHistoryItemDataException (a failed servant call).
package com.welvera.open.client.exceptions;

public class GetHistoryItemDataException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GetHistoryItemDataException() {
    }

    public GetHistoryItemDataException(String message) {
        super(message);
    }

    public GetHistoryItemDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
