/*
 * Callback that receives the recomputed list of upcoming sequence occurrences each time the status
 * service refreshes it.
 */
package com.welvera.android.domovea.builtin.services.status;

import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;

import java.util.List;

public interface NextSequenceOccurenceListener {
    void nextSequenceOccurenceChanged(final List<SequenceOccurence> nextSequenceOccurenceList);
}
