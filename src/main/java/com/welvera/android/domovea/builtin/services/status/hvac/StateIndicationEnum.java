/*
 * Enumerates the state indication options with numeric ids and string names, filling an id table
 * and a name table at class initialization for the lookup methods.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum StateIndicationEnum {
    NONE(0,"None"),
    /**
     * Name lookups must use "NormalWelvera" and "AdvancedBerker", not the Java constant names.
     */
    NORMAL(1, "NormalWelvera"),
    AVANCED_BERKER(2, "AdvancedBerker");

    private static SparseArray<StateIndicationEnum> byIdMap = new SparseArray<StateIndicationEnum>();
    private static Map<String, StateIndicationEnum> byNameMap = new HashMap<String, StateIndicationEnum>();

    public int id;
    public String name;

    static {
        StateIndicationEnum[] sies = StateIndicationEnum.values();
        for(StateIndicationEnum state : sies) {
            // Keys come from the id and name fields, so both tables hold three entries with no
            // collisions: ids 0 to 2 and three distinct names.
            byIdMap.put(state.id, state);
            byNameMap.put(state.name, state);
        }
    }

    private StateIndicationEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static StateIndicationEnum getById(Integer id) {
        return byIdMap.get(id);
    }

    /**
     * Parses with Integer.parseInt, so "1" yields NORMAL while "x" throws NumberFormatException.
     */
    public static StateIndicationEnum getById(String id) {
        return byIdMap.get(Integer.parseInt(id));
    }

    public static StateIndicationEnum getByName(String name) {
        return byNameMap.get(name);
    }

    public static boolean isNone(StateIndicationEnum stateIndicationEnum) {
        return NONE.equals(stateIndicationEnum);
    }
}
