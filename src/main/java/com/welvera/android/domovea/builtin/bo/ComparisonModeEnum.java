/*
 * Lists the measure comparison modes, each with a local id string and two string resource labels,
 * and resolves a local id back to its mode through a static map.
 */
package com.welvera.android.domovea.builtin.bo;

import com.welvera.android.domovea.builtin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ComparisonModeEnum Enum
 */
public enum ComparisonModeEnum {
    
    NONE("0", R.string.measure_DisplayMode_None, R.string.builtin_display_mode___none),
    REFERENCE("1", R.string.measure_DisplayMode_Reference, R.string.builtin_display_mode___reference),
    COMPARISON("2", R.string.measure_DisplayMode_Comparison, R.string.builtin_display_mode___comparison);
    
    public String localId;
    public int labelId;
    public int builtinLabelId;

    ComparisonModeEnum(String localId, int labelId, int builtinLabelId) {
        this.localId = localId;
        this.labelId = labelId;
        this.builtinLabelId = builtinLabelId;
    }

    /**
     * Filled once in the static block below, after all constants exist.
     */
    private static Map<String, ComparisonModeEnum> byLocalIdMap = new HashMap<String, ComparisonModeEnum>();

    static {
        for (ComparisonModeEnum value : ComparisonModeEnum.values()) {
            byLocalIdMap.put(value.localId, value);
        }
    }

    /**
     * Returns null for an id not among 0, 1 and 2.
     */
    public static ComparisonModeEnum getByLocalId(String localId) {
        return byLocalIdMap.get(localId);
    }

    /**
     * Builds a new list on each call, ordered none, reference, comparison.
     */
    public static List<ComparisonModeEnum> getDisplayModeResource() {
        List<ComparisonModeEnum> result = new ArrayList<ComparisonModeEnum>();
        result.add(NONE);
        result.add(REFERENCE);
        result.add(COMPARISON);
        return result;
    }

    /**
     * Same three modes as getDisplayModeResource but with comparison before reference; callers
     * relying on position must use the matching method.
     */
    public static List<ComparisonModeEnum> getList() {
        List<ComparisonModeEnum> result = new ArrayList<ComparisonModeEnum>();
        result.add(NONE);
        result.add(COMPARISON);
        result.add(REFERENCE);
        return result;
    }
}
