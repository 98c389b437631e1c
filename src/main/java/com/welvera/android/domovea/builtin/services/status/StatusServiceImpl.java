/*
 * Relays device status from the current connector to subscribed subset listeners and keeps a
 * separate list of listeners for upcoming sequence occurrences. statusChanged first merges any
 * incoming metadata into the stored group or device record. It then builds a status object for
 * each listener whose identifier list contains the device. Subscribing and unsubscribing forward
 * identifier lists to the connector so it knows which devices to watch. Sequence identifiers are
 * loaded from the database when an occurrence listener is added on a web-type server. After that,
 * a status event for one of them, or a nextSequenceOccurenceChanged call, pushes a fresh
 * occurrence list to the occurrence listeners.
 */
package com.welvera.android.domovea.builtin.services.status;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.persistence.DatabaseManager;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * retrieve the local status of all house's devices
 *
 */
public class StatusServiceImpl implements StatusService {
    private static final String TAG = StatusServiceImpl.class.getName();
    /**
     * Number of upcoming occurrences requested from the connector in getNextSequenceOccurenceList.
     */
    private static final int NEXT_OCCURENCE_NUMBER = 3;

    private final Context context;

    /**
     * statusChanged, subscribe, unsubscribe, refreshAllStatuses and clear lock on this list while they
     * use it.
     */
    private final List<StatusSubsetListener> statusListeners = new ArrayList<>();
    /**
     * Occurrence listeners: when the first one is added on a web server, the sequence ids are
     * added to the connector's listened devices; when the last one is removed, they are withdrawn.
     */
    private final List<NextSequenceOccurenceListener> nextOccurenceListeners = new ArrayList<>();


    public StatusServiceImpl(final Context pContext) {
        context = pContext;
    }

    /**
     * update the status of all listened devices
     *
     * @param pDeviceId the device id
     * @param pDatas    datas to set in device
     */
    @Override
    public void statusChanged(final BaseIdentifier pDeviceId, final Map<String, String> pDatas, final ServerType pServerType,
                              final boolean statusListened, final Map<String, String> pMetadatas) {
        // A status that is not listened reaches no listener, but its metadata is still persisted
        // by the else branch below.
        if (statusListened) {
            // Stays null when the event has no metadata or updateMetadata finds nothing to update,
            // so listeners then get a status built with null metadata.
            Map<Integer, String> newMetadata = null;
            if ((pMetadatas != null) && (pMetadatas.size() > 0)) {
                newMetadata = updateMetadata(pDeviceId, pMetadatas);
            }
            // Held during iteration so that subscribe, unsubscribe, refreshAllStatuses and clear
            // cannot change the list mid-loop.
            synchronized (statusListeners) {
                final Iterator<StatusSubsetListener> statusListenerIterator = statusListeners.iterator();

                while (statusListenerIterator.hasNext()) {
                    final StatusSubsetListener statusListener = statusListenerIterator.next();
                    final List<BaseIdentifier> baseIdentifier = statusListener.getListenedBaseIdentifierList();

                    // Each matching listener gets its own newly built status object; e.g. with
                    // listeners watching [A] and [A,B], an event for B reaches only the second
                    // one.
                    if (baseIdentifier.contains(pDeviceId)) {
                        statusListener.statusChanged(StatusObjectFactory.build(pDeviceId, pDatas, pServerType, newMetadata));
                    }
                }
            }
        } else if ((pMetadatas != null) && (pMetadatas.size() > 0)) {
            updateMetadata(pDeviceId, pMetadatas);
        }

        // Occurrences are recomputed only when someone listens for them, the server is of web
        // type, sequence ids are loaded and the changed item is one of those sequences.
        if ((nextOccurenceListeners.size() > 0) &&
                (ServicesContext.getInstance().currentConnector.getServerType() == ServerType.WEB) &&
                (sequenceIdList != null) &&
                (sequenceIdList.contains(pDeviceId))) {
            try {
                for (final NextSequenceOccurenceListener listener : nextOccurenceListeners) {
                    // The list is fetched again for each listener, so n listeners mean n database
                    // checks and possibly n connector queries; a NotConnectedException ends the
                    // loop, so the remaining listeners are not notified.
                    listener.nextSequenceOccurenceChanged(getNextSequenceOccurenceList());
                }
            } catch (NotConnectedException e) {
                Log.e(TAG, "not connected", e);
            }
        }
    }

    /**
     * Merges the event's metadata into the stored Group or Device metadata map, keyed by
     * MetadataEnum id, saves it, and returns that map. It returns null when there is no current
     * house, or when the stored object is neither a Group nor a Device with a metadata map.
     */
    private Map<Integer, String> updateMetadata(final BaseIdentifier pDeviceId, final Map<String, String> pMetadatas) {
        Map<Integer, String> newMetadata = null;
        final Server house = ServicesContext.getInstance().currentHouse;
        if (house != null) {
            try {
                // Every open is paired with closeDatabase in the finally block, so the database is
                // released even when the lookup or save throws.
                final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                final DataObject object = DataObjectTable.getObjectByIdentifier(db, pDeviceId, house.id);
                HashMap<Integer, String> metadatas = null;
                if (object instanceof Group) {
                    metadatas = ((Group)object).metadata;

                } else if (object instanceof Device) {
                    metadatas = ((Device)object).metadata;
                }
                if (metadatas != null) {
                    for (Map.Entry<String, String> data : pMetadatas.entrySet()) {
                        // Keys that match no MetadataEnum local name are ignored and never reach
                        // the stored map.
                        final MetadataEnum metadata = MetadataEnum.getByLocalName(data.getKey());
                        if (metadata != null) {
                            // An incoming value overwrites an existing entry with the same id;
                            // entries the event does not mention are kept.
                            metadatas.put(metadata.id, data.getValue());
                        }
                    }
                    DataObjectTable.saveMetadata(db, object.id, metadatas);
                    // The returned map is the object's own metadata field, the same instance that
                    // was just saved.
                    newMetadata = metadatas;
                }
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return newMetadata;
    }

    /**
     * subscribe for device status
     *
     * @param pStatusListener
     *            the listener
     */
    @Override
    public void subcribeToDeviceStatus(final StatusSubsetListener pStatusListener) {
        // The listener is kept even when no connector exists, so refreshAllStatuses can later pass
        // its identifiers to a connector.
        synchronized (statusListeners) {
            statusListeners.add(pStatusListener);
            if (ServicesContext.getInstance().currentConnector != null) {
                ServicesContext.getInstance().currentConnector.addDeviceToListen(pStatusListener.getListenedBaseIdentifierList());
            } else {
                Log.w(TAG, "subcribeToDeviceStatus called while not connected");
            }
        }
    }

    @Override
    public void unsubscribeToDeviceStatus(final StatusSubsetListener pStatusListener) {
        synchronized (statusListeners) {
            // Identifiers are withdrawn from the connector only if this listener was actually
            // registered; otherwise, or without a connector, only a warning is logged.
            if ((statusListeners.remove(pStatusListener)) && (ServicesContext.getInstance().currentConnector != null)) {
                ServicesContext.getInstance().currentConnector.removeDeviceToListen(pStatusListener.getListenedBaseIdentifierList());
            } else {
                Log.w(TAG, "unsubscribeToDeviceStatus called while not connected");
            }
        }
    }

    @Override
    public void getAsyncDevicesStatus(final List<BaseIdentifier> pDeviceIdentifiers) {
        // Only forwards the identifiers to the connector's resend call and returns nothing;
        // without a connector nothing is requested and a warning is logged.
        if (ServicesContext.getInstance().currentConnector != null) {
            ServicesContext.getInstance().currentConnector.resendAutomationItemsStatus(pDeviceIdentifiers);
        } else {
            Log.w(TAG, "getAsyncDevicesStatus called while not connected");
        }
    }

    /**
     * Reads statuses from the connector's cache and returns null when not connected, so callers
     * must treat null apart from an empty list.
     */
    public List<AbstractPropertyObject> getSyncDevicesStatus(final List<BaseIdentifier> pDeviceIdentifiers) {
        final List<AbstractPropertyObject> result;
        if (ServicesContext.getInstance().currentConnector != null) {
            result = ServicesContext.getInstance().currentConnector.getAutomationItemsStatusFromCache(pDeviceIdentifiers);
        } else {
            result = null;
            Log.w(TAG, "getSyncDevicesStatus called while not connected");
        }
        return result;
    }

    @Override
    public AbstractPropertyObject getSyncDeviceStatus(final BaseIdentifier pDeviceId) {
        // Wraps getSyncDevicesStatus with a one-element list and returns the first entry, or null
        // when not connected or when the result is empty.
        AbstractPropertyObject status = null;
        final List<AbstractPropertyObject> result = getSyncDevicesStatus(Collections.singletonList(pDeviceId));
        if ((result != null) && (result.size() > 0)) {
            status = result.get(0);
        }
        return status;
    }

    @Override
    public void forceRefreshDeviceStatus(BaseIdentifier pDeviceIdentifier) {
        if (ServicesContext.getInstance().currentConnector != null) {
            // Reloads status for this single device by passing a singleton list to the connector.
            ServicesContext.getInstance().currentConnector.loadAutomationItemsStatus(Collections.singletonList(pDeviceIdentifier), false);
        } else {
            Log.w(TAG, "getAsyncDevicesStatus called while not connected");
        }
    }

    @Override
    public void forceRefreshDeviceStatus() {
        if (ServicesContext.getInstance().currentConnector != null) {
            // Uses the connector's no-argument loadAutomationItemsStatus overload instead of
            // naming devices.
            ServicesContext.getInstance().currentConnector.loadAutomationItemsStatus();
        } else {
            Log.w(TAG, "getAsyncDevicesStatus called while not connected");
        }
    }


    @Override
    public void clear() {
        // Drops every status listener and every occurrence listener without asking the connector
        // to stop watching their identifiers; sequenceIdList stays as loaded.
        synchronized (statusListeners) {
            statusListeners.clear();
        }
        nextOccurenceListeners.clear();
    }

    @Override
    public void refreshAllStatuses() {
        // Collects the union of all listened identifiers without duplicates, e.g. listeners on
        // [A,B] and [B,C] give [A,B,C]; the contains check makes each add a linear scan.
        final List<BaseIdentifier> identifiers = new ArrayList<BaseIdentifier>();
        List<BaseIdentifier> listenedIdentifiers;
        boolean listened;
        // The list is read under its lock, but the connector is called outside it.
        synchronized (statusListeners) {
            listened = !statusListeners.isEmpty();
            for(final StatusSubsetListener<BaseIdentifier, AbstractStatusObject> listener : statusListeners) {
                listenedIdentifiers = listener.getListenedBaseIdentifierList();
                for (final BaseIdentifier identifier : listenedIdentifiers) {
                    if (!identifiers.contains(identifier)) {
                        identifiers.add(identifier);
                    }
                }
            }
        }
        // Nothing is sent when there are no listeners; that case logs the same warning as having
        // no connector.
        if ((ServicesContext.getInstance().currentConnector != null) && listened) {
            ServicesContext.getInstance().currentConnector.addDeviceToListen(identifiers);
        } else {
            Log.w(TAG, "refreshAllStatuses called while not connected");
        }
    }

    @Override
    public void addNextSequenceOccurenceListener(final NextSequenceOccurenceListener pListener) {
        // The listener is added before the connector check, so it stays registered and still gets
        // an initial delivery attempt while disconnected.
        nextOccurenceListeners.add(pListener);
        if ((ServicesContext.getInstance().currentConnector != null)
                && (ServicesContext.getInstance().currentConnector.getServerType() == ServerType.WEB)) {
            // Sequence ids are loaded once and reused; if there is no current house the field
            // stays null and loading is tried again on a later add.
            if (sequenceIdList == null) {
                initSequenceIdList();
            }
            if (nextOccurenceListeners.size() == 1) {
                // web & previous size == 0 : we should add sequences to listen to
                ServicesContext.getInstance().currentConnector.addDeviceToListen(sequenceIdList);
            }
        }
        try {
            // Each new listener gets the current list at once; when disconnected it receives
            // nothing and the exception is only logged.
            pListener.nextSequenceOccurenceChanged(getNextSequenceOccurenceList());
        } catch (NotConnectedException e) {
            Log.e(TAG, "not connected", e);
        }
    }

    @Override
    public void removeNextSequenceOccurenceListener(final NextSequenceOccurenceListener pListener) {
        // Removing a listener that was never added leaves the list unchanged.
        nextOccurenceListeners.remove(pListener);
        if ((nextOccurenceListeners.size() == 0) && (ServicesContext.getInstance().currentConnector != null)) {
            // last consumer : stop listening to sequences
            ServicesContext.getInstance().currentConnector.removeDeviceToListen(sequenceIdList);
        }
    }

    @Override
    public void nextSequenceOccurenceChanged() {
        // Fetches the list once and hands that same list to every occurrence listener; does
        // nothing when none are registered.
        if (nextOccurenceListeners.size() > 0) {
            try {
                final List<SequenceOccurence> nextSequenceOccurenceList = this.getNextSequenceOccurenceList();
                for (final NextSequenceOccurenceListener listener : nextOccurenceListeners) {
                    listener.nextSequenceOccurenceChanged(nextSequenceOccurenceList);
                }
            } catch (NotConnectedException e) {
                Log.e(TAG, "Occurence loading error", e);
            }
        }
    }

    /**
     * Returns an empty list when the house has no sequence objects in the database; otherwise it
     * asks the connector for the next NEXT_OCCURENCE_NUMBER occurrences of sequenceIdList. Throws
     * NotConnectedException when there is no connector or no current house.
     */
    private List<SequenceOccurence> getNextSequenceOccurenceList() throws NotConnectedException {
        if (ServicesContext.getInstance().currentConnector != null) {
            final Server house = ServicesContext.getInstance().currentHouse;
            if (house != null) {
                boolean hasSequences = false;
                try {
                    final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    hasSequences = DataObjectTable.hasSequences(db, house.id);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
                return hasSequences?ServicesContext.getInstance().currentConnector.getNextSequenceOccurence(NEXT_OCCURENCE_NUMBER,sequenceIdList):new ArrayList<SequenceOccurence>();
            } else {
                throw new NotConnectedException();
            }
        } else {
            throw new NotConnectedException();
        }
    }

    /**
     * Identifiers of the current house's SEQUENCE objects; null until initSequenceIdList runs with
     * a current house, and clear leaves it as is.
     */
    private List<BaseIdentifier> sequenceIdList;

    /**
     * Builds a SEQUENCE-typed BaseIdentifier for each stored sequence id of the current house;
     * without a current house the field keeps its previous value.
     */
    private void initSequenceIdList() {
        if (ServicesContext.getInstance().currentHouse != null) {
            try {
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                final List<String> idList = DataObjectTable.getIdListByTypes(db, ServicesContext.getInstance().currentHouse.id, ItemTypeEnum.SEQUENCE);
                // The field is replaced only after the id query returns, so a failing query leaves
                // the previous list in place.
                sequenceIdList = new ArrayList<>();
                for (String id : idList) {
                    sequenceIdList.add(new BaseIdentifier(id, ItemTypeEnum.SEQUENCE));
                }
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }
}
