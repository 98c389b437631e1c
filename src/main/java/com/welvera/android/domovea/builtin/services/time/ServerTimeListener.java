/*
 * Callback receiving a date reported as the current server time.
 */
package com.welvera.android.domovea.builtin.services.time;

import java.util.Calendar;

public interface ServerTimeListener {
    public void dateAdjustementReceived(Calendar date);
}
