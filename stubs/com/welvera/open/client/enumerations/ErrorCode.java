// Stand-in for the home server client library's enumeration of error codes carried by CommunicationException.
package com.welvera.open.client.enumerations;

public enum ErrorCode {

    Unknown(0),
    ServerNotFound(1),
    AuthenticationFailed(2),
    ConnectionLost(3),
    Timeout(4);

    private final int value;

    private ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ErrorCode findErrorCode(int value) {
        for (ErrorCode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
