// Stand-in for the home server client library's enumeration of the way a session receives server events.
package com.welvera.open.client.enumerations;

public enum EventingMode {

    None(0),
    Polling(1),
    RealTime(2);

    private final int value;

    private EventingMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static EventingMode findEventingMode(int value) {
        for (EventingMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
