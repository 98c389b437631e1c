/*
 * Maps the three ECS system states to and from their numeric ids and string names through two
 * static lookup tables filled once when the enum class initializes.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum ECSSystemStateEnum {

    AUTOMATIC (0, "Automatic"),
    SKIPPED_ON(1, "SkippedOn"),
    SKIPPED_OFF(2, "SkippedOff");

    private static SparseArray<ECSSystemStateEnum> byIdMap = new SparseArray<ECSSystemStateEnum>();
    private static Map<String, ECSSystemStateEnum> byNameMap = new HashMap<String, ECSSystemStateEnum>();

    public int id;
    public String name;

    static {
        // The tables are filled here rather than in the constructor because an enum constructor
        // may not touch these static fields; the maps already exist because their declarations
        // come first.
        ECSSystemStateEnum[] ecssses = ECSSystemStateEnum.values();
        for(ECSSystemStateEnum state : ecssses) {
            byIdMap.put(state.id, state);
            byNameMap.put(state.name, state);
        }
    }

    private ECSSystemStateEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static ECSSystemStateEnum getById(Integer id) {
        return byIdMap.get(id);
    }

    public static ECSSystemStateEnum getById(String id) {
        return byIdMap.get(Integer.parseInt(id));
    }

    public static ECSSystemStateEnum getByName(String name) {
        return byNameMap.get(name);
    }
}
