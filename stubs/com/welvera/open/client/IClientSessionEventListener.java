// Stand-in for the home server client library's session event listener.
package com.welvera.open.client;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.ServerEvent;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SessionDetails;
import com.welvera.open.client.enumerations.SessionState;
import org.w3c.dom.Element;

public interface IClientSessionEventListener {

    void onSessionStateChanged(ClientSession session, SessionState newState);

    void onPingCompleted(ClientSession session, SessionDetails details);

    void onSessionClosed(ClientSession session);

    void onServerEventsRaised(ClientSession session, ServerEvent[] events);

    void onServerClosing(ClientSession session);

    void onHouseConfigurationChanged(ClientSession clientSession, Element houseConfiguration);
}
