package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto;

/**
 * One chart column of a measure: its value and its lowest and highest values, each null when
 * unknown, and the bounds of what the chart draws for it (the lowest and highest of these).
 */
public class ChartDetail {

    public Double value;
    public Double min;
    public Double max;
    public Double visibleMin;
    public Double visibleMax;

    /** The lowest value, or the value itself when no lowest value is known. */
    public Double getMin() {
        return min != null ? min : value;
    }

    /** The highest value, or the value itself when no highest value is known. */
    public Double getMax() {
        return max != null ? max : value;
    }

    public boolean isEmpty() {
        return value == null && min == null && max == null;
    }
}
