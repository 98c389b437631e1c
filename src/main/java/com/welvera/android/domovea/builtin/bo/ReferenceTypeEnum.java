/*
 * Reference period modes, each with a string local id and a string resource for its label.
 */
package com.welvera.android.domovea.builtin.bo;

import com.welvera.android.domovea.builtin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ReferenceTypeEnum {
    NONE("0", R.string.builtin_reference_period_mode___none),
    FIXED("1", R.string.builtin_reference_period_mode___fixed),
    SLIDING("2", R.string.builtin_reference_period_mode___sliding);

    private static Map<String, ReferenceTypeEnum> byLocalIdMap = new HashMap<String, ReferenceTypeEnum>();

    static {
        for (ReferenceTypeEnum val : ReferenceTypeEnum.values()) {
            byLocalIdMap.put(val.localId, val);
        }
    }

    /**
     * Returns null for an unknown id; for example, "1" gives FIXED.
     */
    public static ReferenceTypeEnum getByLocalId(String localId) {
        return byLocalIdMap.get(localId);
    }

    /**
     * Builds a new mutable list on each call, in the fixed order NONE, FIXED, SLIDING, so callers
     * can change it without touching the enum.
     */
    public static List<ReferenceTypeEnum> getList() {
        List<ReferenceTypeEnum> result = new ArrayList<ReferenceTypeEnum>(3);

        result.add(NONE);
        result.add(FIXED);
        result.add(SLIDING);

        return result;
    }

    public final String localId;
    /**
     * Android string resource id for the displayed label.
     */
    public final int builtinLabelId;

    ReferenceTypeEnum(String localId, int builtinLabelId){
        this.localId = localId;
        this.builtinLabelId = builtinLabelId;
    }
}
