/*
 * Lists nine luminosity threshold levels and maps them by numeric id and by text name through two
 * static tables built once at class initialisation. An unknown key gives null.
 */
package com.welvera.android.domovea.builtin.services.status.sensor;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum LuminosityThresholdEnum {

    DARK(0, "Dark"),
    LIGHT_BULB(1, "LightBulb"),
    CHANDELIER_LIGHTING(2, "ChandelierLighting"),
    /**
     * Its name text is "NeonLighting", so getByName needs that spelling and not the constant's.
     */
    NEON_LIGHTNING(3, "NeonLighting"),
    SUNLIGHT_ROOM(4, "SunlightRoom"),
    RAIN(5, "Rain"),
    CLOUDY(6, "Cloudy"),
    PARTIALLY_CLOUDY(7, "PartiallyCloudy"),
    FULL_SUN(8, "FullSun");

    public int id;
    public String name;
    private static SparseArray<LuminosityThresholdEnum> byId = new SparseArray<>();
    private static Map<String, LuminosityThresholdEnum> byName = new HashMap<>();

    static {
        for (LuminosityThresholdEnum item : LuminosityThresholdEnum.values()) {
            byId.put(item.id, item);
            byName.put(item.name, item);
        }
    }

    LuminosityThresholdEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static LuminosityThresholdEnum getById(int id) {
        // Ids run from 0 to 8, so getById(9) returns null.
        return byId.get(id);
    }

    public static LuminosityThresholdEnum getByName(String name) {
        return byName.get(name);
    }

}
