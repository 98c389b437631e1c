/*
 * UI callbacks without payload, signalling that calendar, week model or time program data changed.
 */
package com.welvera.android.domovea.builtin.services.timeprogram;

public interface UiTimeProgramListener {

    public void onCalendarChanged();
    public void onWeekModelChanged();
    public void onTimeProgramChanged();
}
