/*
 * Lists the shifting ranges, each pairing an id and a name with a temperature span, and looks them
 * up by id or by name.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum ShiftingRangeEnum {
    /**
     * Only here do id and temperature differ: id 0 stands for 0.5, while every other constant's
     * temperature equals its id.
     */
    RANGE05(0, "Range05", 0.5),
    RANGE1(1, "Range1", 1),
    RANGE2(2, "Range2", 2),
    RANGE3(3, "Range3", 3),
    RANGE4(4, "Range4", 4),
    RANGE5(5, "Range5", 5),
    RANGE6(6, "Range6", 6),
    RANGE7(7, "Range7", 7),
    RANGE8(8, "Range8", 8),
    RANGE9(9, "Range9", 9),
    RANGE10(10, "Range10", 10);

    private static SparseArray<ShiftingRangeEnum> byIdMap = new SparseArray<ShiftingRangeEnum>();
    private static Map<String, ShiftingRangeEnum> byNameMap = new HashMap<String, ShiftingRangeEnum>();

    public int id;
    public String name;
    /**
     * Span value read by callers; for example, getById("3") returns RANGE3 with temperature 3.0,
     * and getById(0) returns RANGE05 with 0.5.
     */
    public double temperature;

    static {
        ShiftingRangeEnum[] sres = ShiftingRangeEnum.values();
        for(ShiftingRangeEnum state : sres) {
            byIdMap.put(state.id, state);
            byNameMap.put(state.name, state);
        }
    }

    private ShiftingRangeEnum(int id, String name, double temperature) {
        this.id = id;
        this.name = name;
        this.temperature = temperature;
    }

    public static ShiftingRangeEnum getById(Integer id) {
        return byIdMap.get(id);
    }

    public static ShiftingRangeEnum getById(String id) {
        return byIdMap.get(Integer.parseInt(id));
    }

    public static ShiftingRangeEnum getByName(String name) {
        return byNameMap.get(name);
    }
}
