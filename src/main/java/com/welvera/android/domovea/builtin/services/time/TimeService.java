/*
 * Registration contract for listeners told about time changes.
 */
package com.welvera.android.domovea.builtin.services.time;

public interface TimeService {

    void registerTimeListener(TimeListener timeListener);

    void unregisterTimeListener(TimeListener timeListener);
}
