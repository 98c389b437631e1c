// Stand-in for the home server client library's history servant proxy (measures, subscriptions, tariffs, usages, gatherings).
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.EnergyGathering;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HistoryItem;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HistoryItemOperation;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Usage;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.exceptions.CommunicationActionException;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.exceptions.GetHistoryItemDataException;
import com.welvera.open.client.exceptions.GetHistoryItemsException;
import com.welvera.open.client.serializer.SerializationException;
import com.welvera.open.client.standin.HouseServer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HistoryServantProxy {

    private final ClientSession session;
    private final HouseServer server;
    private final List<HistoryServantEventAdapter> listeners = new CopyOnWriteArrayList<HistoryServantEventAdapter>();

    public HistoryServantProxy(ClientSession session, HouseServer server) {
        this.session = session;
        this.server = server;
    }

    public void addEventListener(HistoryServantEventAdapter listener) {
        listeners.add(listener);
    }

    /** Device properties, measure histories, subscriptions and tariffs (version 1 items). */
    public HistoryItem[] getAllHistoryItems(boolean includeData) throws CommunicationException, GetHistoryItemsException {
        session.checkOpen();
        return server.getHistoryItems(false, includeData);
    }

    /** The same, with the version 2 items (usages' and gatherings' ids on device properties). */
    public HistoryItem[] getAllHistoryItemsV2(boolean includeData) throws CommunicationException, GetHistoryItemsException {
        session.checkOpen();
        return server.getHistoryItems(true, includeData);
    }

    public HistoryItem[] getAllSubscriptions(boolean includeData) throws CommunicationException, GetHistoryItemsException {
        session.checkOpen();
        return select(server.getHistoryItems(true, includeData), Subscription.class).toArray(new HistoryItem[0]);
    }

    public DeviceProperty[] getAllDeviceProperties(boolean includeData) throws CommunicationException, GetHistoryItemsException {
        session.checkOpen();
        List<DeviceProperty> list = select(server.getHistoryItems(false, includeData), DeviceProperty.class);
        return list.toArray(new DeviceProperty[list.size()]);
    }

    public MeasureHistory[] getAllMeasureHistories() throws CommunicationException, GetHistoryItemsException {
        session.checkOpen();
        List<MeasureHistory> list = select(server.getHistoryItems(false, false), MeasureHistory.class);
        return list.toArray(new MeasureHistory[list.size()]);
    }

    public Tariff[] getAllTariffs(boolean includeData) throws CommunicationException, GetHistoryItemsException {
        session.checkOpen();
        List<Tariff> list = select(server.getHistoryItems(false, includeData), Tariff.class);
        return list.toArray(new Tariff[list.size()]);
    }

    public Tariff[] getTariffsBySubscriptionId(int subscriptionId, boolean includeData) throws CommunicationException, GetHistoryItemsException, SerializationException {
        session.checkOpen();
        List<Tariff> list = new ArrayList<Tariff>();
        for (Tariff tariff : select(server.getHistoryItems(false, includeData), Tariff.class)) {
            if (tariff.SubscriptionId == subscriptionId) {
                list.add(tariff);
            }
        }
        return list.toArray(new Tariff[list.size()]);
    }

    public Usage[] getAllUsages() throws CommunicationException, GetHistoryItemsException {
        session.checkOpen();
        return server.getUsages();
    }

    public EnergyGathering[] getAllEnergyGathering() throws CommunicationException, GetHistoryItemsException {
        session.checkOpen();
        return server.getEnergyGatherings();
    }

    public String getMeasureHistoryData(int measureHistoryId) throws CommunicationException, GetHistoryItemDataException {
        session.checkOpen();
        return data(server.getMeasureHistoryData(measureHistoryId), measureHistoryId);
    }

    public String getDevicePropertyMeasureReferenceModes(int devicePropertyId) throws CommunicationException, GetHistoryItemDataException {
        session.checkOpen();
        return data(server.getMeasureReferenceModes(devicePropertyId), devicePropertyId);
    }

    public String getSubscriptionTariffHistory(int subscriptionId) throws CommunicationException, GetHistoryItemDataException {
        session.checkOpen();
        return data(server.getSubscriptionTariffHistory(subscriptionId), subscriptionId);
    }

    public String getTariffHistoryData(int tariffId) throws CommunicationException, GetHistoryItemDataException {
        session.checkOpen();
        return data(server.getTariffHistoryData(tariffId), tariffId);
    }

    public void setDevicePropertyMeasureReferenceModes(int devicePropertyId, String xml) throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        if (!server.setMeasureReferenceModes(devicePropertyId, xml)) {
            throw new CommunicationActionException("Unknown device property " + devicePropertyId);
        }
    }

    public void setTariffCost(int tariffId, double cost) throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        if (!server.setTariffCost(tariffId, cost)) {
            throw new CommunicationActionException("Unknown tariff " + tariffId);
        }
    }

    public void setTariffHistoryData(int tariffId, String data) throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        if (!server.setTariffHistoryData(tariffId, data)) {
            throw new CommunicationActionException("Unknown tariff " + tariffId);
        }
    }

    public void dispatch(HouseServer.Event event) {
        for (HistoryServantEventAdapter l : listeners) {
            if (event.kind == HouseServer.EventKind.HISTORY_ITEMS) {
                l.onHistoryItemsChanged((HistoryItemOperation[]) event.data);
            }
        }
    }

    private static String data(String value, int id) throws GetHistoryItemDataException {
        if (value == null) {
            throw new GetHistoryItemDataException("No data for item " + id);
        }
        return value;
    }

    private static <T> List<T> select(HistoryItem[] items, Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (HistoryItem item : items) {
            if (type.isInstance(item)) {
                result.add(type.cast(item));
            }
        }
        return result;
    }
}
