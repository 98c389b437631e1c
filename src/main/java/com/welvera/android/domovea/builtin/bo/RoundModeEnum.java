/*
 * Rounding modes, each with a name string and the number of decimal digits to keep.
 */
package com.welvera.android.domovea.builtin.bo;

import java.util.HashMap;
import java.util.Map;

public enum RoundModeEnum {
    HUNDREDTH("Hundredth", 2),
    TENTH("Tenth", 1),
    UNIT("Unit", 0);

    private static Map<String, RoundModeEnum> byNameMap = new HashMap<String, RoundModeEnum>();

    static {
        for (RoundModeEnum val : RoundModeEnum.values()) {
            byNameMap.put(val.name, val);
        }
    }

    /**
     * Looks up by the name field: "Tenth" gives TENTH (1 digit), and unknown names return null.
     */
    public static RoundModeEnum getByLocalId(String name) {
        return byNameMap.get(name);
    }

    public String name;
    public int digits;

    RoundModeEnum(String name, int digits) {
        this.name = name;
        this.digits = digits;
    }
}
