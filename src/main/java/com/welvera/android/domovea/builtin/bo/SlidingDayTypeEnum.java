package com.welvera.android.domovea.builtin.bo;

import com.welvera.android.domovea.builtin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Length of a sliding reference period. MONTH and YEAR are whole weeks (28 and 364 days), as
 * MeasureConfiguration counts them; CUSTOM uses the configured number of days.
 */
public enum SlidingDayTypeEnum {
    CUSTOM("0", 0, R.string.builtin_sliding_days_type___custom),
    DAY("1", 1, R.string.builtin_sliding_days_type___day),
    WEEK("2", 7, R.string.builtin_sliding_days_type___week),
    MONTH("3", 28, R.string.builtin_sliding_days_type___month),
    YEAR("4", 364, R.string.builtin_sliding_days_type___year);

    private static Map<String, SlidingDayTypeEnum> byLocalIdMap = new HashMap<String, SlidingDayTypeEnum>();

    static {
        for (SlidingDayTypeEnum val : SlidingDayTypeEnum.values()) {
            byLocalIdMap.put(val.localId, val);
        }
    }

    /**
     * Returns null for an unknown localId.
     */
    public static SlidingDayTypeEnum getByLocalId(String localId) {
        return byLocalIdMap.get(localId);
    }

    /**
     * Display order DAY, WEEK, MONTH, YEAR, CUSTOM, in a new mutable list.
     */
    public static List<SlidingDayTypeEnum> getList() {
        List<SlidingDayTypeEnum> result = new ArrayList<SlidingDayTypeEnum>(5);

        result.add(DAY);
        result.add(WEEK);
        result.add(MONTH);
        result.add(YEAR);
        result.add(CUSTOM);

        return result;
    }

    public final String localId;
    public final int numberOfDay;
    /**
     * String resource id for the label shown for this type.
     */
    public final int builtinLabelId;

    SlidingDayTypeEnum(String localId, int numberOfDay, int builtinLabelId) {
        this.localId = localId;
        this.numberOfDay = numberOfDay;
        this.builtinLabelId = builtinLabelId;
    }
}
