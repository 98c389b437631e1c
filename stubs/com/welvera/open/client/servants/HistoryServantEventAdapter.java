// Stand-in for the home server client library's history servant event adapter (override the events wanted).
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.HistoryItemData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HistoryItemOperation;

public class HistoryServantEventAdapter {

    public void onHistoryItemsChanged(HistoryItemOperation[] itemOperations) {
    }

    public void onHistoryItemsDataChanged(HistoryItemData[] itemData) {
    }
}
