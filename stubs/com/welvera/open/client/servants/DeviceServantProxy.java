// Stand-in for the home server client library's device servant proxy (device properties, actions, alarm security status).
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceAction;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.MethodResult;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SecurityStatusData;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.exceptions.CommunicationActionException;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.exceptions.DevicesPropertiesException;
import com.welvera.open.client.standin.HouseServer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceServantProxy {

    private final ClientSession session;
    private final HouseServer server;
    private final List<IDeviceServantEventListener> listeners = new CopyOnWriteArrayList<IDeviceServantEventListener>();

    public DeviceServantProxy(ClientSession session, HouseServer server) {
        this.session = session;
        this.server = server;
    }

    public void addEventListener(IDeviceServantEventListener listener) {
        listeners.add(listener);
    }

    public SecurityStatusData getSecurityStatus() throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        return server.getSecurityStatus();
    }

    public DeviceProperties getDeviceProperties(String deviceUrn, boolean withMetadata) throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        DeviceProperties properties = server.getDeviceProperties(deviceUrn, withMetadata);
        if (properties == null) {
            throw new CommunicationActionException("Unknown device " + deviceUrn);
        }
        return properties;
    }

    public DeviceProperties[] getDevicesProperties(String[] deviceUrns, boolean withMetadata) throws CommunicationException, DevicesPropertiesException {
        session.checkOpen();
        if (deviceUrns == null) {
            throw new DevicesPropertiesException("No devices");
        }
        // unknown devices are left out of the answer
        List<DeviceProperties> result = new ArrayList<DeviceProperties>();
        for (String urn : deviceUrns) {
            DeviceProperties properties = server.getDeviceProperties(urn, withMetadata);
            if (properties != null) {
                result.add(properties);
            }
        }
        return result.toArray(new DeviceProperties[result.size()]);
    }

    public MethodResult sendAction(DeviceAction action) throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        return server.sendDeviceAction(action);
    }

    public void dispatch(HouseServer.Event event) {
        for (IDeviceServantEventListener l : listeners) {
            if (event.kind == HouseServer.EventKind.DEVICE_PROPERTIES) {
                l.onDevicePropertiesChanged((DeviceProperties[]) event.data);
            } else if (event.kind == HouseServer.EventKind.SECURITY_STATUS) {
                l.onSecurityStatusChanged((SecurityStatusData) event.data);
            }
        }
    }
}
