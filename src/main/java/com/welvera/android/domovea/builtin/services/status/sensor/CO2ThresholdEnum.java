/*
 * Lists five CO2 threshold levels, each with a numeric id and a text name. Two static tables,
 * filled once when the enum class initialises, index the levels by id and by name.
 */
package com.welvera.android.domovea.builtin.services.status.sensor;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum CO2ThresholdEnum {
    GREEN1(0, "Green1"),
    GREEN2(1, "Green2"),
    ORANGE(2, "Orange"),
    RED1(3, "Red1"),
    RED2(4, "Red2");

    public int id;
    public String name;
    private static SparseArray<CO2ThresholdEnum> byId = new SparseArray<>();
    private static Map<String, CO2ThresholdEnum> byName = new HashMap<>();

    static {
        for (CO2ThresholdEnum item : CO2ThresholdEnum.values()) {
            byId.put(item.id, item);
            byName.put(item.name, item);
        }
    }

    CO2ThresholdEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static CO2ThresholdEnum getById(int id) {
        // Ids run from 0 to 4, so an id such as 5 returns null.
        return byId.get(id);
    }

    public static CO2ThresholdEnum getByName(String name) {
        // The match is exact and case-sensitive: "Orange" finds ORANGE, but "orange" gives null.
        return byName.get(name);
    }
}
