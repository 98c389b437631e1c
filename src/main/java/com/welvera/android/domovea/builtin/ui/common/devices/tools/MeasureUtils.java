/*
 * Builds placeholder text for a missing measure: unit "kWh" gives "--- kWh", null gives "---".
 */
package com.welvera.android.domovea.builtin.ui.common.devices.tools;

public class MeasureUtils {

    protected final static String UNDEFINED_MEASURE = "---";

    public static String getUndefinedMeasure(String uniteString) {
        return UNDEFINED_MEASURE + (uniteString == null ? "" : " " + uniteString);
    }

}
