// Stand-in for the home server client library's SerializationException (data that could not be read).
package com.welvera.open.client.serializer;

public class SerializationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SerializationException() {
    }

    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
