// Stand-in for the home server client library's UpdateSchedulationDefinitionException (a failed servant call).
package com.welvera.open.client.exceptions;

public class UpdateSchedulationDefinitionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UpdateSchedulationDefinitionException() {
    }

    public UpdateSchedulationDefinitionException(String message) {
        super(message);
    }

    public UpdateSchedulationDefinitionException(String message, Throwable cause) {
        super(message, cause);
    }
}
