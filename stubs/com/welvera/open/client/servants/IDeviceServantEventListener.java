// Stand-in for the home server client library's device servant event listener.
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SecurityStatusData;

public interface IDeviceServantEventListener {

    void onSecurityStatusChanged(SecurityStatusData securityStatus);

    void onDevicePropertiesChanged(DeviceProperties[] deviceProperties);
}
