/*
 * Supplies the water scale for litres, with defaults of 0 to 10. The axis maximum is the larger
 * series maximum, and the step comes from bands of that maximum that grow tenfold per band above
 * 10000. Any unit other than LITER throws, for the defaults and for the step alike, so the unit
 * check applies even when series bounds are given. The maximum is then raised to the next multiple
 * of the step.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl.energy;

import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class WaterScaleImpl extends AbstractEnergyScaleImpl {

    public WaterScaleImpl(final Double minSeries, final Double maxSeries, final UnitEnum unit) {
        super(minSeries, maxSeries, unit);
    }

    @Override
    protected int getDefaultMaxScale(final UnitEnum unit) {
        switch (unit) {
            case LITER:
                return 10;
            default:
                throw new IllegalStateException("Can't fix null value for unit : " + unit.toString());
        }
    }

    @Override
    protected int getDefaultMinScale(final UnitEnum unit) {
        switch (unit) {
            case LITER:
                return 0;
            default:
                throw new IllegalStateException("Can't fix null value for unit : " + unit.toString());
        }
    }

    @Override
    protected int computeStep(final float maxScale, final UnitEnum unit) {
        switch (unit) {
            case LITER:
                return computeStepValue(maxScale);
            default:
                throw new IllegalStateException("Can't computeStep value for unit : " + unit.toString());
        }
    }

    /**
     * Bounds are inclusive upper limits: 250 gives 50, 251 to 10000 give 2000, and above 10000000
     * the step is 20000000.
     */
    private int computeStepValue(final float maxScale) {
        if (maxScale <= 10) {
            return 2;
        } else if (maxScale <= 50) {
            return 10;
        } else if (maxScale <= 250) {
            return 50;
        } else if (maxScale <= 10000) {
            return 2_000;
        } else if (maxScale <= 1_00000) {
            return 20_000;
        } else if (maxScale <= 10_00000) {
            return 2_00_000;
        } else if (maxScale <= 1_00_00000) {
            return 20_00_000;
        } else {
            return 200_00_000;
        }
    }

    @Override
    protected Double computeMaxYAxis(final Double currentConsumptionMax, final Double referenceConsumptionMax) {
        return Math.max((currentConsumptionMax == null ? 0 : currentConsumptionMax), (referenceConsumptionMax == null ? 0 : referenceConsumptionMax));
    }

    @Override
    protected int preventMaxScaleInferioirToStep(int maxScale, int step) {
        // Same ceiling rounding as the gas scale: maxScale 4100 with step 2000 gives 2 steps,
        // raised to 3, so 6000.
        int nbStep = maxScale / step;
        if (nbStep * step < maxScale) {
            nbStep++;
        }
        return Math.max((nbStep * step), step);
    }
}
