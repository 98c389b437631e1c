/*
 * Builds gas and electricity Y-axis scales from a series' minimum and maximum in a given unit, and
 * checks that the top of each axis is at least the series maximum.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl.energy.ElectricityScaleImpl;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.impl.energy.GasScaleImpl;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Y axes of the energy charts, from their series' bounds. */
@RunWith(RobolectricTestRunner.class)
public class EnergyScaleTest {

    @Test
    public void energyAxesReachOverTheirSeries() {
        // gas just over 10 m3, electricity under 1 Wh
        assertTrue(new GasScaleImpl(0d, 10.3, UnitEnum.GAS_CUBIC_METER).getMaxMeasure() >= 10.3);
        ElectricityScaleImpl electricity = new ElectricityScaleImpl(0d, 0.5, UnitEnum.WATT_HOUR);
        assertTrue(electricity.getMaxMeasure() >= 0.5);
        // A sub-1 Wh axis must still get usable labels; they are checked through the label map's
        // text, which must not contain NaN.
        assertFalse(electricity.getYLabelMap().toString().contains("NaN"));
    }
}
