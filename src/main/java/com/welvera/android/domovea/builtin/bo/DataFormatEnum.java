/*
 * Lists datapoint formats, each with a lookup key, an allowed numeric range and a text length
 * limit. A format is resolved from its key string through a map that is built once, when the enum
 * class loads.
 */
package com.welvera.android.domovea.builtin.bo;

import java.util.HashMap;
import java.util.Map;

public enum DataFormatEnum {
    DATAPOINT_TYPE_5("DatapointType5", 0, 0, 255), // 8 bits unsigned values
    DATAPOINT_TYPE_5_ANGLE("DatapointType5_Angle",0,  0, 360),
    DATAPOINT_TYPE_5_PERCENT("DatapointType5_Percent", 0, 0, 100),
    DATAPOINT_TYPE_6("DatapointType6", 0, -128, 127), // 8 bits signed values
    DATAPOINT_TYPE_7("DatapointType7", 0, 0, 65535), // 2 octets unsigned values
    DATAPOINT_TYPE_8("DatapointType8", 0, -32768, 32767), // 2 octets signed values
    DATAPOINT_TYPE_9("DatapointType9", 0, -671088.64, 670760.96), // 2 octets float values
    DATAPOINT_TYPE_12("DatapointType12", 0, 0, 4294967295L), // 4 octets unsigned values
    DATAPOINT_TYPE_13("DatapointType13", 0, -2147483648, 2147483647), // 4 octets signed values
    DATAPOINT_TYPE_14("DatapointType14", 0, -2.14748E09, 2.14748E09), // 4 octets float values

    DATAPOINT_TYPE_16("DatapointType16", 14, 0, 0); // n octets string values

    /**
     * Keyed by the public name field, not by the constant's name(), so lookups use strings such as
     * "DatapointType7".
     */
    private static Map<String, DataFormatEnum> byNameMap = new HashMap<>();

    static {
        for (DataFormatEnum item : values()) {
            byNameMap.put(item.name, item);
        }
    }

    /**
     * Returns null for any key that is not among the constants.
     */
    public static DataFormatEnum getByLocalId(String id) {
        return byNameMap.get(id);
    }

    public String name;
    public double min;
    public double max;
    public int textLimit;

    /**
     * Arguments come as name, textLimit, min, max, so in each constant the second value is the
     * text limit and the last two are the range; only DATAPOINT_TYPE_16 sets a non-zero text
     * limit.
     */
    private DataFormatEnum(String name, int textLimit, double min, double max) {
        this.name = name;
        this.min = min;
        this.max = max;
        this.textLimit = textLimit;
    }

}
