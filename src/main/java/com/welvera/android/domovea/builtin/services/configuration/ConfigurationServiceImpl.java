/*
 * Replaces a server's locally stored house configuration with the one fetched from the current
 * server connector, and can also delete that configuration outright. A load first notes the old
 * favorites and default objects, then wipes the old rows and saves groups, group links, shortcuts,
 * devices, sequences, cameras with presets, and house statuses. While saving children it fills a
 * shared map of groups and two sets, which the two recursive dispatch methods use to push
 * capability flags and child categories up to ancestor groups before group metadata is written.
 * Favorites and defaults are then matched back by identifier, and the server row and menu order
 * are updated last.
 */
package com.welvera.android.domovea.builtin.services.configuration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.HouseStatus;
import com.welvera.android.domovea.builtin.bo.Preset;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.Shortcut;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.common.Result;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.connector.data.HouseConfigurationData;
import com.welvera.android.domovea.builtin.persistence.DatabaseManager;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.builtin.persistence.dao.GroupChildTable;
import com.welvera.android.domovea.builtin.persistence.dao.MeasureEnergyHistoryTable;
import com.welvera.android.domovea.builtin.persistence.dao.MeasureHistoryTable;
import com.welvera.android.domovea.builtin.persistence.dao.PresetTable;
import com.welvera.android.domovea.builtin.persistence.dao.ProfilePropertiesTable;
import com.welvera.android.domovea.builtin.persistence.dao.ServerTable;
import com.welvera.android.domovea.builtin.persistence.dao.SubscriptionHistoryTable;
import com.welvera.android.domovea.builtin.persistence.dao.TariffTable;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.shutter.ShutterStateModeEnum;
import com.welvera.android.domovea.builtin.ui.common.multienergy.utils.EnergyUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stateless apart from the Android context, so one instance can serve several loads; each call
 * works only through the database handle it is given.
 */
public class ConfigurationServiceImpl implements ConfigurationService{

    /**
     * Used only to read localized string resources for tariff names and the unnamed root group.
     */
    private final Context context;
    private final static String TAG = ConfigurationServiceImpl.class.getSimpleName();

    /**
     * Keeps the context for resource lookups; no database work happens here.
     */
    public ConfigurationServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Public removal also drops energy history, unlike the internal call made during a reload.
     */
    @Override
    public void removeHouseConfiguration(Server server, SQLiteDatabase database) {
        removeHouseConfiguration(server, database, true);
    }

    /**
     * With withEnergyHistory false the energy history survives, so a reload with an unchanged
     * tariff version keeps past energy data. Subscription history is deleted in both cases.
     */
    private void removeHouseConfiguration(Server server, SQLiteDatabase database, boolean withEnergyHistory) {
        // A server that was never saved has a null id and nothing is deleted.
        Integer serverId = server.id;
        if (serverId != null) {
            PresetTable.deleteByServer(database, serverId);
            GroupChildTable.deleteByServer(database, serverId);
            DataObjectTable.deleteByServer(database, serverId);
            MeasureHistoryTable.deleteByServer(database, serverId);
            ProfilePropertiesTable.deleteByServer(database, serverId);
            TariffTable.deleteByServer(database, serverId);
            ServerTable.cleanGroups(database, serverId);
            if (withEnergyHistory)
                MeasureEnergyHistoryTable.deleteByServer(database, serverId);
            SubscriptionHistoryTable.deleteByServer(database, serverId);
        }
    }

    /**
     * Expects the caller to supply an open, writable database; the method writes to it throughout
     * and returns a plain Result on success.
     */
    @Override
    public Result loadHouseConfiguration(final Server server, SQLiteDatabase database) throws NotConnectedException {
        Log.i(TAG, "Begin house configuration load");
        HouseConfigurationData datas;
        // The connector is read once and reused later for the energy-compatibility check, so all
        // steps see the same connector.
        ServerConnector connector = ServicesContext.getInstance().currentConnector;
        if(connector != null) {

            // Loading house configuration
            datas = connector.getHouseConfiguration(server.serverGUID);
            // A null configuration from the connector ends in NotConnectedException from the
            // matching else branch, before anything is deleted.
            if (datas != null) {
                // These version fields are set on the in-memory server only; they reach the
                // database with ServerTable.update near the end.
                server.customConfigurationnVersion = datas.customConfiguration;
                // Tariff changed: energy history is no longer valid
                if (!TextUtils.equals(datas.tariffVersion, server.tariffVersion)) {
                    MeasureEnergyHistoryTable.deleteByServer(database, server.id);
                }
                server.tariffVersion = datas.tariffVersion;

                // Saving old favorite instance and order
                Log.i(TAG, "Begin favorite save");
                // The old favorites and defaults must be read before the old rows are removed,
                // because after removal their ids no longer resolve.
                Group oldFavoriteGroup = null;
                if(server.fkFavoriteRoot != null)
                    oldFavoriteGroup = DataObjectTable.getGroup(database, server.fkFavoriteRoot);

                Group oldDefaultGroup = null;
                if(server.fkDefaultGroup != null)
                    oldDefaultGroup = DataObjectTable.getGroup(database, server.fkDefaultGroup);

                Device oldDefaultTemperature = null;
                if(server.fkDefaultThermostat != null)
                    oldDefaultTemperature = (Device) DataObjectTable.getDataObjectById(database, server.fkDefaultThermostat);

                Device oldDefaultWeatherStation = null;
                if(server.fkDefaultWeatherStation != null)
                    oldDefaultWeatherStation = (Device) DataObjectTable.getDataObjectById(database, server.fkDefaultWeatherStation);

                // Fallback defaults picked during the device pass: the first device of any of the
                // listed temperature types, and separately the first weather station. A weather
                // station seen first can fill both.
                Integer tmpDefaultThermostatId = null;
                Integer tmpDefaultWeatherStationId = null;

                // Stored as identifiers rather than row ids because rows get new ids on
                // reinsertion, and identifiers can be matched again after the reload.
                List<BaseIdentifier> favoriteList;
                if(oldFavoriteGroup != null)
                    favoriteList = GroupChildTable.getChildrenIdentifier(database, oldFavoriteGroup.id);
                else
                    favoriteList = Collections.emptyList();
                Log.i(TAG, "End favorite save");

                // Removing old house config
                Log.i(TAG, "Begin old config removing");
                // Energy history was already handled just above by the tariff-version check, so it
                // is kept here.
                removeHouseConfiguration(server, database, false);
                Log.i(TAG, "End old config removing");

                if (datas != null) {
                    Log.i(TAG, "Begin tariff save");
                    // Every tariff is tied to this server; a null tariff list is simply skipped.
                    if(datas.tariffList != null) {
                        for (Tariff tariff : datas.tariffList) {
                            tariff.fkServerId = server.id;
                            // Any of these five fixed tariff names is replaced by the same
                            // localized string before insertion; other names are stored unchanged.
                            if("TARIFFCONSO".equals(tariff.name)
                                    || "TARIFFPROD".equals(tariff.name)
                                    || "TARIFFWATER".equals(tariff.name)
                                    || "TARIFFGAS".equals(tariff.name)
                                    || "TARIFFWATERPROD".equals(tariff.name)) {
                                tariff.name = context.getString(R.string.builtin_t_a_r_i_f_f_c_o_n_s_o);
                            }
                            TariffTable.insert(database, tariff);
                        }
                    }
                    Log.i(TAG, "End tariff save");
                } else {
                    throw new IllegalStateException("Can't wrap configuration");
                }

                // Parsing
                Map<String, Group> groupDictionnary = new HashMap<>();

                // Step 1 : Inserting groups

                Log.d(TAG, "Begin of save groups");
                // Groups are saved first so every group has a row id before any link row refers to
                // it. Later steps read group.id, so the save must leave the stored id on the
                // group.
                for (Group group : datas.groupList) {
                    group.fkServerId = server.id;
                    DataObjectTable.saveGroup(database, group);
                    // The map is keyed by the server-side objectId, which is what parentsId lists
                    // in groups, shortcuts, devices, sequences and cameras refer to.
                    groupDictionnary.put(group.objectId, group);

                    // A group with no parents, or with "0" among its parents, is taken as the
                    // root; if several match, the last one saved wins fkRootGroup.
                    if (group.parentsId == null
                            || group.parentsId.isEmpty()
                            || group.parentsId.contains("0")) {
                        server.fkRootGroup = group.id;
                        // Default name for an unnamed root group
                        if (group.objectName == null) {
                            group.objectName = context.getString(R.string.house_key);
                            DataObjectTable.updateName(database, group);
                        }
                    }
                }
                Log.d(TAG, "End of save groups");

                // Step 2 : Building links group -> group
                Log.d(TAG, "Begin of save group childs");
                // Runs after all groups are saved because a parent may appear later in the list
                // than its child.
                for (Group item : datas.groupList) {
                    Group child = groupDictionnary.get(item.objectId);
                    if (item.parentsId != null) {
                        for (String parentId : item.parentsId) {
                            Group parent = groupDictionnary.get(parentId);
                            // A parent id not found in the map, such as the "0" root marker, is
                            // stored as parent 0; the group is linked once per listed parent, each
                            // with order 0.
                            GroupChildTable.saveGroupChild(database, parent == null ? 0 : parent.id, child.id, 0);
                        }
                    }
                }
                Log.d(TAG, "End of save group childs");

                // Step 2bis : Building links with shortcuts
                Log.d(TAG, "Begin of save shortcuts");
                // Each shortcut is placed under the first entry of its parentsId only, and takes
                // its icon and name from the group it points to, so that group must be in the
                // group list.
                if (datas.shortcutList != null) {
                    for(Shortcut shortcut : datas.shortcutList) {
                        Group parentGroup = groupDictionnary.get(shortcut.parentsId.get(0));
                        Group linkGroup = groupDictionnary.get(shortcut.groupObjectId);
                        shortcut.iconPath = linkGroup.iconPath;
                        shortcut.objectName = linkGroup.objectName;
                        shortcut.fkServerId = server.id;
                        DataObjectTable.saveShortcut(database, shortcut);
                        GroupChildTable.saveGroupChild(database, parentGroup == null ? 0 : parentGroup.id, shortcut.id, 0);
                    }
                }
                Log.d(TAG, "End of save shortcuts");

                // Step 3 : Inserting devices and building links group -> devices

                Set<Group> groupWithStatuses = new HashSet<>();
                // Groups that directly hold devices, sequences or cameras; fed to
                // dispatchGroupsCategories. groupWithStatuses collects only groups that got a
                // light, shutter or energy flag, for dispatchGroupsMetadata.
                Set<Group> groupWithDevices = new HashSet<>();

                Log.d(TAG, "Begin of save devices");
                // Devices, sequences and cameras are saved before their links because the link
                // rows need the new object id.
                for (Device device : datas.deviceList) {
                    device.fkServerId = server.id;
                    DataObjectTable.saveDevice(database, device);

                    // Seeking default devices
                    if (tmpDefaultThermostatId == null && (device.objectType == ItemTypeEnum.TEMPERATURE_SENSOR.id
                            || device.objectType == ItemTypeEnum.HEATING_COOLING_THERMOSTAT.id
                            || device.objectType == ItemTypeEnum.THERMOSTAT.id
                            || device.objectType == ItemTypeEnum.WEATHER_STATION.id
                            || device.objectType == ItemTypeEnum.GENERIC_THERMOSTAT_DEVICE.id))
                        tmpDefaultThermostatId = device.id;
                    // Checked on every device until set, so the first weather station in list
                    // order is kept.
                    if (tmpDefaultWeatherStationId == null && device.objectType == ItemTypeEnum.WEATHER_STATION.id)
                        tmpDefaultWeatherStationId = device.id;

                    // Unlike groups, a device parent not found in the map is skipped, so no link
                    // to 0 is written.
                    if (device.parentsId != null) {
                        for (String parentId : device.parentsId) {
                            Group group = groupDictionnary.get(parentId);
                            if (group != null) {
                                // A device listed under several groups is linked to each of them,
                                // and each of those groups gets its metadata updated below.
                                GroupChildTable.saveGroupChild(database, group.id, device.id, 0);

                                // Meta data group children categories
                                if (!group.metadata.containsKey(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id))
                                    group.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, "");
                                // Categories are kept as a string of ordinals, each wrapped in
                                // semicolons. Example: an empty value plus category ordinal 3
                                // gives ";3;", and a later child of ordinal 5 makes it ";3;;5;";
                                // repeats are appended again.
                                CategoryEnum cat = ItemTypeEnum.getById(device.objectType).category;
                                group.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, group.metadata.get(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id) + ";" + cat.ordinal() + ";");

                                // Excluded devices still count for links and categories; only the
                                // capability flags below depend on excludedFromGroup.
                                groupWithDevices.add(group);
                                // Flags are only ever set to "true", never cleared, so one
                                // matching device is enough to mark the group.
                                if (!device.excludedFromGroup) {
                                    // Meta data group with light
                                    if (device.objectType == ItemTypeEnum.BINARY_LIGHT.id
                                            || device.objectType == ItemTypeEnum.DIMMABLE_LIGHT.id
                                            || device.objectType == ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT.id
                                            || device.objectType == ItemTypeEnum.RGB_LIGHT.id) {
                                        group.metadata.put(MetadataEnum.GROUP_HAS_LIGHT.id, String.valueOf(Boolean.TRUE));
                                        groupWithStatuses.add(group);

                                    }

                                    // Meta data group with shutter
                                    if (device.objectType == ItemTypeEnum.SHUTTER.id
                                            || device.objectType == ItemTypeEnum.EXTENDED_SHUTTER.id
                                            || device.objectType == ItemTypeEnum.MIXED_SHUTTER.id
                                            || device.objectType == ItemTypeEnum.OTHER_SHUTTER.id
                                            || device.objectType == ItemTypeEnum.SHUTTER_BLIND.id
                                            || device.objectType == ItemTypeEnum.EXTENDED_SHUTTER_BLIND.id
                                            || device.objectType == ItemTypeEnum.MIXED_SHUTTER_BLIND.id) {
                                        group.metadata.put(MetadataEnum.GROUP_HAS_SHUTTER.id, String.valueOf(Boolean.TRUE));

                                        // A shutter with no state mode counts as having a status;
                                        // only the exact NONE name turns that flag off.
                                        String statusMode = device.metadata.get(MetadataEnum.SHUTTER_STATE_MODE.id);
                                        if (statusMode == null || !statusMode.equals(ShutterStateModeEnum.NONE.name))
                                            group.metadata.put(MetadataEnum.GROUP_HAS_SHUTTER_WITH_STATUS.id, String.valueOf(Boolean.TRUE));

                                        groupWithStatuses.add(group);
                                    }

                                    // Meta data group with energy
                                    MeasureHistoryType measureHistoryType = EnergyUtils.getMeasureHistoryTypeWithSubscription(device);
                                    // Energy flags need both a history type for the device and a
                                    // connector that supports energy synthesis; otherwise meters
                                    // add nothing here.
                                    if (measureHistoryType != null && connector.isEnergySynthesisCompatible()) {
                                        if (device.objectType == ItemTypeEnum.ELECTRIC_METER.id
                                                || device.objectType == ItemTypeEnum.ELECTRICAL_ENERGY.id
                                                || device.objectType == ItemTypeEnum.ELECTRICAL_POWER.id
                                                || device.objectType == ItemTypeEnum.ELECTRICAL_TARIFF.id
                                                || device.objectType == ItemTypeEnum.MIXED_ELECTRIC_METER.id
                                                || device.objectType == ItemTypeEnum.PRODUCTION_ELECTRIC_METER.id
                                                || device.objectType == ItemTypeEnum.PULSE_ELECTRIC_METER.id
                                                || device.objectType == ItemTypeEnum.SUB_ELECTRIC_METER.id) {
                                            group.metadata.put(MetadataEnum.GROUP_HAS_ENERGY.id, String.valueOf(Boolean.TRUE));
                                            group.metadata.put(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE.id, String.valueOf(Boolean.TRUE));
                                            // The _WITH_ENERGY flag is added only when the device
                                            // has history of the type found above, while
                                            // GROUP_HAS_ENERGY is set for every matching meter.
                                            if (device.hasMeasureHistory(measureHistoryType))
                                                group.metadata.put(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE_WITH_ENERGY.id, String.valueOf(Boolean.TRUE));
                                            groupWithStatuses.add(group);
                                        }
                                        if (device.objectType == ItemTypeEnum.WATER_METER.id) {
                                            group.metadata.put(MetadataEnum.GROUP_HAS_ENERGY.id, String.valueOf(Boolean.TRUE));
                                            group.metadata.put(MetadataEnum.GROUP_HAS_WATER_DEVICE.id, String.valueOf(Boolean.TRUE));
                                            if (device.hasMeasureHistory(measureHistoryType))
                                                group.metadata.put(MetadataEnum.GROUP_HAS_WATER_DEVICE_WITH_ENERGY.id, String.valueOf(Boolean.TRUE));
                                            groupWithStatuses.add(group);
                                        }
                                        if (device.objectType == ItemTypeEnum.GAS_METER.id) {
                                            group.metadata.put(MetadataEnum.GROUP_HAS_ENERGY.id, String.valueOf(Boolean.TRUE));
                                            group.metadata.put(MetadataEnum.GROUP_HAS_GAS_DEVICE.id, String.valueOf(Boolean.TRUE));
                                            if (device.hasMeasureHistory(measureHistoryType))
                                                group.metadata.put(MetadataEnum.GROUP_HAS_GAS_DEVICE_WITH_ENERGY.id, String.valueOf(Boolean.TRUE));
                                            groupWithStatuses.add(group);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                Log.d(TAG, "End of save devicess");

                // Step 4 : Inserting sequences and building links
                Log.d(TAG, "Begin of save sequences");
                // Sequences get links and categories only; they never set capability flags, so
                // they are added to groupWithDevices alone.
                for (Sequence sequence : datas.sequenceList) {
                    sequence.fkServerId = server.id;
                    DataObjectTable.saveSequence(database, sequence);

                    if (sequence.parentsId != null) {
                        for (String parentId : sequence.parentsId) {
                            Group group = groupDictionnary.get(parentId);
                            if (group != null) {
                                GroupChildTable.saveGroupChild(database, group.id, sequence.id, 0);

                                // Meta data group children categories
                                if (!group.metadata.containsKey(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id))
                                    group.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, "");
                                // Same semicolon-wrapped ordinal format as for devices, so parent
                                // concatenation later stays consistent.
                                CategoryEnum cat = ItemTypeEnum.getById(sequence.objectType).category;
                                group.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, group.metadata.get(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id) + ";" + cat.ordinal() + ";");

                                groupWithDevices.add(group);
                            }
                        }
                    }
                }
                Log.d(TAG, "End of save sequences");

                // Step 5 : Inserting cameras and building links
                Log.d(TAG, "Begin of save cameras");
                // Cameras follow the same link and category rules as sequences.
                for (Camera camera : datas.cameraList) {
                    camera.fkServerId = server.id;
                    DataObjectTable.saveCamera(database, camera);

                    if (camera.parentsId != null) {
                        for (String parentId : camera.parentsId) {
                            Group group = groupDictionnary.get(parentId);
                            if (group != null) {
                                GroupChildTable.saveGroupChild(database, group.id, camera.id, 0);

                                // Meta data group children categories
                                if (!group.metadata.containsKey(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id))
                                    group.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, "");
                                CategoryEnum cat = ItemTypeEnum.getById(camera.objectType).category;
                                group.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, group.metadata.get(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id) + ";" + cat.ordinal() + ";");

                                groupWithDevices.add(group);
                            }
                        }
                    }
                    // Presets are tied to the camera's new row id, so they must be inserted after
                    // the camera is saved.
                    if (camera.presetList != null) {
                        for (Preset preset : camera.presetList) {
                            preset.fkCameraId = camera.id;
                            PresetTable.insert(database, preset);
                        }
                    }
                }
                Log.d(TAG, "End of save cameras");

                // Step 6 : Insert house status
                if (datas.houseStatusList != null) {
                    Log.d(TAG, "Begin of save house statuses");
                    // House statuses are saved without links to any group.
                    for (HouseStatus statusData : datas.houseStatusList) {
                        statusData.fkServerId = server.id;
                        DataObjectTable.saveHouseStatus(database, statusData);
                    }
                    Log.d(TAG, "End of save house statuses");
                }

                // Both dispatches must run before metadata is written below, since they change the
                // metadata of ancestor groups held in the same map.
                dispatchGroupsMetadata(groupDictionnary, groupWithStatuses);
                dispatchGroupsCategories(groupDictionnary, groupWithDevices);

                // Writes metadata for every group, including groups with no children, whose
                // metadata is saved as it stands.
                for (Group group : groupDictionnary.values()) {
                    DataObjectTable.saveMetadata(database, group);
                }

                // Step 7 : restore favorites and default objects
                Log.d(TAG, "Begin of favorite restore");
                // A new favorite root is created on every load; the previous one was removed with
                // the old configuration.
                Group favoriteRoot = new Group();
                favoriteRoot.fkServerId = server.id;
                favoriteRoot.objectName = "favorite root";
                favoriteRoot.objectType = ItemTypeEnum.GROUP.id;
                DataObjectTable.saveGroup(database, favoriteRoot);
                server.fkFavoriteRoot = favoriteRoot.id;
                // Order counts only favorites found again, so gaps close: with three old favorites
                // where the second is gone, the other two get orders 0 and 1.
                int order = 0;
                // Identifiers are matched against the new rows of this server only; a favorite
                // with no match is dropped without error.
                for(BaseIdentifier ident : favoriteList) {
                    Integer childId = DataObjectTable.getObjectIdByIdentifier(database, ident, server.id);
                    if(childId != null) {
                        GroupChildTable.saveGroupChild(database, favoriteRoot.id, childId, order++);
                    }
                }

                // The old default group is kept if it still exists by identifier; otherwise the
                // default falls back to the root group found in step 1.
                Integer defaultGroupId = null;
                if (oldDefaultGroup != null) {
                    defaultGroupId = DataObjectTable.getObjectIdByIdentifier(database, BaseIdentifier.parse(oldDefaultGroup), server.id);
                }
                if (defaultGroupId != null)
                    server.fkDefaultGroup = defaultGroupId;
                else
                    server.fkDefaultGroup = server.fkRootGroup;

                // Same rule for the thermostat, falling back to the first temperature-type device,
                // which may be null if there is none.
                Integer defaultTemperatureSensorId = null;
                if (oldDefaultTemperature != null) {
                    defaultTemperatureSensorId = DataObjectTable.getObjectIdByIdentifier(database, BaseIdentifier.parse(oldDefaultTemperature), server.id);
                }
                if (defaultTemperatureSensorId != null)
                    server.fkDefaultThermostat = defaultTemperatureSensorId;
                else
                    server.fkDefaultThermostat = tmpDefaultThermostatId;

                // Same rule for the weather station; the fallback is null when no weather station
                // was loaded.
                Integer defaultWeatherStationId = null;
                if (oldDefaultWeatherStation != null) {
                    defaultWeatherStationId = DataObjectTable.getObjectIdByIdentifier(database, BaseIdentifier.parse(oldDefaultWeatherStation), server.id);
                }
                if (defaultWeatherStationId != null)
                    server.fkDefaultWeatherStation = defaultWeatherStationId;
                else
                    server.fkDefaultWeatherStation = tmpDefaultWeatherStationId;

                // Saves all server fields set during the load, including versions, root, favorite
                // root and defaults, in one update.
                ServerTable.update(database, server);
                Log.d(TAG, "End of favorite restore");

                // Step 8 : precalculating the menu order
                DataObjectTable.precalculateMenuOrder(database, server.fkRootGroup, server.id);

                Log.d(TAG, "End house configuration load");

                // Reached only after every step succeeded; errors from the steps propagate to the
                // caller instead.
                return new Result();
            } else {
                // A null configuration from the connector is reported the same way as a missing
                // connector.
                throw new NotConnectedException();
            }
        }
        else {
            // No current connector: nothing is read, deleted or written.
            throw new NotConnectedException();
        }
    }
    
    /**
     * Opens and then closes the shared database through DatabaseManager; no handle is kept
     * afterwards.
     */
    @Override
    public void initDatabase() {
        Log.d(TAG, "Begin of initDatabase");
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().closeDatabase();
        Log.d(TAG, "End of initDatabase");
    }

    /**
     * Copies each capability flag present on a group to all its known parents, then recurses on
     * those parents, so a flag climbs up to the top level. Flags absent on the child leave the
     * parent's value untouched. Each group passed in must have a non-null parentsId list.
     */
    private void dispatchGroupsMetadata(Map<String, Group> groupDictionnary, Set<Group> groupsWithMetadata) {
        for (Group group : groupsWithMetadata) {
            // Climbing stops at a group with no parents or whose first parent is "0", which
            // matches a top-level group from step 1.
            if (!group.parentsId.isEmpty() && !group.parentsId.get(0).equals("0")) {
                Set<Group> parents = new HashSet<>();
                // Parent ids missing from the map are skipped and do not stop the climb for the
                // other parents.
                for (String parentId : group.parentsId) {
                    Group temp = groupDictionnary.get(parentId);

                    if(temp != null) {
                        // Values are copied as is, which is always "true" here since the device
                        // pass only ever writes that.
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_LIGHT.id))
                            temp.metadata.put(MetadataEnum.GROUP_HAS_LIGHT.id, group.metadata.get(MetadataEnum.GROUP_HAS_LIGHT.id));
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_SHUTTER.id))
                            temp.metadata.put(MetadataEnum.GROUP_HAS_SHUTTER.id, group.metadata.get(MetadataEnum.GROUP_HAS_SHUTTER.id));
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_SHUTTER_WITH_STATUS.id))
                            temp.metadata.put(MetadataEnum.GROUP_HAS_SHUTTER_WITH_STATUS.id, group.metadata.get(MetadataEnum.GROUP_HAS_SHUTTER_WITH_STATUS.id));
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_ENERGY.id))
                            temp.metadata.put(MetadataEnum.GROUP_HAS_ENERGY.id, group.metadata.get(MetadataEnum.GROUP_HAS_ENERGY.id));
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE.id))
                            temp.metadata.put(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE.id, group.metadata.get(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE.id));
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_WATER_DEVICE.id))
                            temp.metadata.put(MetadataEnum.GROUP_HAS_WATER_DEVICE.id, group.metadata.get(MetadataEnum.GROUP_HAS_WATER_DEVICE.id));
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_GAS_DEVICE.id))
                            temp.metadata.put(MetadataEnum.GROUP_HAS_GAS_DEVICE.id, group.metadata.get(MetadataEnum.GROUP_HAS_GAS_DEVICE.id));

                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE_WITH_ENERGY.id))
                            temp.metadata.put(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE_WITH_ENERGY.id, group.metadata.get(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE_WITH_ENERGY.id));
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_WATER_DEVICE_WITH_ENERGY.id))
                            temp.metadata.put(MetadataEnum.GROUP_HAS_WATER_DEVICE_WITH_ENERGY.id, group.metadata.get(MetadataEnum.GROUP_HAS_WATER_DEVICE_WITH_ENERGY.id));
                        if (group.metadata.containsKey(MetadataEnum.GROUP_HAS_GAS_DEVICE_WITH_ENERGY.id))
                            temp.metadata.put(MetadataEnum.GROUP_HAS_GAS_DEVICE_WITH_ENERGY.id, group.metadata.get(MetadataEnum.GROUP_HAS_GAS_DEVICE_WITH_ENERGY.id));

                        // Gathered into a fresh set so each parent is handled once per level even
                        // when several children share it.
                        parents.add(temp);
                    }
                }
                // Recursion depth equals the depth of the group tree above the starting groups.
                dispatchGroupsMetadata(groupDictionnary, parents);
            }
        }
    }

    /**
     * Pushes each group's semicolon-wrapped category string into its parents and recurses, so
     * ancestors gather the categories of everything below them. Example: a parent holding ";1;"
     * and a child holding ";3;" leaves the parent with ";1;;3;".
     */
    private void dispatchGroupsCategories(Map<String, Group> groupDictionnary, Set<Group> groupsWithMetadata) {
        for (Group group : groupsWithMetadata) {
            // Uses the same stopping rule as the flag dispatch: no parents, or first parent "0".
            if (!group.parentsId.isEmpty() && !group.parentsId.get(0).equals("0")) {
               Set<Group> parents = new HashSet<>();
                for (String parentId : group.parentsId) {
                    Group temp = groupDictionnary.get(parentId);

                    // A parent without categories takes the child's string directly; one with
                    // categories gets the child's string appended, duplicates included.
                    if (temp != null) {
                        if (!temp.metadata.containsKey(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id))
                            temp.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, group.metadata.get(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id));
                        else
                            temp.metadata.put(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id, temp.metadata.get(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id)+group.metadata.get(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id));

                        // A parent reached from several children in one level is recursed on once,
                        // but only after it has received all of those children's strings.
                        parents.add(temp);
                    }
                }
                // Each level reapplies the parent's full, already merged string to its own
                // parents, so higher groups can receive the same ordinal more than once.
                dispatchGroupsCategories(groupDictionnary, parents);
            }
        }
    }
}
