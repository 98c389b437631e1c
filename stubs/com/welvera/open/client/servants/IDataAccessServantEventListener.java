// Stand-in for the home server client library's data access servant event listener.
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.HouseConfigurationVersionsV3;

public interface IDataAccessServantEventListener {

    void onHouseConfigurationChanged(HouseConfigurationVersionsV3 configurationVersions);
}
