/*
 * Enumerates the seven zone states, ids 0 to 6, that StatusGlobalModeSelector.Zone records, with
 * lookups by id and by name.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum ZoneStateEnum {
    AUTOMATIC (0, "Automatic"),
    SKIPPED (1, "Skipped"),
    SCHEDULED_SKIPPED (2, "ScheduledSkipped"),
    PIR_ABSENCE (3, "PIRAbsence"),
    TARIFF_DOWN (4, "TariffDown"),
    PRIORITY (5, "Priority"),
    /**
     * Its name is "OpenedWindow", singular, so getByName("OpenedWindows") returns null.
     */
    OPENED_WINDOWS (6, "OpenedWindow");

    private static SparseArray<ZoneStateEnum> byIdMap = new SparseArray<ZoneStateEnum>();
    private static Map<String, ZoneStateEnum> byNameMap = new HashMap<String, ZoneStateEnum>();

    public int id;
    public String name;

    static {
        ZoneStateEnum[] zses = ZoneStateEnum.values();
        for(ZoneStateEnum state : zses) {
            // Every id and name is distinct, so each of the seven constants gets its own entry in
            // both tables.
            byIdMap.put(state.id, state);
            byNameMap.put(state.name, state);
        }
    }

    private ZoneStateEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A null Integer throws when unboxed for SparseArray.get; an id outside 0 to 6 returns null.
     */
    public static ZoneStateEnum getById(Integer id) {
        return byIdMap.get(id);
    }

    public static ZoneStateEnum getById(String id) {
        return byIdMap.get(Integer.parseInt(id));
    }

    public static ZoneStateEnum getByName(String name) {
        return byNameMap.get(name);
    }

}
