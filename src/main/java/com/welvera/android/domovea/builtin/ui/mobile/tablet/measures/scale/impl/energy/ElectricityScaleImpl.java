/*
 * Supplies the electricity scale for watt and watt-hour units, with defaults of 0 to 1000 and a
 * step of one fifth of the maximum. The axis maximum is rounded up to a round value: the largest
 * series value is split into a power of ten and a mantissa, and the first table entry above the
 * mantissa is used.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl.energy;

import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class ElectricityScaleImpl extends AbstractEnergyScaleImpl {

    public ElectricityScaleImpl(final Double minSeries, final Double maxSeries, final UnitEnum unit) {
        super(minSeries, maxSeries, unit);
    }

    @Override
    protected int getDefaultMinScale(final UnitEnum unit) {
        switch (unit) {
            case WATT:
            case WATT_HOUR:
                return 0;
            default:
                // Any other unit is rejected here, which matters only when no series bounds are
                // given.
                throw new IllegalStateException("Can't fix null value for unit : " + unit.toString());
        }
    }

    @Override
    protected int getDefaultMaxScale(final UnitEnum unit) {
        switch (unit) {
            case WATT:
            case WATT_HOUR:
                return 1000;
            default:
                throw new IllegalStateException("Can't fix null value for unit : " + unit.toString());
        }
    }

    @Override
    protected int computeStep(float maxScale, UnitEnum unit) {
        // Integer fifth of the maximum, so 1000 gives 200 and 7 gives 1; below 5 it truncates to 0
        // and is forced to 1 so the label loop advances.
        int result = (int) (maxScale / 5);
        if (result == 0) {
            result = 1;
        }
        return result;
    }


    @Override
    protected Double computeMaxYAxis(final Double currentConsumptionMax, final Double referenceConsumptionMax) {

        final double [] scales = new double[] {1.5, 2.0, 2.5, 3, 4, 5, 6, 8, 10};
        double scaledMantissa = 0;
        // Returned unchanged when both maxima are zero, null or negative.
        double result = 1000;

        // Récupération du max entre la courbe de consomamtion et celle de consommation de ref
        final double max = Math.max((currentConsumptionMax == null ? 0 : currentConsumptionMax), (referenceConsumptionMax == null ? 0 : referenceConsumptionMax));
        if (max > 0) {

            // Calcul de la puissance de 10 la plus approchante (en fonction de l'ordre de grandeur de la série)
            final double exp = Math.floor(Math.log(max) / Math.log(10));
            final double pow = Math.pow(10, exp);
            final double mantissa = max / pow;

            //Recherche de la mantisse la plus approchante dans le tableau scales
            for (int i = 0; i < scales.length; i++) {
                if (mantissa < scales[i]) {
                    scaledMantissa = scales[i];
                    break;
                }
            }

            // Reached when no table entry exceeds the mantissa, that is when the mantissa is 10 or
            // more; 15 is then used.
            if (scaledMantissa == 0){
                scaledMantissa = 15;
            }

            result = scaledMantissa * pow;
        }
        return result;
    }
}
