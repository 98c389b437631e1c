/*
 * Lists the setpoint modes with ids and names and resolves them by either key; isNone counts both
 * NONE and DONOTADJUST as no adjustment.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum SetPointModeEnum {

    NONE(0, "None"),
    NORMAL(1, "Normal"),
    SHIFTING(2, "Shifting"),
    /**
     * Shares id 0 with NONE; the loop below runs in declaration order, so this entry overwrites
     * NONE in the id table and getById(0) returns DONOTADJUST.
     */
    DONOTADJUST(0, "DoNotAdjust");

    private static SparseArray<SetPointModeEnum> byIdMap = new SparseArray<SetPointModeEnum>();
    private static Map<String, SetPointModeEnum> byNameMap = new HashMap<String, SetPointModeEnum>();

    public int id;
    public String name;

    static {
        SetPointModeEnum[] spmes = SetPointModeEnum.values();
        for(SetPointModeEnum state : spmes) {
            byIdMap.put(state.id, state);
            byNameMap.put(state.name, state);
        }
    }

    private SetPointModeEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static SetPointModeEnum getById(Integer id) {
        return byIdMap.get(id);
    }

    public static SetPointModeEnum getById(String id) {
        return byIdMap.get(Integer.parseInt(id));
    }

    public static boolean isShifting(SetPointModeEnum setPointModeEnum) {
        return SHIFTING.equals(setPointModeEnum);
    }

    public static SetPointModeEnum getByName(String name) {
        return byNameMap.get(name);
    }

    /**
     * Covers both id-0 constants, so a value is treated the same whether it was read by id or by
     * name; null gives false.
     */
    public static boolean isNone(SetPointModeEnum setPointModeEnumFromMetadata) {
        return NONE.equals(setPointModeEnumFromMetadata) || DONOTADJUST.equals(setPointModeEnumFromMetadata);
    }
}
