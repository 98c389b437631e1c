/*
 * Builds an evenly stepped axis for measures plotted as is. With a data range it picks a step from
 * the range, widens the range out to step multiples, adds a step of margin when data sits on a
 * boundary, and clamps to the unit's absolute limits; without one it uses fixed per-unit defaults.
 * It then writes one label per step and sets the reference from the unit.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl;

import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class LinearScaleImpl extends AbstractScaleImpl {
    public LinearScaleImpl(Double minSeries, Double maxSeries, UnitEnum unit) {
        int step;
        int minGraphScale;
        int maxGraphScale;
        // Both bounds are needed; if either is null the data is ignored and the default range is
        // used.
        if (minSeries != null && maxSeries != null) {


            step = computeStep(minSeries, maxSeries, unit);

            // Worked example, CELSIUS from 18.3 to 23.7: range 5.4 gives step 2, floor(9.15)*2 =
            // 18 and ceil(11.85)*2 = 24, so labels are 18, 20, 22, 24.
            minGraphScale = (int) Math.floor(minSeries / step) * step;

            // If max value is equal to min, increase range
            maxGraphScale = (int) Math.ceil(maxSeries / step) * step;
            // Happens when both bounds fall on the same multiple, e.g. 20.0 to 20.0 with step 1
            // gives 19 to 21.
            if (minGraphScale == maxGraphScale) {
                minGraphScale = minGraphScale - step;
                maxGraphScale = maxGraphScale + step;
            }

            // Adjust margin if the data is on the scale boundary
            if (minSeries == minGraphScale) {
                // For example minSeries 18.0 with step 2 floors to exactly 18, so the axis starts
                // at 16 instead.
                minGraphScale -= step;
            }
            if (maxSeries == maxGraphScale) {
                maxGraphScale += step;
            }


            // Clamping runs last so the margins above never push past a unit's hard limits; these
            // limits are cut to int.
            if (unit.absoluteMinValue != null) {
                minGraphScale = Math.max(minGraphScale, unit.absoluteMinValue.intValue());
            }
            if (unit.absoluteMaxValue != null) {
                maxGraphScale = Math.min(maxGraphScale, unit.absoluteMaxValue.intValue());
            }

        } else {
            // Only the six linear units have defaults and any other unit throws here; no margin or
            // clamp is applied to the defaults.
            minGraphScale = getDefaultMinScale(unit);
            maxGraphScale = getDefaultMaxScale(unit);

            step = computeStep(minGraphScale, maxGraphScale, unit);
        }

        // Inclusive loop: the Celsius defaults -10 to 30 with step 10 give five labels, -10
        // through 30.
        for (int measureValue = minGraphScale; measureValue <= maxGraphScale; measureValue += step) {
            yLabelMap.put(measureValue, String.valueOf(measureValue));
        }


        // Fill min, max and ref values
        minMeasure = (double) minGraphScale;
        maxMeasure = (double) maxGraphScale;
        refMeasure = computeRef(unit);

        this.unit = unit;
    }

    private static int getDefaultMinScale(UnitEnum unit) {
        int defaultMinScale;
        switch (unit) {
            case CELSIUS:
                defaultMinScale = -10;
                break;
            case FAHRENHEIT:
            case PART_PER_MILLION:
            case KILOMETER_PER_HOUR:
            case METER_PER_SECOND:
            case PERCENTAGE:
                defaultMinScale = 0;
                break;
            default:
                throw new IllegalStateException("Can't fix null value for unit : " + unit.toString());
        }
        return defaultMinScale;
    }

    private static int getDefaultMaxScale(UnitEnum unit) {
        int defaultMaxScale;
        switch (unit) {
            case CELSIUS:
                defaultMaxScale = 30;
                break;
            case FAHRENHEIT:
            case KILOMETER_PER_HOUR:
            case PERCENTAGE:
                defaultMaxScale = 100;
                break;
            case PART_PER_MILLION:
                defaultMaxScale = 1000;
                break;
            case METER_PER_SECOND:
                defaultMaxScale = 30;
                break;
            default:
                throw new IllegalStateException("Can't fix null value for unit : " + unit.toString());
        }
        return defaultMaxScale;
    }

    /**
     * Only Celsius and Fahrenheit get a reference, 0 and 32, the freezing point of water in each;
     * other units leave it null.
     */
    private static Double computeRef(UnitEnum unit) {
        Double refMeasure;
        switch (unit) {
            case CELSIUS:
                refMeasure = 0.0;
                break;
            case FAHRENHEIT:
                refMeasure = 32.0;
                break;
            default:
                refMeasure = null;
                break;
        }

        return refMeasure;
    }


    /**
     * PART_PER_MILLION always steps by 100 whatever the range; Fahrenheit never steps by less than
     * 2.
     */
    private static int computeStep(double minSeries, double maxSeries, UnitEnum unit) {
        int step;
        switch (unit) {
            case CELSIUS:
                step = getClassicWelveraStep(minSeries, maxSeries);
                break;
            case FAHRENHEIT:
                step = getFahrenheitStep(minSeries, maxSeries);
                break;
            case PERCENTAGE:
            case KILOMETER_PER_HOUR:
            case METER_PER_SECOND:
                step = getClassicWelveraStep(minSeries, maxSeries);
                break;
            case PART_PER_MILLION:
                step = 100;
                break;
            default:
                throw new IllegalStateException("Not handled unit case : " + unit.toString());
        }

        return step;
    }


    /**
     * Thresholds are inclusive: a range of exactly 10 gets step 2, and anything over 50 gets 20.
     */
    private static int getClassicWelveraStep(double minSeries, double maxSeries) {
        int step;
        double mesureRange = maxSeries - minSeries;
        if (mesureRange <= 5.0) {
            step = 1;
        } else if (mesureRange <= 10.0) {
            step = 2;
        } else if (mesureRange <= 20.0) {
            step = 5;
        } else if (mesureRange <= 50.0) {
            step = 10;
        } else {
            step = 20;
        }

        return step;
    }

    private static int getFahrenheitStep(double minSeries, double maxSeries) {
        int step;
        double mesureRange = maxSeries - minSeries;
        if (mesureRange <= 10.0) {
            step = 2;
        } else if (mesureRange <= 20.0) {
            step = 5;
        } else if (mesureRange <= 50.0) {
            step = 10;
        } else {
            step = 20;
        }

        return step;
    }

}
