/*
 * Holds the state shared by the concrete scales: subclass constructors fill the minimum, maximum
 * and reference measures, the unit and the label map, and the getters hand them back, with both
 * unit getters returning the same field. The graph-coordinate getters convert the stored measures
 * through ScaleUtils.getGraphValue on each call, so unit must be set before they are used.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl;

import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.Scale;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.ScaleUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractScaleImpl implements Scale {

    @Override
    public double getMinMeasure() {
        return minMeasure;
    }

    @Override
    public double getMaxMeasure() {
        return maxMeasure;
    }

    @Override
    public Double getRefMeasure() {
        return refMeasure;
    }



    // Label of the Y axis
    protected final Map<Integer,String> yLabelMap = new HashMap<>();

    /**
     * Returns the map itself, so changes made by a caller show up in the scale.
     */
    @Override
    public Map<Integer, String> getYLabelMap() {
        return yLabelMap;
    }

    @Override
    public UnitEnum getDisplayUnit() {
        return unit;
    }

    @Override
    public UnitEnum getUnit() {
        return unit;
    }

    @Override
    public double getMinGraphValue() {
        return ScaleUtils.getGraphValue(unit, minMeasure);
    }

    @Override
    public double getMaxGraphValue() {
        return ScaleUtils.getGraphValue(unit, maxMeasure);
    }

    /**
     * refMeasure may be null, as LinearScaleImpl leaves it for units without a reference, and that
     * null passes through the conversion as null.
     */
    @Override
    public Double getRefGraphValue() {
        return ScaleUtils.getGraphValue(unit, refMeasure);
    }


    protected double minMeasure;
    protected double maxMeasure;
    protected Double refMeasure;


    // Unit to use on measure display
    protected UnitEnum unit;
}
