// Stand-in for the home server client library's enumeration of the profile item types.
package com.welvera.open.client.enumerations;

public enum ProfileItemType {

    Profile(0),
    Favorite(1);

    private final int value;

    private ProfileItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ProfileItemType findProfileItemType(int value) {
        for (ProfileItemType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
