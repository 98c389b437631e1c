/*
 * Maps priority states between a numeric id and a text name, using two static lookup tables filled
 * once when the enum class initialises. Lookups give null for an id or name with no state.
 */
package com.welvera.android.domovea.builtin.services.status.other;

import android.util.SparseArray;

import com.welvera.android.domovea.builtin.connector.common.StatusEnum;

import java.util.HashMap;
import java.util.Map;

public enum PriorityStateEnum implements StatusEnum {
    END_PRIORITY(0, "EndPriority"),
    BEGIN_PRIORITY_ON_OR_DOWN(1, "BeginPriorityOnOrDown"),
    BEGIN_PRIORITY_OFF_OR_UP(2, "BeginPriorityOffOrUp");

    public int id;
    public String name;
    private static SparseArray<PriorityStateEnum> byId = new SparseArray<>();
    private static Map<String, PriorityStateEnum> byName = new HashMap<>();

    static {
        for (PriorityStateEnum item : PriorityStateEnum.values()) {
            byId.put(item.id, item);
            byName.put(item.name, item);
        }
    }

    PriorityStateEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static PriorityStateEnum getById(int id) {
        return byId.get(id);
    }

    public static PriorityStateEnum getById(String id) {
        // Throws NumberFormatException when the text is not a whole number; "1" gives
        // BEGIN_PRIORITY_ON_OR_DOWN.
        return getById(Integer.parseInt(id));
    }

    public static PriorityStateEnum getByName(String name) {
        return byName.get(name);
    }

    @Override
    public String getLocalName() {
        // Returns the id as text, so END_PRIORITY gives "0", while getRemoteName gives
        // "EndPriority".
        return Integer.toString(id);
    }

    @Override
    public String getRemoteName() {
        return name;
    }
}
