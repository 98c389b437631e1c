// Stand-in for the home server client library's GetSchedulationDefinitionsException (a failed servant call).
package com.welvera.open.client.exceptions;

public class GetSchedulationDefinitionsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GetSchedulationDefinitionsException() {
    }

    public GetSchedulationDefinitionsException(String message) {
        super(message);
    }

    public GetSchedulationDefinitionsException(String message, Throwable cause) {
        super(message, cause);
    }
}
