// Stand-in for the home server client library's resource transfer servant proxy (icons, camera archives, presets).
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.AResourceInfo;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetResourceInfoRequest;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ResourceData;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.exceptions.CommunicationActionException;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.exceptions.GetResourceInfoListException;
import com.welvera.open.client.standin.HouseServer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ResourceTransferServantProxy {

    private final ClientSession session;
    private final HouseServer server;
    private final List<IResourceTransferServantEventListener> listeners = new CopyOnWriteArrayList<IResourceTransferServantEventListener>();

    public ResourceTransferServantProxy(ClientSession session, HouseServer server) {
        this.session = session;
        this.server = server;
    }

    public void addEventListener(IResourceTransferServantEventListener listener) {
        listeners.add(listener);
    }

    public AResourceInfo[] getResourceInfoList(GetResourceInfoRequest[] requests) throws CommunicationException, GetResourceInfoListException {
        session.checkOpen();
        if (requests == null) {
            throw new GetResourceInfoListException("No request");
        }
        List<AResourceInfo> result = new ArrayList<AResourceInfo>();
        for (GetResourceInfoRequest request : requests) {
            result.addAll(server.listResources(request.Type, request.Criterias));
        }
        return result.toArray(new AResourceInfo[result.size()]);
    }

    public ResourceData getResource(AResourceInfo info) throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        byte[] data = info == null ? null : server.readResource(info.Id);
        if (data == null) {
            throw new CommunicationActionException("Unknown resource " + (info == null ? null : info.Id));
        }
        ResourceData result = new ResourceData();
        result.Data = data;
        return result;
    }

    public void deleteResource(AResourceInfo info) throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        if (info == null || !server.deleteResource(info.Id)) {
            throw new CommunicationActionException("Unknown resource " + (info == null ? null : info.Id));
        }
    }

    public void dispatch(HouseServer.Event event) {
        for (IResourceTransferServantEventListener l : listeners) {
            if (event.kind == HouseServer.EventKind.RESOURCES_ADDED) {
                l.onResourcesAdded((AResourceInfo[]) event.data);
            } else if (event.kind == HouseServer.EventKind.RESOURCES_DELETED) {
                l.onResourcesDeleted((AResourceInfo[]) event.data);
            }
        }
    }
}
