/*
 * Holds a consumption and a cost tagged with a history type, and adds two such values of the same
 * type into a new instance, leaving both inputs unchanged; mismatched types throw
 * IllegalStateException.
 */
package com.welvera.android.domovea.builtin.bo;

import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;

/**
 * Represent consumption and cost
 */
public class AggregateMeasureEnergy {
    public Double cost;
    public Double consumption;
    public MeasureHistoryType measureHistoryType;

    public AggregateMeasureEnergy() {
    }

    /**
     * Copy constructor used by add so the receiver stays unchanged; the Double references are
     * shared, which is harmless because Double is immutable.
     */
    private AggregateMeasureEnergy(AggregateMeasureEnergy orig) {
        cost = orig.cost;
        consumption = orig.consumption;
        measureHistoryType = orig.measureHistoryType;
    }

    public AggregateMeasureEnergy add(AggregateMeasureEnergy aggregateMeasureEnergy) {
        if (measureHistoryType != aggregateMeasureEnergy.measureHistoryType)
            throw new IllegalStateException("Can't add AggregateMeasureEnergy from different measureHistoryType : " +
                measureHistoryType.toString() + " and " + aggregateMeasureEnergy.measureHistoryType.toString());
        AggregateMeasureEnergy result = new AggregateMeasureEnergy(this);
        // Add consumption
        if (result.consumption != null) {
            // Null acts as absent rather than zero: 2.5 plus null stays 2.5, null plus 1.2 becomes
            // 1.2, and null plus null stays null.
            if (aggregateMeasureEnergy.consumption != null)
                result.consumption += aggregateMeasureEnergy.consumption;
        }
        else
            result.consumption = aggregateMeasureEnergy.consumption;
        // Add cost
        if (result.cost != null) {
            if (aggregateMeasureEnergy.cost != null)
                result.cost += aggregateMeasureEnergy.cost;
        }
        else
            result.cost = aggregateMeasureEnergy.cost;
        return result;
    }
}
