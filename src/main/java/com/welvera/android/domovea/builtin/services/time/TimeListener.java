/*
 * Callback with no arguments, called when a broadcast reaches the time service.
 */
package com.welvera.android.domovea.builtin.services.time;

public interface TimeListener {

    void onTimeChanged();
}
