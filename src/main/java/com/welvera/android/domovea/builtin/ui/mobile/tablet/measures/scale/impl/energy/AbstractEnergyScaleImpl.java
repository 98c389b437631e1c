/*
 * Builds the y-axis scale of an energy chart in its constructor. With no series bounds it takes
 * the subclass defaults for the unit; otherwise it starts from zero and asks the subclass for a
 * rounded maximum. Either way the subclass supplies a step and may raise the maximum to a multiple
 * of that step. The maximum is then converted to a displayable unit, and one label per step is put
 * in yLabelMap, scaled by the same conversion ratio. The subclass hooks run during this
 * constructor, before any subclass field is set.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl.energy;

import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.Measure;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl.AbstractScaleImpl;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public abstract class AbstractEnergyScaleImpl extends AbstractScaleImpl {

    /**
     * Holds the maximum after conversion to a displayable unit; getDisplayUnit reads its unit and
     * returns null while it is unset.
     */
    protected Measure convertedMeasure = null;

    public AbstractEnergyScaleImpl(final Double minSeries, final Double maxSeries, final UnitEnum unit) {

        int minScale = 0;
        int maxScale = 0;
        int step = 0;


        if (minSeries == null || maxSeries == null) {
            minScale = getDefaultMinScale(unit);
            maxScale = getDefaultMaxScale(unit);

            step = computeStep(maxScale, unit);
            maxScale = preventMaxScaleInferioirToStep(maxScale, step);
        } else {
            minScale = 0;
            // Any fraction of the computed maximum is rounded up to the next whole number.
            maxScale = (int) Math.ceil(computeMaxYAxis(maxSeries, 0d));

            step = computeStep(maxScale, unit);
            maxScale = preventMaxScaleInferioirToStep(maxScale, step);
        }

        convertedMeasure = UnitUtils.convertToDisplayableUnit(unit, Double.valueOf(maxScale));

        // Ratio of the raw maximum to the displayed maximum; each tick value is divided by it, so
        // its label shows in the converted unit.
        final double factorConvert = (double) maxScale / (double) convertedMeasure.getValue();

        // Ticks run from minScale in increments of step; the top tick equals maxScale only when
        // the range is a whole multiple of the step.
        for (int i = minScale; i <= maxScale; i += step) {
            yLabelMap.put(i, UnitUtils.formatValue(Double.valueOf(i) / factorConvert, convertedMeasure.getUnit()));
        }

        this.minMeasure = minScale;
        this.maxMeasure = maxScale;
        this.refMeasure = null;

        this.unit = unit;

    }

    /**
     * Keeps the maximum unchanged by default; subclasses override it to round the maximum up to a
     * step multiple.
     */
    protected int preventMaxScaleInferioirToStep(final int maxScale, final int step) {
        return maxScale;
    }

    abstract protected Double computeMaxYAxis(Double currentConsumptionMax, final Double referenceConsumptionMax);

    @Override
    public UnitEnum getDisplayUnit() {
        return (convertedMeasure == null ? null : convertedMeasure.getUnit());
    }

    @Override
    public UnitEnum getUnit() {
        return this.unit;
    }

    abstract protected int computeStep(final float maxScale, final UnitEnum unit);

    abstract protected int getDefaultMaxScale(UnitEnum unit);

    abstract protected int getDefaultMinScale(UnitEnum unit);
}
