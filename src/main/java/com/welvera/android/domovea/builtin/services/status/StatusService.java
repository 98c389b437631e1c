/*
 * Contract for the house device status service: it takes connector status events as a
 * StatusListener and manages subset listeners by identifier. It adds forced refreshes, a reset, a
 * refresh of all statuses, and listeners for the next sequence occurrences.
 */
package com.welvera.android.domovea.builtin.services.status;

import com.welvera.android.domovea.builtin.connector.StatusListener;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.SubsetListenerManager;

/**
 * retrieve the local status of all house's devices
 *
 */
public interface StatusService extends StatusListener, SubsetListenerManager<BaseIdentifier, AbstractStatusObject> {

	void forceRefreshDeviceStatus(final BaseIdentifier pDeviceIdentifier);

	void forceRefreshDeviceStatus();

	void clear();

	void refreshAllStatuses();

    void addNextSequenceOccurenceListener(final NextSequenceOccurenceListener pListener);
    void removeNextSequenceOccurenceListener(final NextSequenceOccurenceListener pListener);
}
