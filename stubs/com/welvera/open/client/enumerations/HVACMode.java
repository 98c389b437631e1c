// Stand-in for the home server client library's enumeration of the thermostat HVAC modes.
package com.welvera.open.client.enumerations;

public enum HVACMode {

    Auto(0),
    Comfort(1),
    Economy(2),
    Standby(3),
    BuildingProtection(4);

    private final int value;

    private HVACMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static HVACMode findHVACMode(int value) {
        for (HVACMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
