/*
 * Plots lux on a piecewise linear axis so that dim and bright readings share one graph. A fixed
 * table pairs lux values with consecutive integer graph positions, and the two converters
 * interpolate inside the table's segments in either direction. The constructor rounds the data out
 * to whole graph positions, clamps them to the unit's limits, stores the lux bounds back from
 * those positions, and labels every table lux value that falls inside them.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl;

import android.util.SparseArray;

import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class LuxScaleImpl extends AbstractScaleImpl {

    // Private enum converting lux value into a linear value for graph display
    private enum LuxLinearStepDefinition {
        // ID    LUX     GRAPH
        STEP_0((0), (0), (0)),
        /**
         * Graph values must stay consecutive integers matching the ids, since
         * convertGraphToLuxValue multiplies by the lux span without dividing by the graph span and
         * neighbours are found by id minus one.
         */
        STEP_1((1), (20), (1)),
        STEP_2((2), (100), (2)),
        STEP_3((3), (300), (3)),
        STEP_4((4), (2000), (4)),
        STEP_5((5), (10000), (5)),
        STEP_6((6), (100000), (6)),
        STEP_7((7), (200000), (7));

        public int id;
        public int measureValue;
        public int graphValue;

        LuxLinearStepDefinition(int id, int measureValue, int graphValue) {
            this.id = id;
            this.measureValue = measureValue;
            this.graphValue = graphValue;
        }

        // Access to the enums by id
        private static SparseArray<LuxLinearStepDefinition> byId = new SparseArray<LuxLinearStepDefinition>();
        static {
            for (LuxLinearStepDefinition group : values()) {
                byId.put(group.id, group);
            }
        }
        /**
         * Returns null for an id outside the table, which the converters use to spot the first
         * step.
         */
        public static LuxLinearStepDefinition getById(int id) {
            return LuxLinearStepDefinition.byId.get(id);
        }
    }


    public LuxScaleImpl(Double minSeries, Double maxSeries, UnitEnum unit) {
        int minGraphScale;
        int maxGraphScale;
        if (minSeries != null && maxSeries != null) {

            // Compute range of the graph value
            minGraphScale = (int) Math.floor(convertLuxToGraphValue(minSeries));
            // Example: 50 lux maps to 1 + 30/80 = 1.375, floored to 1; 1500 lux maps to 3 +
            // 1200/1700 = 3.71, raised to 4.
            maxGraphScale = (int) Math.ceil(convertLuxToGraphValue(maxSeries));

            // checks with eventual limits
            if (unit.absoluteMinValue != null) {
                // Limits must lie within the table or the conversion throws. The maximum is rounded
                // up, so a 1000 lux maximum (3.41) clamps to 4, which is 2000 lux.
                minGraphScale = Math.max(minGraphScale, convertLuxToGraphValue(Double.valueOf(unit.absoluteMinValue.doubleValue())).intValue());
            }
            if (unit.absoluteMaxValue != null) {
                maxGraphScale = Math.min(maxGraphScale, (int) Math.ceil(convertLuxToGraphValue(Double.valueOf(unit.absoluteMaxValue.doubleValue()))));
            }

        } else {
            // Without data the axis covers the whole table, 0 to 200000 lux.
            minGraphScale = LuxLinearStepDefinition.STEP_0.graphValue;
            maxGraphScale = LuxLinearStepDefinition.STEP_7.graphValue;
        }

        // Fill min, max an ref values
        // We put the converted values from graph to lux to avoid errors caused by possible
        // eventual limitation on lux value
        minMeasure = convertGraphToLuxValue((double)minGraphScale).floatValue();
        // For the example above, positions 1 and 4 give back 20 and 2000 lux.
        maxMeasure = convertGraphToLuxValue((double)maxGraphScale).floatValue();
        // The reference is 0 lux, whose graph value is 0.
        refMeasure = (double)0;


        // Labels are keyed by graph position but show the lux value; the example gets 20, 100, 300
        // and 2000 at positions 1 to 4.
        for (LuxLinearStepDefinition currentStepDefinition: LuxLinearStepDefinition.values()) {
            if (currentStepDefinition.measureValue >= minMeasure && currentStepDefinition.measureValue <= maxMeasure) {
                yLabelMap.put(currentStepDefinition.graphValue, String.valueOf(currentStepDefinition.measureValue));
            }
        }

        this.unit = unit;
    }

    public static Float convertLuxToGraphValue(Float luxValue) {
        if (luxValue == null) {
            return null;
        }

        return  convertLuxToGraphValue(Double.valueOf(luxValue.doubleValue())).floatValue();
    }

    /**
     * Finds the first table step at or above the value and interpolates from the step before it,
     * e.g. 5000 lux lies in the 2000 to 10000 segment and gives 4 + 3000/8000 = 4.375.
     */
    public static Double convertLuxToGraphValue(Double luxValue) {
        if (luxValue == null) {
            return null;
        }

        for (LuxLinearStepDefinition currentStepDefinition: LuxLinearStepDefinition.values()) {
            if (luxValue <= currentStepDefinition.measureValue) {
                LuxLinearStepDefinition previousStepDefinition = LuxLinearStepDefinition.getById(currentStepDefinition.id - 1);
                if (previousStepDefinition == null) {
                    // Only the first step, 0 lux, has no predecessor, so reaching it means the
                    // value is 0 or negative; exactly 0 returns 0 and anything below throws.
                    if (luxValue != currentStepDefinition.measureValue) {
                        throw new IllegalStateException("luxValue out of handled range : " + luxValue);
                    }
                    else {
                        return (double)currentStepDefinition.measureValue;
                    }
                } else {
                    return previousStepDefinition.graphValue +
                            (luxValue - previousStepDefinition.measureValue) /
                                    (currentStepDefinition.measureValue - previousStepDefinition.measureValue);
                }
            }
        }

        // Reached only for values above 200000 lux.
        throw new IllegalStateException("luxValue out of handled range : " + luxValue);
    }

    /**
     *
     * @param graphValue graph value to convert
     * @return lux value
     */
    public static Double convertGraphToLuxValue(Double graphValue) {
        if (graphValue == null) {
            return null;
        }

        // Mirror of convertLuxToGraphValue on graph positions: a value at or below the first step
        // must equal 0, and one above 7 throws at the end.
        for (LuxLinearStepDefinition currentStepDefinition: LuxLinearStepDefinition.values()) {
            if (graphValue <= currentStepDefinition.graphValue) {
                LuxLinearStepDefinition previousStepDefinition = LuxLinearStepDefinition.getById(currentStepDefinition.id - 1);
                if (previousStepDefinition == null) {
                    if (graphValue != currentStepDefinition.graphValue) {
                        throw new IllegalStateException("graphValue out of handled range : " + graphValue);
                    } else {
                        return (double)currentStepDefinition.graphValue;
                    }
                } else {
                    // For example 4.375 gives 2000 + 0.375 * 8000 = 5000 lux.
                    return previousStepDefinition.measureValue +
                            (graphValue - previousStepDefinition.graphValue) *
                                    (currentStepDefinition.measureValue - previousStepDefinition.measureValue);
                }
            }
        }

        throw new IllegalStateException("graphValue out of handled range : " + graphValue);
    }
}
