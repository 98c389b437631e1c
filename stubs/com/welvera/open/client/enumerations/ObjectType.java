// Stand-in for the home server client library's enumeration of the object types held in a favorite.
package com.welvera.open.client.enumerations;

public enum ObjectType {

    Group(1),
    Sequence(2),
    Device(4),
    Camera(5);

    private final int value;

    private ObjectType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ObjectType findObjectType(int value) {
        for (ObjectType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
