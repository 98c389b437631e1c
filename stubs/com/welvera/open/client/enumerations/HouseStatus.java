// Stand-in for the home server client library's enumeration of the house status reported by the automation servant.
package com.welvera.open.client.enumerations;

public enum HouseStatus {

    AtHome(0),
    ShortAbsence(1),
    LongAbsence(2),
    Watching(3),
    Night(4),
    Guest(5),
    DoNotDisturb(6),
    Manual(7);

    private final int value;

    private HouseStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static HouseStatus findHouseStatus(int value) {
        for (HouseStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
