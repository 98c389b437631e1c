// Stand-in for the home server client library's enumeration of the priority states.
package com.welvera.open.client.enumerations;

public enum PriorityState {

    EndPriority(0),
    BeginPriorityOnOrDown(1),
    BeginPriorityOffOrUp(2);

    private final int value;

    private PriorityState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static PriorityState findPriorityState(int value) {
        for (PriorityState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
