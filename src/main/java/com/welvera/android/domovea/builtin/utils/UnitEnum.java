/*
 * Catalogue of measurement units. Each row gives a numeric id, an optional lookup key, the display
 * symbol, spacing, absolute bounds, decimal count and rounding style, and optionally a boundary
 * that points to the id of a larger unit. A static block indexes every constant by id and, when
 * the key is non-null, by key; getById and getByKey read those maps and return null for anything
 * not found. Shorter constructors fill the trailing arguments with defaults and delegate down to
 * the full one. The links form chains, such as WATT_HOUR to KILO_WATT_HOUR to KILO_WATT_HOUR_50000
 * to KILO_WATT_HOUR_INFINI.
 */
package com.welvera.android.domovea.builtin.utils;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum UnitEnum {
    /**
     * Columns are id, key, unit symbol, space before the unit, absolute min, absolute max, digits
     * after the decimal point, rounding and isHourMinMaxData; some rows then add maxBoundary, the
     * linked unit's id, a conversion factor and a boundary type.
     */
    CELSIUS     (0,     "Celsius", "°C",           false,  null,   null,   1, RoundType.TRUNCATE,      false),
    FAHRENHEIT  (1,     "Fahrenheit", "°F",        false,  null,   null,   1, RoundType.TRUNCATE,      false),
    METER_PER_SECOND(2, "MS", "m/s",            true,  0,      null,   0, RoundType.ROUND,        true),
    KILOMETER_PER_HOUR(3, "Kmh", "km/h",        true,  0,      null,   0, RoundType.ROUND,        true),
    LUX          (4,     null, "lux",           true,  0,     200000,  0, RoundType.ROUND,        true),
    PART_PER_MILLION (5, null, "ppm",           true,  0,      null,   0, RoundType.ROUND,        true),
    PERCENTAGE   (6,     null, "%",             false,  0,      100,   0, RoundType.ROUND,        true),
    WATT        (7, "W", "W",                   true,  0,      null,   1, RoundType.ROUND_TO_SEMI, true, 20, 8),
    /**
     * Links to KILO_WATT (id 9) with factorConvert 1000; WATT_HOUR and LITER carry the same factor
     * toward ids 11 and 15.
     */
    WATT_ROUNDED (8, null, "W",                 true,  0,      null,   0, RoundType.ROUND,        true, 3000, 9, 1000),
    KILO_WATT   (9, "KW", "kW",                 true,  0,      null,   1, RoundType.TRUNCATE,     true),
    WATT_HOUR (10, "Wh", "Wh",                  true,  0,      null,   0, RoundType.ROUND,        true, 500, 11, 1000),
    KILO_WATT_HOUR  (11, "kWh", "kWh",          true,  0,      null,   1, RoundType.TRUNCATE,     true, 10, 12),
    KILO_WATT_HOUR_50000    (12, null, "kWh",           true,  0,      null,   1, RoundType.ROUND_TO_SEMI,     true, 50, 13),
    KILO_WATT_HOUR_INFINI   (13, null, "kWh",           true,  0,      null,   0, RoundType.ROUND,        true),
    /**
     * Only LITER and the four currency rows that have a link pass BoundaryType.EXCLUDED; every
     * other row gets INCLUDED through delegation.
     */
    LITER (14, "Liter", "L",                    true,  0,      null,   0, RoundType.ROUND,        true, 1000, 15, 1000, BoundaryType.EXCLUDED),
    CUBIC_METER (15, "M3", "m\u00B3",           true,  0,      null,   1, RoundType.TRUNCATE,     true, 10, 16),
    CUBIC_METER_50000   (16, null, "m\u00B3",             true,  0,      null,   1, RoundType.ROUND_TO_SEMI,     true, 50, 17),
    CUBIC_METER_INFINI  (17, null, "m\u00B3",             true,  0,      null,   0, RoundType.ROUND,        true),
    GAS_CUBIC_METER (18, null, "m\u00B3",       true,  0,      null,   1, RoundType.TRUNCATE,     true, 10, 19),
    GAS_CUBIC_METER_50  (19, null, "m\u00B3",             true,  0,      null,   1, RoundType.ROUND_TO_SEMI,     true, 50, 20),
    GAS_CUBIC_METER_INFINI (20, null, "m\u00B3",             true,  0,      null,   0, RoundType.ROUND,        true),
    /**
     * The three euro rows share the key "Euro", so getByKey("Euro") yields only the last one
     * indexed, CURRENCY_EURO_INFINI.
     */
    CURRENCY_EURO  (21, "Euro", "\u20AC",          true,  0,      null,   2, RoundType.TRUNCATE,     true, 50, 22, null, BoundaryType.EXCLUDED ),
    CURRENCY_EURO_100 (22, "Euro", "\u20AC",       true,  0,      null,   1, RoundType.ROUND_TO_SEMI,     true, 100, 23, null, BoundaryType.EXCLUDED),
    CURRENCY_EURO_INFINI (23, "Euro", "\u20AC",       true,  0,      null,   0, RoundType.ROUND,        true),
    /**
     * The three CURRENCY rows also share one key, so byKey holds only CURRENCY_INFINI for it.
     */
    CURRENCY(24, "", "",           true,  0,      null,   2, RoundType.TRUNCATE,     true, 50, 25, null,  BoundaryType.EXCLUDED),
    CURRENCY_100(25, "", "",        true,  0,      null,   1, RoundType.ROUND_TO_SEMI,     true, 100, 26, null, BoundaryType.EXCLUDED),
    CURRENCY_INFINI(26, "", "",           true,  0,      null,   0, RoundType.ROUND,        true),
    LITER_PER_SECOND(27, "L/s", "L/s",          true,  0,      null,   2, RoundType.TRUNCATE,     true, 10, 28),
    LITER_PER_SECOND_INFINI(28, null, "L/s", true,  0,      null,   1, RoundType.TRUNCATE,     true),
    GAS_CUBIC_METER_PER_HOUR(29, null, "m\u00B3/h", true,  0,      null,   1, RoundType.TRUNCATE,     true),
    ;

    /**
     * SparseArray maps int ids to constants without boxing; both maps are still null while the
     * constants are being constructed.
     */
    private static SparseArray<UnitEnum> byId = new SparseArray<>();
    private static Map<String, UnitEnum> byKey = new HashMap<>();
    static {
        // Runs after every constant exists, because enum constants are initialized before the
        // other static members. values() gives declaration order, so for duplicate keys the later
        // constant overwrites the earlier one.
        for (UnitEnum item : UnitEnum.values()) {
            byId.put(item.id, item);
            if(item.key != null) {
                byKey.put(item.key, item);
            }
        }
    }

    public final int id;
    public final String key;
    public final String unit;

    public final boolean needSpaceBetweenMeasureAndUnit;

    /**
     * These are null on rows that give no limit; LUX sets 0 to 200000 and PERCENTAGE sets 0 to
     * 100.
     */
    public final Integer absoluteMinValue;
    public final Integer absoluteMaxValue;
    /**
     * Unlike the other fields this one is not final, so a write changes the decimal count for
     * every user of that constant.
     */
    public int digitsAfterDecimalPoint;
    public final RoundType roundType;
    public final boolean isHourMinMaxData;
    /**
     * Stays 0 on rows built with the shortest constructor.
     */
    public final int maxBoundary;
    /**
     * Holds the id of another constant, the value to pass to getById, not a key string; null when
     * there is no link.
     */
    public final Integer keyOfMoreUnitLinked;
    public final Integer factorConvert;
    public final BoundaryType boundaryType;

    public enum RoundType {
        TRUNCATE        (0),
        ROUND           (1),
        ROUND_TO_SEMI   (2);

        public int id;
        RoundType(int _id) { id = _id; }
    }

    public enum BoundaryType {
        INCLUDED (0),
        EXCLUDED (1);

        public int id;
        BoundaryType(int _id) { id = _id; }
    }

    UnitEnum(int _id, String _key, String _unit, boolean _needSpaceBetweenMeasureAndUnit, Integer minValue, Integer maxValue, int decimalPoint, RoundType roundType, boolean isHourMinMaxData, int maxBoundary, Integer keyOfMoreUnitLinked, Integer factorConvert, BoundaryType boundaryType) {
        id = _id;
        key = _key;
        unit = _unit;
        needSpaceBetweenMeasureAndUnit = _needSpaceBetweenMeasureAndUnit;
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        digitsAfterDecimalPoint = decimalPoint;
        this.roundType = roundType;
        this.isHourMinMaxData = isHourMinMaxData;
        this.maxBoundary = maxBoundary;
        this.keyOfMoreUnitLinked = keyOfMoreUnitLinked;
        this.factorConvert = factorConvert;
        this.boundaryType = boundaryType;
    }

    /**
     * Delegates to the constructor above with the default boundary type (INCLUDED).
     */
    UnitEnum(int _id, String _key, String _unit, boolean _needSpaceBetweenMeasureAndUnit, Integer minValue, Integer maxValue, int decimalPoint, RoundType roundType, boolean isHourMinMaxData, int maxBoundary, Integer keyOfMoreUnitLinked, Integer factorConvert) {
        this(_id, _key, _unit, _needSpaceBetweenMeasureAndUnit, minValue, maxValue, decimalPoint, roundType, isHourMinMaxData, maxBoundary, keyOfMoreUnitLinked, factorConvert, BoundaryType.INCLUDED);
    }

    /**
     * Delegates to the constructor above with no conversion factor (null).
     */
    UnitEnum(int _id, String _key, String _unit, boolean _needSpaceBetweenMeasureAndUnit, Integer minValue, Integer maxValue, int decimalPoint, RoundType roundType, boolean isHourMinMaxData, int maxBoundary, Integer keyOfMoreUnitLinked) {
        this(_id, _key, _unit, _needSpaceBetweenMeasureAndUnit, minValue, maxValue, decimalPoint, roundType, isHourMinMaxData, maxBoundary, keyOfMoreUnitLinked, null);
    }

    /**
     * Sets maxBoundary to 0 and the link to null, then reaches the full constructor through two
     * more delegations that add a null factor and INCLUDED.
     */
    UnitEnum(int _id, String _key, String _unit, boolean _needSpaceBetweenMeasureAndUnit, Integer minValue, Integer maxValue, int decimalPoint, RoundType roundType, boolean isHourMinMaxData) {
        this(_id, _key, _unit, _needSpaceBetweenMeasureAndUnit, minValue, maxValue, decimalPoint, roundType, isHourMinMaxData, 0, null);
    }

    public static UnitEnum getById(int id) {
        // Returns null for an id that has no constant, such as 30.
        return byId.get(id);
    }
    public static UnitEnum getByKey(String key) { return byKey.get(key); }

}
