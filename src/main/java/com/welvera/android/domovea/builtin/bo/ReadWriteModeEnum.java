/*
 * Access modes with their external name strings, resolved from text by getByName.
 */
package com.welvera.android.domovea.builtin.bo;

import java.util.HashMap;
import java.util.Map;

public enum ReadWriteModeEnum {
    NONE(""),
    READ("Read"),
    WRITE("Write"),
    READ_WRITE("ReadWrite"),
    VARIABLE("Variable");

    private static Map<String, ReadWriteModeEnum> byNameMap = new HashMap<String, ReadWriteModeEnum>();

    static {
        for (ReadWriteModeEnum val : ReadWriteModeEnum.values()) {
            byNameMap.put(val.name, val);
        }
    }

    /**
     * Never returns null: unknown names and null both map to NONE. For example, getByName("Read")
     * gives READ and getByName("read") gives NONE.
     */
    public static ReadWriteModeEnum getByName(String name) {
        ReadWriteModeEnum result = byNameMap.get(name);
        if (result == null) {
            result = NONE;
        }
        return result;
    }

    public String name;

    ReadWriteModeEnum(String name) {
        this.name = name;
    }
}
