// Stand-in for the home server client library's GetResourceInfoListException (a failed servant call).
package com.welvera.open.client.exceptions;

public class GetResourceInfoListException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GetResourceInfoListException() {
    }

    public GetResourceInfoListException(String message) {
        super(message);
    }

    public GetResourceInfoListException(String message, Throwable cause) {
        super(message, cause);
    }
}
