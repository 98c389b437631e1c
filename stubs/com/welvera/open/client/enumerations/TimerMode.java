// Stand-in for the home server client library's enumeration of the timer modes of lights and outputs.
package com.welvera.open.client.enumerations;

public enum TimerMode {

    TimerOFF(0),
    TimerON(1);

    private final int value;

    private TimerMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TimerMode findTimerMode(int value) {
        for (TimerMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
