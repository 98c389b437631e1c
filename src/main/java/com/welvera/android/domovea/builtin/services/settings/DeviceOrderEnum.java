/*
 * Lists device ordering modes, each with the code stored in the profile and a string resource for
 * its label; getByName maps a stored code back to its constant, and returns null for an unknown
 * code or null.
 */
package com.welvera.android.domovea.builtin.services.settings;

import com.welvera.android.domovea.builtin.R;

import java.util.HashMap;
import java.util.Map;

public enum DeviceOrderEnum {

    // name is the value stored in the profile property
    NONE("0", R.string.builtin_order_mode___none),
    CATEGORY("1", R.string.builtin_order_mode___category),
    ALPHA("2", R.string.builtin_order_mode___alpha),
    CUSTOM("4", R.string.builtin_order_mode___custom);

    /**
     * This is the stored code, not the constant name: CUSTOM.name is "4" while CUSTOM.name() is
     * "CUSTOM".
     */
    public String name;
    public int nameResId;

    DeviceOrderEnum(String name, int nameResId) {
        this.name = name;
        this.nameResId = nameResId;
    }

    private static final Map<String,DeviceOrderEnum> byNameMap = new HashMap<String,DeviceOrderEnum>();
    static {
        for(DeviceOrderEnum elt : DeviceOrderEnum.values()){
            byNameMap.put(elt.name, elt);
        }
    }

    public static DeviceOrderEnum getByName(String name) {
        return byNameMap.get(name);
    }
}
