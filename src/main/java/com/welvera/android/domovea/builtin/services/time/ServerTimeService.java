/*
 * Gives server-adjusted current time and day checks, and accepts server time adjustments as a
 * listener.
 */
package com.welvera.android.domovea.builtin.services.time;

import java.util.Calendar;

public interface ServerTimeService extends ServerTimeListener{

    Calendar getCurrentServerTime();
    boolean isToday(Calendar date);
    boolean afterToday(Calendar date);
}
