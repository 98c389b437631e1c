/*
 * Distinguishes heating-only from heating-and-cooling thermostats, with lookups by id or by name
 * and two tests for the type.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum ThermostatTypeEnum {
    HEATING(0, "Heating"),
    HEATING_COOLING(1, "HeatingCooling");

    private static SparseArray<ThermostatTypeEnum> byIdMap = new SparseArray<ThermostatTypeEnum>();
    private static Map<String, ThermostatTypeEnum> byNameMap = new HashMap<String, ThermostatTypeEnum>();

    public int id;
    public String name;

    static {
        // Built in a static block because enum constructors cannot reach these static maps; the
        // declarations above run first, so the maps exist.
        ThermostatTypeEnum[] ttes = ThermostatTypeEnum.values();
        for(ThermostatTypeEnum state : ttes) {
            byIdMap.put(state.id, state);
            byNameMap.put(state.name, state);
        }
    }

    private ThermostatTypeEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static ThermostatTypeEnum getById(Integer id) {
        return byIdMap.get(id);
    }

    public static ThermostatTypeEnum getById(String id) {
        return byIdMap.get(Integer.parseInt(id));
    }

    /**
     * Calling equals on the constant means a null type yields false in both tests.
     */
    public static boolean isHeating(ThermostatTypeEnum type) {
        return HEATING.equals(type);
    }

    public static boolean isHeatingCooling(ThermostatTypeEnum type) {
        return HEATING_COOLING.equals(type);
    }

    /**
     * Expects "Heating" or "HeatingCooling"; other strings return null.
     */
    public static ThermostatTypeEnum getByName(String name) {
        return byNameMap.get(name);
    }

}
