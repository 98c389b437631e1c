// Stand-in for the home server client library's enumeration of the profile extension types.
package com.welvera.open.client.enumerations;

public enum ProfileExtensionTypes {

    None(0),
    ClientPC(1),
    Domotouch(2),
    All(3),
    Common(4);

    private final int value;

    private ProfileExtensionTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ProfileExtensionTypes findProfileExtensionTypes(int value) {
        for (ProfileExtensionTypes item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
