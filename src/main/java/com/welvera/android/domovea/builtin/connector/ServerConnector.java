/*
 * Defines the shared base for the local and web server connectors. Subclasses supply the
 * transport-specific calls declared abstract here, while this class keeps the callback listeners,
 * a per-device status cache, the list of devices being watched and a per-camera archive cache.
 * addDeviceToListen records ids and loads their status on a background thread.
 * removeDeviceToListen drops them two minutes later. The archive cache is built lazily on the
 * first query and is then kept in step by the add and remove helpers, which notify the archive
 * listener.
 */
package com.welvera.android.domovea.builtin.connector;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;

import android.util.Log;
import android.util.SparseArray;

import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.EphemerideInfoData;
import com.welvera.android.domovea.builtin.bo.FavoriteIdentifier;
import com.welvera.android.domovea.builtin.bo.GatheringEnergy;
import com.welvera.android.domovea.builtin.bo.GatheringType;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.bo.MeasureHistory;
import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.bo.SubscriptionHistory;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.bo.TariffChange;
import com.welvera.android.domovea.builtin.bo.TariffHistory;
import com.welvera.android.domovea.builtin.connector.common.Result;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.connector.data.HouseConfigurationData;
import com.welvera.android.domovea.builtin.connector.data.HouseDataList;
import com.welvera.android.domovea.builtin.connector.data.HouseInfoData;
import com.welvera.android.domovea.builtin.services.automation.model.Trigger;
import com.welvera.android.domovea.builtin.services.command.Command;
import com.welvera.android.domovea.builtin.services.command.response.CommandResponse;
import com.welvera.android.domovea.builtin.services.history.HistoryListener;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryHeader;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationButtonEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationListener;
import com.welvera.android.domovea.builtin.services.resource.ArchiveAction;
import com.welvera.android.domovea.builtin.services.resource.ArchiveListener;
import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.builtin.services.status.StatusObjectFactory;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.services.time.ServerTimeListener;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramListener;
import com.welvera.android.domovea.builtin.services.timeprogram.model.ProgramException;
import com.welvera.android.domovea.builtin.services.timeprogram.model.TimeProgramItem;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.utils.async.AsyncThreadHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class ServerConnector
{
    private static final String TAG = ServerConnector.class.getSimpleName();
    protected final int connectTimeoutMs;
    protected final int readTimeoutMs;
    /**
     * Maps a device identifier to its property name/value pairs. Every access here synchronizes on
     * the map itself, so the check-then-read in getAutomationItemsStatusFromCache and the pruning
     * in removeDeviceToListen cannot interleave.
     */
    protected final Map<BaseIdentifier, Map<String, String>> statusCache = new HashMap<BaseIdentifier, Map<String, String>>();
    /**
     * Null means the archives have not been loaded yet and triggers a load on the next query. An
     * empty map, as left by clear(), counts as loaded and does not trigger one. Keys are camera
     * URNs.
     */
    protected Map<String, List<Archive>> archiveCache = null;
    protected ConnectionListener connectionListener;
    protected NotificationListener notificationListener;
    protected TimeProgramListener timeProgramListener;
    protected ServerTimeListener serverTimeListener;
    protected ArchiveListener archiveListener;
    protected HistoryListener historyListener;
    protected FavoriteListener favoriteListener;
    protected StatusListener statusListener;
    protected ProfileListener profileListener;
    // Contains the Ids of the devices to monitor.
    protected List<BaseIdentifier> listenedDeviceIds = Collections.synchronizedList(new ArrayList<BaseIdentifier>());
    /**
     * Single-threaded scheduler used only to run the delayed unregistration tasks.
     */
    private ScheduledExecutorService unregisteringScheduler = Executors.newScheduledThreadPool(1);
    /**
     * Set only after initArchiveCache finishes, so refreshArchiveCache does nothing until a first
     * load has run.
     */
    private String       lastHouseId;

    // Constructors //
    public ServerConnector(int connectTimeout, int readTimeout)
    {
        this.connectTimeoutMs = connectTimeout;
        this.readTimeoutMs = readTimeout;
    }

    // Methods //
    protected void clear()
    {
        // Drops the status, connection, favorite, notification, time-program, archive and
        // server-time listeners. It then empties the watched list and the caches.
        this.statusListener = null;
        this.connectionListener = null;
        this.favoriteListener = null;
        this.notificationListener = null;
        this.timeProgramListener = null;
        this.archiveListener = null;
        this.serverTimeListener = null;

        this.listenedDeviceIds.clear();

        synchronized (this.statusCache)
        {
            this.statusCache.clear();
        }
        // The guard is needed because clearArchiveCache synchronizes on the map and would fail on
        // null. The map stays non-null afterwards, so later queries see an empty cache instead of
        // reloading.
        if (this.archiveCache != null)
        {
            this.clearArchiveCache();
        }
    }

    // Abstract methods //
    public abstract Result connect(HostSettings settings);

    public abstract void disconnect();

    public abstract CommandResponse sendCommand(Command command);

    public abstract void resendAutomationItemsStatus(List<BaseIdentifier> devicesId);

    public abstract void sendProgramExceptionRequests(List<ProgramException> programExceptions, List<Integer> daysToRemove);

    public abstract List<TimeProgramItem> getTimeProgramItems();

    public abstract EphemerideInfoData getEphemeridInfoData();

    /**
     * This is the hook initArchiveCache uses to fill the cache. Its result is iterated directly,
     * so implementations must return a list rather than null.
     */
    protected abstract List<Archive> loadAllArchives(String houseIdentifier);

    public abstract List<Archive> getArchives(String houseId, BaseIdentifier item, Calendar begin, Calendar end) throws BadParametersException;

    public abstract void removeArchive(String houseIdentifier, Archive archive);

    public abstract byte[] getSnapshot(BaseIdentifier archiveId);

    public abstract Archive getArchive(String houseIdentifier, BaseIdentifier cameraId, String archiveId);

    public abstract byte[] getArchiveImage(String houseId, String archiveId);

    public abstract HashMap<GatheringType, HashMap<MultiEnergySynthesis.EnergyTypeEnum, List<GatheringEnergy>>> getGatheringsHistoryDevicesByEnergyTypes();

    public abstract List<MeasureEnergyRawHistory> getMeasureEnergyHistory(MeasureHistoryHeader measureHistoryHeaders);

    public abstract List<MeasureHistory> getMeasureHistory(MeasureHistoryHeader measureHistory);

    public abstract List<MeasureHistoryHeader> getMeasureHistoryHeaders();

    public abstract String getMeasureVersions();

    public abstract MeasureConfiguration getMeasureConfiguration(int forMeasureConfiguration);

    public abstract void setMeasureConfiguration(MeasureConfiguration measureConfiguration);

    public abstract List<SubscriptionHistory> getSubscriptionTarifHistory(SparseArray<List<TariffChange>> tariffChanges, Subscription subscription);

    public abstract List<SubscriptionHistory> getSubscriptionTarifHistoryFast(SparseArray<List<TariffChange>> tariffChanges, Subscription subscription, Long minimalDate);

    public abstract List<Notification> getNotifications();

    public abstract void sendNotificationResponse(String notifId, NotificationButtonEnum answer);

    public abstract void createSchedulationDefinition(Trigger trigger);

    public abstract void deleteSchedulationDefinition(final Trigger trigger);

    public abstract void updateSchedulationDefinition(Trigger trigger);

    public abstract List<Trigger> getSchedulationDefinition(final DataObject dobj);

    public abstract List<SequenceOccurence> getNextSequenceOccurence(int nbOccurrencesByDevice, List<BaseIdentifier> devicesId);

    public abstract List<FavoriteIdentifier> getFavoriteElementsId(int favoriteType);

    public abstract void addFavoriteElement(int favoriteType, DataObject dObj);

    public abstract void removeFavoriteElement(int favoriteType, DataObject dObj);

    public abstract byte[] getIcon(String iconId);

    public abstract ServerType getServerType();

    public abstract HouseInfoData getHouseInfo(String houseId);

    public abstract HouseDataList getHouses();

    public abstract HouseConfigurationData getHouseConfiguration(String houseIdentifier);

    public abstract boolean isEnergySynthesisCompatible();

    public abstract byte[] getPresetImage(String presetIdentifier, Integer presetId);

    public abstract void updateProfile(Profile profile);

    public abstract List<Profile> getProfiles();

    public abstract Profile getProfile(int profileId);

    /**
     * addDeviceToListen calls this on a background thread with unregister set to false.
     */
    public abstract void loadAutomationItemsStatus(List<BaseIdentifier> devicesId, boolean unregister);

    public abstract void loadAutomationItemsStatus();

    // Base methods //
    public Map<String, List<DeviceProperty>> getDevicesWithMeasureURNList()
    {
        // By default no devices are reported, and callers receive null rather than an empty map.
        return null;
    }

    public void timeout()
    {
        // Base implementation : nothing
    }

    /**
     * Returns status objects only for ids already in the cache, in input order, and skips the
     * rest. For example, ids [a, b] with only b cached give a one-element list. The whole loop
     * holds the cache lock so an entry cannot vanish between containsKey and get.
     */
    public List<AbstractPropertyObject> getAutomationItemsStatusFromCache(List<BaseIdentifier> deviceIds)
    {
        List<AbstractPropertyObject> result = new ArrayList<AbstractPropertyObject>();

        synchronized (this.statusCache)
        {
            for (BaseIdentifier deviceId : deviceIds)
            {
                if (this.statusCache.containsKey(deviceId))
                {
                    result.add(StatusObjectFactory.build(deviceId, this.statusCache.get(deviceId), this.getServerType(), null));
                }
            }

            return result;
        }
    }

    public void setConnectionListener(ConnectionListener connectionListener)
    {
        this.connectionListener = connectionListener;
    }

    public void setNotificationListener(NotificationListener notificationListener)
    {
        this.notificationListener = notificationListener;
    }

    public void setTimeProgramListener(final TimeProgramListener timeProgramListener)
    {
        this.timeProgramListener = timeProgramListener;
    }

    public void setServerTimeListener(ServerTimeListener serverTimeListener)
    {
        this.serverTimeListener = serverTimeListener;
    }

    public void setArchiveListener(ArchiveListener archiveListener)
    {
        this.archiveListener = archiveListener;
    }

    public void setHistoryListener(HistoryListener historyListener)
    {
        this.historyListener = historyListener;
    }

    public void setFavoriteListener(FavoriteListener favoriteListener)
    {
        this.favoriteListener = favoriteListener;
    }

    public void setStatusListener(StatusListener statusListener)
    {
        this.statusListener = statusListener;
    }

    public void setProfileListener(ProfileListener profileListener)
    {
        this.profileListener = profileListener;
    }

    /**
     * The ids are added synchronously, so a removal scheduled later already sees them. The status
     * load runs off the calling thread.
     */
    public void addDeviceToListen(final List<BaseIdentifier> devicesId)
    {
        ServerConnector.this.listenedDeviceIds.addAll(devicesId);

        AsyncThreadHelper.launch(new Runnable()
        {
            @Override
            public void run()
            {
                ServerConnector.this.loadAutomationItemsStatus(devicesId, false);
            }
        });
    }

    /**
     * Unregistration runs two minutes later. For example, if a device is added, removed, then
     * added again within that window, one entry remains after this task runs, so its cached status
     * is kept.
     */
    public void removeDeviceToListen(final List<BaseIdentifier> devicesId)
    {
        this.unregisteringScheduler.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                // Holding the cache lock makes the list update and the cache purge a single step
                // for readers of the cache.
                synchronized (ServerConnector.this.statusCache)
                {
                    for (BaseIdentifier deviceId : devicesId)
                    {
                        // List.remove(Object) removes only the first occurrence, which is why the
                        // contains check below can still find the id.
                        ServerConnector.this.listenedDeviceIds.remove(deviceId);

                        if (!ServerConnector.this.listenedDeviceIds.contains(deviceId))
                        {
                            ServerConnector.this.statusCache.remove(deviceId);
                        }
                    }
                }
            }
        }, 2, TimeUnit.MINUTES);
    }

    /**
     * Rebuilds the cache from loadAllArchives and groups the archives by cameraURN. For example,
     * A(cam1), B(cam2), C(cam1) gives {cam1:[A,C], cam2:[B]}. A fresh map replaces the old one
     * before loading, and its lock is held during the load.
     */
    protected void initArchiveCache(String houseId)
    {
        Log.d("ServerConnector", "Loading archives cache");

        this.archiveCache = new HashMap<String, List<Archive>>();

        synchronized (this.archiveCache)
        {
            List<Archive> archiveList = this.loadAllArchives(houseId);

            for (Archive archive : archiveList)
            {
                if (this.archiveCache.get(archive.cameraURN) == null)
                {
                    this.archiveCache.put(archive.cameraURN, new ArrayList<Archive>());
                }

                this.archiveCache.get(archive.cameraURN).add(archive);
            }
        }

        // archiveListener is dereferenced without a check, so it must be set before any cache load
        // runs.
        this.archiveListener.fireArchiveCacheUpdated(new ArchiveAction(ArchiveAction.Type.GLOBAL_REFRESH, null));

        this.lastHouseId = houseId;
    }

    /**
     * Reloads the cache for the house used in the last completed load.
     */
    protected void refreshArchiveCache()
    {
        if (null != this.lastHouseId)
            this.initArchiveCache(this.lastHouseId);
    }

    /**
     * Non-blocking variant of initArchiveCache, used by getArchiveListFromCache.
     */
    protected void initArchiveCacheAsync(final String houseId)
    {
        AsyncThreadHelper.launch(new Runnable()
        {
            @Override
            public void run()
            {
                ServerConnector.this.initArchiveCache(houseId);
            }
        });
    }

    /**
     * Ignored while the cache is unbuilt, because a later initArchiveCache reloads everything
     * through loadAllArchives. Otherwise the archive is appended under its camera and listeners
     * receive an ATOMIC_ADD.
     */
    protected void addArchiveToCache(Archive archive)
    {
        if (this.archiveCache != null)
        {
            synchronized (this.archiveCache)
            {
                if (this.archiveCache.get(archive.cameraURN) == null)
                {
                    this.archiveCache.put(archive.cameraURN, new ArrayList<Archive>());
                }

                this.archiveCache.get(archive.cameraURN).add(archive);

                this.archiveListener.fireArchiveCacheUpdated(new ArchiveAction(ArchiveAction.Type.ATOMIC_ADD, archive));
            }
        }
    }

    /**
     * The camera's list must already exist, since get returns null for an unknown cameraURN.
     * Removal relies on Archive equality.
     */
    protected void removeArchiveFromCache(Archive archive)
    {
        if (this.archiveCache != null)
        {
            synchronized (this.archiveCache)
            {
                this.archiveCache.get(archive.cameraURN).remove(archive);

                this.archiveListener.fireArchiveCacheUpdated(new ArchiveAction(ArchiveAction.Type.ATOMIC_REMOVE, archive));
            }
        }
    }

    /**
     * Callers must ensure archiveCache is non-null before calling, as clear() does.
     */
    protected void clearArchiveCache()
    {
        synchronized (this.archiveCache)
        {
            this.archiveCache.clear();
        }
    }

    /**
     * The first call loads the archives synchronously and blocks the caller. The lookup uses
     * cameraId.objectIdentifier, so it only matches when that equals the archive's cameraURN.
     */
    public boolean cameraHasArchive(String houseId, BaseIdentifier cameraId)
    {
        if (this.archiveCache == null)
        {
            this.initArchiveCache(houseId);
        }

        synchronized (this.archiveCache)
        {
            List<Archive> cameraArchiveList = this.archiveCache.get(cameraId.objectIdentifier);

            return (cameraArchiveList != null && cameraArchiveList.size() > 0);
        }
    }

    /**
     * On the first call this starts an asynchronous load and returns null. The list becomes
     * available on a later call or after the GLOBAL_REFRESH notification. A null result can also
     * mean the camera has no archives.
     */
    public List<Archive> getArchiveListFromCache(String houseId, String urn)
    {
        List<Archive> result = null;

        if (this.archiveCache == null)
        {
            this.initArchiveCacheAsync(houseId);
        }
        else
        {
            result = this.archiveCache.get(urn);
        }

        return result;
    }

    /*
     * For Automation item
     */
    public List<BaseIdentifier> getNextSequenceToRunIds(Calendar maxDate)
    {
        // The defaults below serve connectors without automation or tariff support.
        // Collections.emptyList() is immutable, so callers must not add to it.
        return Collections.emptyList();
    }

    public BaseIdentifier getSequenceIdForOccurence(SequenceOccurence occurence)
    {
        return null;
    }

    public List<SequenceOccurence> getAllSequenceOccurences()
    {
        return Collections.emptyList();
    }

    public List<Subscription> getAllSubscription(boolean forceRefresh)
    {
        // Unlike the other defaults, this returns null rather than an empty list, so callers must
        // null-check.
        return null;
    }

    public TariffHistory getTariffChanges(int subscriptionId)
    {
        return new TariffHistory();
    }

    /**
     * Ignored by default.
     */
    public void setTariffChanges(int subscriptionId, double newCostPerUnit, Calendar applicationDate)
    {
    }

    public List<Tariff> getTariffsBySubscriptionId(int subscriptionId)
    {
        return Collections.emptyList();
    }

    public List<Tariff> getTariffs()
    {
        return Collections.emptyList();
    }
}
