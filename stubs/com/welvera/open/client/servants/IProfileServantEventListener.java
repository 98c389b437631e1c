// Stand-in for the home server client library's profile servant event listener.
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProfileItemOperation;

public interface IProfileServantEventListener {

    void onProfileItemsChanged(ProfileItemOperation[] profileItemOperations);
}
