/*
 * Abstract base that records a history item's id together with the device URN and property id
 * taken from the device property it belongs to.
 */
package com.welvera.android.domovea.builtin.services.history;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HistoryItem;

public abstract class HistoryItemHeader {

    public final int id;

    public final String deviceUrn;

    public final int propertyId;

    /**
     * Used when there is no history item yet, so id is set to -1 to mark that none exists.
     */
    public HistoryItemHeader(DeviceProperty deviceProperty) {
        id = -1;
        this.deviceUrn = deviceProperty.DeviceUrn;
        this.propertyId = deviceProperty.Id;
    }

    public HistoryItemHeader(HistoryItem historyItem, DeviceProperty deviceProperty) {
        this.id = historyItem.Id;
        this.deviceUrn = deviceProperty.DeviceUrn;
        this.propertyId = deviceProperty.Id;
    }
}
