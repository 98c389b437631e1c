/*
 * Describes a graph's Y axis: its measure range and that range in graph coordinates, an optional
 * reference value, the axis labels keyed by graph position, and its units.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale;

import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.Map;

public interface Scale {

    // Getters for min, max measures
    public double getMinMeasure();
    public double getMaxMeasure();

    public Map<Integer,String> getYLabelMap();

    public UnitEnum getDisplayUnit();

    public UnitEnum getUnit();

    // Getters for graph series values
    double getMinGraphValue();

    double getMaxGraphValue();

    Double getRefMeasure();

    Double getRefGraphValue();
}
