// Stand-in for the home server client library's time program servant proxy (programs, steps, week models, exceptions).
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetTimeProgramItems;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgramItem;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.standin.HouseServer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimeProgramServantProxy {

    private final ClientSession session;
    private final HouseServer server;
    private final List<ITimeProgramServantEventListener> listeners = new CopyOnWriteArrayList<ITimeProgramServantEventListener>();

    public TimeProgramServantProxy(ClientSession session, HouseServer server) {
        this.session = session;
        this.server = server;
    }

    public void addEventListener(ITimeProgramServantEventListener listener) {
        listeners.add(listener);
    }

    /** Adds the given exceptions and removes the exceptions with the given ids. */
    public void addAndRemoveExceptions(ProgramException[] added, int[] removedIds) throws CommunicationException {
        session.checkOpen();
        server.addAndRemoveProgramExceptions(added, removedIds);
    }

    public TimeProgramItem[] getTimeProgramItems(GetTimeProgramItems[] requests) throws CommunicationException {
        session.checkOpen();
        List<TimeProgramItem> result = new ArrayList<TimeProgramItem>();
        for (GetTimeProgramItems request : requests) {
            for (TimeProgramItem item : server.getTimeProgramItems(request.Type, request.Criterias)) {
                result.add(item);
            }
        }
        return result.toArray(new TimeProgramItem[result.size()]);
    }

    public void dispatch(HouseServer.Event event) {
        for (ITimeProgramServantEventListener l : listeners) {
            switch (event.kind) {
            case PROGRAM_EXCEPTIONS_ADDED:
                l.onProgramExceptionsAdded((ProgramException[]) event.data);
                break;
            case PROGRAM_EXCEPTIONS_REMOVED:
                l.onProgramExceptionsRemoved((ProgramException[]) event.data);
                break;
            default:
                break;
            }
        }
    }
}
