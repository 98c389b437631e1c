/*
 * Maps a unit to its axis scale and converts single measures into graph coordinates. makeScale
 * picks the Scale implementation for the unit, and getGraphValue is the shared conversion that
 * AbstractScaleImpl applies to its minimum, maximum and reference measures, so both switches must
 * list the same units. Lux is the only unit whose measures are reshaped; every other handled unit
 * plots its measure as is.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale;

import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl.LinearScaleImpl;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl.LuxScaleImpl;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl.energy.ElectricityScaleImpl;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl.energy.GasScaleImpl;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl.energy.WaterScaleImpl;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class ScaleUtils {

    /**
     * Either bound may be null, in which case LinearScaleImpl falls back to per-unit defaults; a
     * null unit fails in the switch with a NullPointerException.
     */
    public static Scale makeScale(Double minSeries, Double maxSeries, UnitEnum unit) {
        Scale scale = null;
        // WATT and WATT_HOUR share the electricity scale; the six temperature, concentration,
        // speed and percentage units share the linear one.
        switch (unit) {
            case LUX:
                scale = new LuxScaleImpl(minSeries,maxSeries,unit);
                break;
            case FAHRENHEIT:
                scale = new LinearScaleImpl(minSeries,maxSeries,unit);
                break;
            case CELSIUS:
                scale = new LinearScaleImpl(minSeries,maxSeries,unit);
                break;
            case PART_PER_MILLION:
                scale = new LinearScaleImpl(minSeries,maxSeries,unit);
                break;
            case METER_PER_SECOND:
                scale = new LinearScaleImpl(minSeries,maxSeries,unit);
                break;
            case KILOMETER_PER_HOUR:
                scale = new LinearScaleImpl(minSeries,maxSeries,unit);
                break;
            case PERCENTAGE:
                scale = new LinearScaleImpl(minSeries,maxSeries,unit);
                break;
            case GAS_CUBIC_METER:
                scale = new GasScaleImpl(minSeries,maxSeries,unit);
                break;
            case LITER:
                scale = new WaterScaleImpl(minSeries,maxSeries,unit);
                break;
            case WATT:
            case WATT_HOUR:
                scale = new ElectricityScaleImpl(minSeries,maxSeries,unit);
                break;
            default:
                // Units not listed here throw, so a new scale needs a case here and a matching one
                // in getGraphValue.
                throw new IllegalStateException("Unhandled unit type : " + unit);
        }

        return scale;
    }


    /**
     * A null measure yields null for every unit, since the lux converter returns null too and the
     * other cases pass it through.
     */
    public static Double getGraphValue(UnitEnum unit, Double measureValue) {
        Double graphValue = null;
        switch (unit) {
            // Lux goes through the piecewise table in LuxScaleImpl, so 20 lux plots at 1 and 100
            // lux at 2; values below 0 or above 200000 throw.
            case LUX:
                graphValue =  LuxScaleImpl.convertLuxToGraphValue(measureValue);
                break;
            case FAHRENHEIT:
                graphValue =  measureValue;
                break;
            case CELSIUS:
                graphValue = measureValue;
                break;
            case PART_PER_MILLION:
                graphValue = measureValue;
                break;
            case METER_PER_SECOND:
                graphValue = measureValue;
                break;
            case KILOMETER_PER_HOUR:
                graphValue = measureValue;
                break;
            case PERCENTAGE:
                graphValue = measureValue;
                break;
            case GAS_CUBIC_METER:
                graphValue = measureValue;
                break;
            case LITER:
                graphValue = measureValue;
                break;
            case WATT:
            case WATT_HOUR:
                graphValue = measureValue;
                break;
            default:
                throw new IllegalStateException("Unhandled unit type : " + unit);
        }


        return graphValue;
    }
}
