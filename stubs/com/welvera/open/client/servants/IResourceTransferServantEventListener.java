// Stand-in for the home server client library's resource transfer servant event listener.
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.AResourceInfo;

public interface IResourceTransferServantEventListener {

    void onResourcesAdded(AResourceInfo[] infoArray);

    void onResourcesDeleted(AResourceInfo[] infoArray);

    void onResourcesUpdated(AResourceInfo[] infoArray);
}
