// Stand-in for the home server client library's ISOParseException (a string that is not ISO 8601).
package com.welvera.open.client.utils;

public class ISOParseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ISOParseException() {
    }

    public ISOParseException(String message) {
        super(message);
    }

    public ISOParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
