/*
 * Lists shutter position/inclination modes, each with a text name, and builds a name-to-constant
 * table once at class load so getByName can turn a string into its constant.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.shutter;

import java.util.HashMap;
import java.util.Map;

public enum PositionInclinaisonMode {
    NONE("None"),
    POSITION_INCLINATION_PERCENT("PositionInclinationPerCent"),
    POSITION_PERCENT_INCLINATION_DEGREE("PositionPerCentInclinationDegree");

    private static Map<String,PositionInclinaisonMode> byName = new HashMap<>();
    public String name;

    PositionInclinaisonMode(String name){
        this.name = name;
    }
    static
    {
        for(PositionInclinaisonMode iter : values())
        {
            byName.put(iter.name, iter);
        }
    }
    /**
     * The match is exact and case-sensitive, and an unknown name gives null.
     */
    public static PositionInclinaisonMode getByName(String name)
    {
        return byName.get(name);
    }
}
