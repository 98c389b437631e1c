/*
 * Supplies the gas scale for cubic metres, with defaults of 0 to 10. The axis maximum is the
 * larger series maximum without rounding. The step comes from fixed bands of that maximum, and the
 * maximum is then raised to the next multiple of the step.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl.energy;

import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class GasScaleImpl extends AbstractEnergyScaleImpl {

    public GasScaleImpl(final Double minSeries, final Double maxSeries, final UnitEnum unit) {
        super(minSeries, maxSeries, unit);
    }

    @Override
    protected Double computeMaxYAxis(final Double currentConsumptionMax, final Double referenceConsumptionMax) {
        return Math.max((currentConsumptionMax == null ? 0 : currentConsumptionMax), (referenceConsumptionMax == null ? 0 : referenceConsumptionMax));
    }

    @Override
    protected int getDefaultMinScale(final UnitEnum unit) {
        switch (unit) {
            case GAS_CUBIC_METER:
                return 0;
            default:
                throw new IllegalStateException("Can't fix null value for unit : " + unit.toString());
        }
    }

    @Override
    protected int getDefaultMaxScale(final UnitEnum unit) {
        switch (unit) {
            case GAS_CUBIC_METER:
                return 10;
            default:
                throw new IllegalStateException("Can't fix null value for unit : " + unit.toString());
        }
    }

    @Override
    protected int computeStep(final float maxScale, final UnitEnum unity) {
        // Band bounds are inclusive: 10 gives 2, 11 gives 10, 1500 gives 250, and 1600 gives 2000.
        if (maxScale <= 10)
            return 2;
        else if (maxScale <=50)
            return 10;
        else if (maxScale <=250)
            return 50;
        else if (maxScale <=1500)
            return 250;
        else if (maxScale <= 2000f)
            return 2000;
        else
            return 20000;
    }

    @Override
    protected int preventMaxScaleInferioirToStep(int maxScale, int step) {
        // Ceiling division: maxScale 23 with step 10 gives 2 steps, bumped to 3, so 30. A maxScale
        // of 0 still returns one step, which is 2.
        int nbStep = maxScale / step;
        if (nbStep * step < maxScale) {
            nbStep++;
        }
        return Math.max((nbStep * step), step);
    }
}
