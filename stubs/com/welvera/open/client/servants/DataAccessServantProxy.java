// Stand-in for the home server client library's data access servant proxy (tells of house configuration changes).
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.HouseConfigurationVersionsV3;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.standin.HouseServer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataAccessServantProxy {

    private final HouseServer server;
    private final List<IDataAccessServantEventListener> listeners = new CopyOnWriteArrayList<IDataAccessServantEventListener>();

    public DataAccessServantProxy(ClientSession session, HouseServer server) {
        this.server = server;
    }

    public void addEventListener(IDataAccessServantEventListener listener) {
        listeners.add(listener);
    }

    public void dispatch(HouseServer.Event event) {
        if (event.kind == HouseServer.EventKind.CONFIGURATION_CHANGED) {
            HouseConfigurationVersionsV3 versions = new HouseConfigurationVersionsV3();
            versions.HouseConfigurationVersion = server.getConfigurationVersion();
            for (IDataAccessServantEventListener l : listeners) {
                l.onHouseConfigurationChanged(versions);
            }
        }
    }
}
