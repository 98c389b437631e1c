/*
 * Enumerates the seven system states, with ids 0 to 6 and string names, and resolves either key to
 * a constant through tables built once at class load.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum SystemStateEnum {

    AUTOMATIC (0, "Automatic"),
    SHORT_ABSENCE (1, "ShortAbsence"),
    LONG_ABSENCE (2, "LongAbsence"),
    STANDBY_HOLIDAYS (3, "StandbyHolidays"),
    BUILDING_PROTECTION_HOLIDAYS (4, "BuildingProtectionHolidays"),
    BUILDING_PROTECTION_PRIORITY (5, "BuildingProtectionPriority"),
    STOPPED (6, "Stopped");

    /**
     * Android's int-keyed map; get returns null for an id with no constant, such as 7.
     */
    private static SparseArray<SystemStateEnum> byIdMap = new SparseArray<SystemStateEnum>();
    private static Map<String, SystemStateEnum> byNameMap = new HashMap<String, SystemStateEnum>();

    public int id;
    public String name;

    static {
        SystemStateEnum[] sses = SystemStateEnum.values();
        for(SystemStateEnum state : sses) {
            byIdMap.put(state.id, state);
            byNameMap.put(state.name, state);
        }
    }

    private SystemStateEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static SystemStateEnum getById(Integer id) {
        return byIdMap.get(id);
    }

    /**
     * Parses first, so "6" yields STOPPED, while null or non-numeric text throws
     * NumberFormatException.
     */
    public static SystemStateEnum getById(String id) {
        return byIdMap.get(Integer.parseInt(id));
    }

    /**
     * Matches the exact, case-sensitive name, so "Stopped" works but "STOPPED" returns null.
     */
    public static SystemStateEnum getByName(String name) {
        return byNameMap.get(name);
    }

}
