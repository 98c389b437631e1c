// Stand-in for the home server client library's automation servant proxy (sequences, house status, schedules, notifications).
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationAction;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ExtendedNotificationData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ExtendedNotificationResponse;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetSchedulationDefinitionsRequest;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Instance;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SchedulationDefinition;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SchedulationDefinitionOperation;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.enumerations.HouseStatus;
import com.welvera.open.client.exceptions.AutomationsPropertiesException;
import com.welvera.open.client.exceptions.CommunicationActionException;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.exceptions.GetSchedulationDefinitionsException;
import com.welvera.open.client.exceptions.GetScheduledObjectsException;
import com.welvera.open.client.exceptions.GetSequenceNotificationsException;
import com.welvera.open.client.exceptions.UpdateSchedulationDefinitionException;
import com.welvera.open.client.serializer.SerializationException;
import com.welvera.open.client.standin.HouseServer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AutomationServantProxy {

    private final ClientSession session;
    private final HouseServer server;
    private final List<IAutomationServantEventListener> listeners = new CopyOnWriteArrayList<IAutomationServantEventListener>();

    public AutomationServantProxy(ClientSession session, HouseServer server) {
        this.session = session;
        this.server = server;
    }

    public void addEventListener(IAutomationServantEventListener listener) {
        listeners.add(listener);
    }

    public AutomationProperties[] getAllAutomationsProperties() throws CommunicationException, AutomationsPropertiesException {
        session.checkOpen();
        return server.getAutomationsProperties(null, true);
    }

    /**
     * The automation items with the given ids: sequences, and house statuses too when houseStatus is set.
     */
    public AutomationProperties[] getAutomationsProperties(int[] ids, boolean houseStatus) throws CommunicationException, AutomationsPropertiesException {
        session.checkOpen();
        return server.getAutomationsProperties(ids, houseStatus);
    }

    /** The next occurrences (at most count) of the sequence. */
    public Instance[] getSequenceInstancesById(int sequenceId, int count) throws CommunicationException, SerializationException, GetScheduledObjectsException {
        session.checkOpen();
        if (server.getAutomationsProperties(new int[] { sequenceId }, false).length == 0) {
            throw new GetScheduledObjectsException("Unknown sequence " + sequenceId);
        }
        return server.getSequenceInstances(sequenceId, count);
    }

    /** The next occurrences (at most count) of all sequences. */
    public Instance[] getSequenceInstances(int count) throws CommunicationException, SerializationException, GetScheduledObjectsException {
        session.checkOpen();
        return server.getSequenceInstances(null, count);
    }

    public SchedulationDefinition[] getAllSequenceSchedulationDefinitions() throws CommunicationException, GetSchedulationDefinitionsException {
        session.checkOpen();
        return server.getSchedulationDefinitions(null);
    }

    public SchedulationDefinition[] getSchedulationDefinitions(GetSchedulationDefinitionsRequest request) throws CommunicationException, GetSchedulationDefinitionsException {
        session.checkOpen();
        if (request == null || request.Definitions == null) {
            throw new GetSchedulationDefinitionsException("No request");
        }
        return server.getSchedulationDefinitions(request.Definitions);
    }

    public void updateSchedulationDefinition(SchedulationDefinitionOperation operation) throws CommunicationException, UpdateSchedulationDefinitionException {
        session.checkOpen();
        if (operation == null || operation.Definition == null) {
            throw new UpdateSchedulationDefinitionException("No definition");
        }
        server.updateSchedulationDefinition(operation);
    }

    public void sendAction(AutomationAction action) throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        server.sendAutomationAction(action);
    }

    public void setScheduledInstanceState(Instance instance) throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        server.setScheduledInstanceState(instance);
    }

    public ExtendedNotificationData[] getSequenceNotifications() throws CommunicationException, GetSequenceNotificationsException {
        session.checkOpen();
        return server.getNotifications();
    }

    public void sendExtendedNotificationsResponse(ExtendedNotificationResponse[] responses) throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        server.respondToNotifications(responses);
    }

    public void dispatch(HouseServer.Event event) {
        for (IAutomationServantEventListener l : listeners) {
            switch (event.kind) {
            case AUTOMATION_PROPERTIES:
                l.onAutomationItemsPropertiesChanged((AutomationProperties[]) event.data);
                break;
            case HOUSE_STATUS:
                l.onHouseStatusChanged((HouseStatus) event.data);
                break;
            case SCHEDULED_INSTANCES:
                l.onScheduledInstancesChanged((Instance[]) event.data);
                break;
            case SCHEDULATION_DEFINITIONS:
                l.onSchedulationDefinitionsChanged((SchedulationDefinitionOperation[]) event.data);
                break;
            case NOTIFICATION_RAISED:
                l.onNotificationRaised((ExtendedNotificationData[]) event.data);
                break;
            case NOTIFICATION_DONE:
                l.onNotificationDone((String[]) event.data);
                break;
            default:
                break;
            }
        }
    }
}
