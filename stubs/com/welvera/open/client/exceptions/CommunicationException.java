// Stand-in for the home server client library's CommunicationException (the server cannot be reached or refused the call).
package com.welvera.open.client.exceptions;

import com.welvera.open.client.enumerations.ErrorCode;

public class CommunicationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public CommunicationException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public CommunicationException(ErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
