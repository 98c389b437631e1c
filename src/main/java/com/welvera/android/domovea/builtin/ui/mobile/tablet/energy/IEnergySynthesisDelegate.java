/*
 * One callback: set the usage display for a time, optionally forcing year.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.energy;

public interface IEnergySynthesisDelegate {
    void setUsageDisplay(int _time, boolean _forceYearDisplay);
}
