// Stand-in for the home server client library's server servant proxy (server info, bus controller status, ephemeris).
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.EphemerideInfoData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ServerInfoData;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.exceptions.CommunicationActionException;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.obj.ControllerStatus;
import com.welvera.open.client.standin.HouseServer;

public class ServerServantProxy {

    private final ClientSession session;
    private final HouseServer server;

    public ServerServantProxy(ClientSession session, HouseServer server) {
        this.session = session;
        this.server = server;
    }

    public ServerInfoData getServerInfo() throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        return server.getServerInfo();
    }

    public ControllerStatus getControllerStatus() throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        ControllerStatus status = new ControllerStatus();
        status.Status = server.getControllerStatus();
        return status;
    }

    public EphemerideInfoData getEphemerideInfo() throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        return server.getEphemerideInfo();
    }
}
