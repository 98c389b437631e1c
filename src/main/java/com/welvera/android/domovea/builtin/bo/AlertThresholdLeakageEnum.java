/*
 * Maps leakage alert thresholds between the string code stored for each one and an Android string
 * resource for its label. A static map built from values() resolves a stored code back to its
 * constant, and any unknown code falls back to the unused alert.
 */
package com.welvera.android.domovea.builtin.bo;

import com.welvera.android.domovea.builtin.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Alert threshold leakage enum : stored as string
 */
public enum AlertThresholdLeakageEnum {

    /**
     * Each code pads the minute count to four digits, e.g. 5 minutes gives Alert0005Minutes;
     * lookup of saved codes is by this exact text, so editing a code stops older saved values from
     * resolving to it.
     */
    ALERT_NOT_USED("AlertNotUsed", R.string.water_leakage_not_used),
    ALERT_1_MINUTE("Alert0001Minute", R.string.water_leakage_1_minute),
    ALERT_2_MINUTES("Alert0002Minutes", R.string.water_leakage_2_minutes),
    ALERT_3_MINUTES("Alert0003Minutes", R.string.water_leakage_3_minutes),
    ALERT_5_MINUTES("Alert0005Minutes", R.string.water_leakage_5_minutes),
    ALERT_10_MINUTES("Alert0010Minutes", R.string.water_leakage_10_minutes),
    ALERT_15_MINUTES("Alert0015Minutes", R.string.water_leakage_15_minutes),
    ALERT_30_MINUTES("Alert0030Minutes", R.string.water_leakage_30_minutes),
    ALERT_45_MINUTES("Alert0045Minutes", R.string.water_leakage_45_minutes),
    ALERT_60_MINUTES("Alert0060Minutes", R.string.water_leakage_1_hour),
    ALERT_120_MINUTES("Alert0120Minutes", R.string.water_leakage_2_hours),
    ALERT_180_MINUTES("Alert0180Minutes", R.string.water_leakage_3_hours),
    ALERT_300_MINUTES("Alert0300Minutes", R.string.water_leakage_5_hours),
    ALERT_720_MINUTES("Alert0720Minutes", R.string.water_leakage_12_hours),
    ALERT_1440_MINUTES("Alert1440Minutes", R.string.water_leakage_1_day);

    public final String name;
    public final int labelId;

    AlertThresholdLeakageEnum(String name, int labelId) {
        this.name = name;
        this.labelId = labelId;
    }

    private static Map<String, AlertThresholdLeakageEnum> byNameMap = new HashMap<String, AlertThresholdLeakageEnum>();

    static {
        for (AlertThresholdLeakageEnum value : AlertThresholdLeakageEnum.values()) {
            byNameMap.put(value.name, value);
        }
    }

    /**
     * Returns ALERT_NOT_USED for a null, empty or unrecognised name, so callers never receive
     * null.
     */
    public static AlertThresholdLeakageEnum getByName(String name) {
        AlertThresholdLeakageEnum result = byNameMap.get(name);
        if (result == null)
            result = ALERT_NOT_USED;
        return result;
    }
}
