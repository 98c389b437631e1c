/*
 * Callback for a new timeline hour and minute, with an animation flag.
 */
package com.welvera.android.domovea.builtin.ui.common.automation.listener;

public interface TimeLineHourListener {
    void onHourChanged(int hour, int minutes, boolean animate);
}
