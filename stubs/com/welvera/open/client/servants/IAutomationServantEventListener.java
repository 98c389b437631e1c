// Stand-in for the home server client library's automation servant event listener.
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ExtendedNotificationData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Instance;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SchedulationDefinitionOperation;
import com.welvera.open.client.enumerations.HouseStatus;

public interface IAutomationServantEventListener {

    void onScheduledInstancesChanged(Instance[] instances);

    void onSchedulationDefinitionsChanged(SchedulationDefinitionOperation[] operations);

    void onNotificationRaised(ExtendedNotificationData[] addedNotifications);

    void onNotificationDone(String[] removedNotifications);

    void onHouseStatusChanged(HouseStatus houseStatus);

    void onAutomationItemsPropertiesChanged(AutomationProperties[] changedProperties);
}
