/*
 * Describes whether a device is idle, cooling or heating, keyed both by numeric id and by string
 * name; the isX helpers compare a status that may be null against one constant.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum HeatingCoolingStatusEnum{

    NONE(0, "None"),
    COOLING(1, "Cooling"),
    HEATING(2, "Heating");

    private static SparseArray<HeatingCoolingStatusEnum> byIdMap = new SparseArray<HeatingCoolingStatusEnum>();
    private static Map<String, HeatingCoolingStatusEnum> byNameMap = new HashMap<String, HeatingCoolingStatusEnum>();

    public int id;
    public String name;

    static {
        HeatingCoolingStatusEnum[] hcses = HeatingCoolingStatusEnum.values();
        // Each constant is registered under its id and under its name, so getById(2) and
        // getByName("Heating") both return HEATING.
        for(HeatingCoolingStatusEnum state : hcses) {
            byIdMap.put(state.id, state);
            byNameMap.put(state.name, state);
        }
    }

    private HeatingCoolingStatusEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * SparseArray.get takes an int, so a null id is unboxed and throws NullPointerException; an
     * unknown id returns null.
     */
    public static HeatingCoolingStatusEnum getById(Integer id) {
        return byIdMap.get(id);
    }

    public static HeatingCoolingStatusEnum getById(String id) {
        return byIdMap.get(Integer.parseInt(id));
    }

    public static HeatingCoolingStatusEnum getByName(String name) {
        return byNameMap.get(name);
    }

    /**
     * A null status gives false, because equals is called on the constant.
     */
    public static boolean isCooling(HeatingCoolingStatusEnum heatingCoolingStatus) {
        return COOLING.equals(heatingCoolingStatus);
    }

    public static boolean isHeating(HeatingCoolingStatusEnum heatingCoolingStatus) {
        return HEATING.equals(heatingCoolingStatus);
    }

    public static boolean isNone(HeatingCoolingStatusEnum heatingCoolingStatus) {
        return NONE.equals(heatingCoolingStatus);
    }
}
