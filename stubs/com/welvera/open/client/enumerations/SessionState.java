// Stand-in for the home server client library's enumeration of the state of a client session.
package com.welvera.open.client.enumerations;

public enum SessionState {

    Disconnected(0),
    Connecting(1),
    Connected(2),
    Closed(3);

    private final int value;

    private SessionState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SessionState findSessionState(int value) {
        for (SessionState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
