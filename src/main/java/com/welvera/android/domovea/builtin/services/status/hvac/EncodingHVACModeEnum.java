/*
 * Names the three encodings of an HVAC mode, each with an id and a string name, and resolves
 * either key back to a constant; isNone tests for NONE.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum EncodingHVACModeEnum {

    NONE(0, "None"),
    ONE_BYTE(1, "OneByte"),

    @SuppressWarnings("unused")
    FOUR_BYTE(2, "FourBits");

    private static SparseArray<EncodingHVACModeEnum> byIdMap = new SparseArray<EncodingHVACModeEnum>();
    private static Map<String, EncodingHVACModeEnum> byNameMap = new HashMap<String, EncodingHVACModeEnum>();

    public int id;
    public String name;

    static {
        EncodingHVACModeEnum[] ehvacmes = EncodingHVACModeEnum.values();
        for(EncodingHVACModeEnum state : ehvacmes) {
            byIdMap.put(state.id, state);
            byNameMap.put(state.name, state);
        }
    }

    private EncodingHVACModeEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static EncodingHVACModeEnum getById(Integer id) {
        return byIdMap.get(id);
    }

    /**
     * Parses the text first, so a non-numeric or null string throws NumberFormatException, while a
     * number with no constant, such as "5", yields null.
     */
    public static EncodingHVACModeEnum getById(String id) {
        return byIdMap.get(Integer.parseInt(id));
    }

    public static EncodingHVACModeEnum getByName(String name) {
        return byNameMap.get(name);
    }

    /**
     * Calling equals on the constant makes a null mode give false instead of throwing.
     */
    public static boolean isNone(EncodingHVACModeEnum mode) {
        return NONE.equals(mode);
    }

}
