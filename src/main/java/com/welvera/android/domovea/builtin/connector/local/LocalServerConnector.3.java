package com.welvera.android.domovea.builtin.connector.local;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationAction;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceAction;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ElectricalEnergyProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HouseConfigurationVersions;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Instance;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.MethodResult;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ServerInfoData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ServerInfoDataV3;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ServerInfoDataV4;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SetAlarmGroupTargetDeviceAction;

import android.annotation.SuppressLint;
import android.util.Log;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.ServerUtils;
import com.welvera.android.domovea.builtin.connector.common.ISO8601Util;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.common.StatusEnum;
import com.welvera.android.domovea.builtin.connector.common.TimeZoneInformation;
import com.welvera.android.domovea.builtin.connector.common.TimeZoneInformationXMLParser;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.connector.data.HouseInfoData;
import com.welvera.android.domovea.builtin.services.command.Command;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandParam;
import com.welvera.android.domovea.builtin.services.command.CommandParameterType;
import com.welvera.android.domovea.builtin.services.command.MetadataCommand;
import com.welvera.android.domovea.builtin.services.command.response.CommandResponse;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.utils.VersionUtils;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.exceptions.AutomationsPropertiesException;
import com.welvera.open.client.exceptions.CommunicationActionException;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.exceptions.DevicesPropertiesException;
import com.welvera.open.client.exceptions.GetScheduledObjectsException;
import com.welvera.open.client.serializer.SerializationException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalServerConnector extends ServerConnector {
    private static final String TAG = LocalServerConnector.class.getSimpleName();
    private ClientSession session;
    private Map<String, String> securityStatusCache = new HashMap<>();

    @Override
    public HouseInfoData getHouseInfo(String houseId) {
        try {
            ServerInfoData serverData = session.getServerServant().getServerInfo();
            HouseConfigurationVersions houseVersions = session.getHouseConfigurationVersions();
            HouseInfoData houseInfo = new HouseInfoData();
            houseInfo.currencySymbol = serverData.CurrencySymbol;
            houseInfo.versionServer = serverData.Version;
            houseInfo.remoteAccess = false;
            houseInfo.versionConfiguration = houseVersions.HouseConfigurationVersion;
            // A local session that answered is treated as online and never as remote access.
            houseInfo.isOnline = true;
            houseInfo.serverUrn = serverData.ServerUrn;
            houseInfo.osServer = ServerUtils.getOSType(serverData.PlatformIdentifier, serverData.OSVersion);
            if (serverData instanceof ServerInfoDataV3) {
                houseInfo.latitude = Double.toString(((ServerInfoDataV3) serverData).Latitude);
                houseInfo.longitude = Double.toString(((ServerInfoDataV3) serverData).Longitude);
                houseInfo.utcOffset = ((ServerInfoDataV3) serverData).UtcOffset;
            } else {
                houseInfo.latitude = "48.85341";
                houseInfo.longitude = "2.3488";
                houseInfo.utcOffset = 0;
            }
            // Both year slots are reset before the V4 check, so servers without time zone data and
            // the early return below still get defined values.
            houseInfo.timeZoneInformationYear1 = "";
            houseInfo.timeZoneInformationStartSummerYear1 = null;
            houseInfo.timeZoneInformationEndSummerYear1 = null;
            houseInfo.timeZoneInformationDeltaYear1 = 0;
            houseInfo.timeZoneInformationYear2 = "";
            houseInfo.timeZoneInformationStartSummerYear2 = null;
            houseInfo.timeZoneInformationEndSummerYear2 = null;
            houseInfo.timeZoneInformationDeltaYear2 = 0;
            if (serverData instanceof ServerInfoDataV4) {
                // Only the first two parsed entries are used; extra entries are logged and
                // ignored.
                List<TimeZoneInformation> timeZoneInformations = TimeZoneInformationXMLParser.parse(((ServerInfoDataV4) serverData).TimeZoneInformation);
                // Fewer than two entries returns early with the empty, null and zero time zone
                // defaults set above, while the rest of the server data is already filled in.
                if (timeZoneInformations.size() <= 1) {
                    Log.e(TAG, "Error in parsing TimeZoneInformation, count of TimeZoneInformation must be greater than 2");
                    return houseInfo;
                } else {
                    if (timeZoneInformations.size() > 2) {
                        Log.w(TAG, "Parsing TimeZoneInformation has more than 2 time zone, only 2 are used.");
                    }
                    TimeZoneInformation timeZoneInformationYear1 = timeZoneInformations.get(0);
                    houseInfo.timeZoneInformationYear1 = timeZoneInformationYear1.timeZoneInformationYear;
                    houseInfo.timeZoneInformationStartSummerYear1 = timeZoneInformationYear1.timeZoneInformationStartSummer;
                    houseInfo.timeZoneInformationEndSummerYear1 = timeZoneInformationYear1.timeZoneInformationEndSummer;
                    houseInfo.timeZoneInformationDeltaYear1 = timeZoneInformationYear1.timeZoneInformationDelta;
                    TimeZoneInformation timeZoneInformationYear2 = timeZoneInformations.get(1);
                    houseInfo.timeZoneInformationYear2 = timeZoneInformationYear2.timeZoneInformationYear;
                    houseInfo.timeZoneInformationStartSummerYear2 = timeZoneInformationYear2.timeZoneInformationStartSummer;
                    houseInfo.timeZoneInformationEndSummerYear2 = timeZoneInformationYear2.timeZoneInformationEndSummer;
                    houseInfo.timeZoneInformationDeltaYear2 = timeZoneInformationYear2.timeZoneInformationDelta;
                }
            }
            return houseInfo;
        } catch (CommunicationException e) {
            Log.e(TAG, "Error while getting local server infos", e);
        } catch (CommunicationActionException e) {
            Log.e(TAG, "Error while getting local server infos", e);
        } catch (Exception e) {
            Log.w(TAG, "Unknown exception", e);
        }
        // Any failure while reading server info or configuration versions yields null, not a
        // partial object.
        return null;
    }

    @Override
    public void loadAutomationItemsStatus(List<BaseIdentifier> identifiers, boolean nocache) {
        if (session != null) {
            List<BaseIdentifier> deviceIdsToLoad = new ArrayList<>();
            List<BaseIdentifier> sequenceIdsToLoad = new ArrayList<>();
            BaseIdentifier houseStatusIdsToLoad = null;
            boolean loadSecurityStatus = false;
            // Cache reads and the split into server requests happen under the lock. The server
            // calls below run after it is released, so the cache is not held during network round
            // trips.
            synchronized (statusCache) {
                for (BaseIdentifier identifier : identifiers) {
                    // With nocache false, a cached identifier is answered at once and not
                    // reloaded. Uncached identifiers are loaded only if they are listened to.
                    if (!nocache && statusCache.containsKey(identifier)) {
                        // Get value from cache
                        statusListener.statusChanged(identifier, statusCache.get(identifier), getServerType(), true, null);
                    } else if (listenedDeviceIds.contains(identifier)) {
                        // Load from server
                        if (identifier.teItemType == ItemTypeEnum.SEQUENCE) {
                            sequenceIdsToLoad.add(identifier);
                        } else if (identifier.teItemType == ItemTypeEnum.HOUSE_STATUS) {
                            // Only one house status identifier is kept. If several are passed, the
                            // last one wins.
                            houseStatusIdsToLoad = identifier;
                        } else if (identifier == BaseIdentifier.SECURITY_STATUS_IDENTIFIER) {
                            loadSecurityStatus = true;
                        } else if (identifier.teItemType != ItemTypeEnum.SHORTCUT) {
                            deviceIdsToLoad.add(identifier);
                        }
                    }
                }
            }

            Map<BaseIdentifier, Map<String, String>> statuses = loadDeviceStatuses(deviceIdsToLoad);
            statuses.putAll(loadSequenceStatuses(sequenceIdsToLoad));
            statuses.putAll(loadHouseStatus(houseStatusIdsToLoad));

            if (loadSecurityStatus) {
                // The cached security map object itself is stored, not a copy.
                statuses.put(BaseIdentifier.SECURITY_STATUS_IDENTIFIER, securityStatusCache);
            }

            synchronized (statusCache) {
                for (Map.Entry<BaseIdentifier, Map<String, String>> entry : statuses.entrySet()) {
                    // Alarm zones and global alarm controls carry the security status values
                    // merged into their own properties. Matching keys from the security cache
                    // overwrite device values.
                    if (entry.getKey().teItemType.id == ItemTypeEnum.ALARM_ZONE.id || entry.getKey().teItemType.id == ItemTypeEnum.GLOBAL_ALARM_CONTROL.id) {
                        entry.getValue().putAll(securityStatusCache);
                    }
                    // Without a listener the loaded statuses are neither cached nor published.
                    if (statusListener != null) {
                        statusCache.put(entry.getKey(), entry.getValue());
                        statusListener.statusChanged(entry.getKey(), entry.getValue(), getServerType(), true, null);
                    }
                }
            }
        }
    }

    @Override
    public void loadAutomationItemsStatus() {
        // Reloads every listened identifier and bypasses the cache.
        loadAutomationItemsStatus(listenedDeviceIds, true);
    }

    private Map<BaseIdentifier, Map<String, String>> loadDeviceStatuses(List<BaseIdentifier> identifiers) {
        Map<BaseIdentifier, Map<String, String>> result = new HashMap<>();
        // Make list distinct
        Set<BaseIdentifier> idSet = new HashSet<>(identifiers);
        List<BaseIdentifier> idList = new ArrayList<>(idSet);

        if (!idList.isEmpty()) {
            try {
                DeviceProperties[] properties = session.getDeviceServant().getDevicesProperties(parseBaseIdentifierToStringArray(idList), false);
                // Result keys are built from the response fields, not from the requested
                // identifier objects.
                for (DeviceProperties props : properties) {
                    BaseIdentifier id = new BaseIdentifier();
                    id.objectIdentifier = props.DeviceId;
                    id.teItemType = ItemTypeEnum.getByLocalId(props.DeviceType);
                    Map<String, String> resultProps = props.Properties;
                    if (props instanceof ElectricalEnergyProperties) {
                        // The energy values are merged into the server's own Properties map, which
                        // becomes the stored status.
                        resultProps.putAll(extractElectricalEnergyProperties((ElectricalEnergyProperties) props, null));
                    }
                    result.put(id, resultProps);
                }
            } catch (CommunicationException e) {
                Log.e(TAG, "Error while getting devices properties", e);
            } catch (DevicesPropertiesException e) {
                Log.e(TAG, "Error while getting devices properties", e);
            } catch (Exception e) {
                Log.e(TAG, "Unknown exception", e);
            }
        }
        return result;
    }

    private Map<BaseIdentifier, Map<String, String>> loadSequenceStatuses(List<BaseIdentifier> identifiers) {
        Map<BaseIdentifier, Map<String, String>> result = new HashMap<>();
        // Make list distinct
        Set<BaseIdentifier> idSet = new HashSet<>(identifiers);
        List<BaseIdentifier> idList = new ArrayList<>(idSet);
        if (!idList.isEmpty()) {
            try {
                AutomationProperties[] properties;
                Log.d(TAG, "Load sequences start");
                properties = session.getAutomationServant().getAutomationsProperties(parseBaseIdentifierToIntArray(idList), false);
                Log.d(TAG, "Load sequences end");
                Log.d(TAG, "Parse sequences start");
                for (AutomationProperties props : properties) {
                    BaseIdentifier id = new BaseIdentifier();
                    id.objectIdentifier = Integer.toString(props.Id);
                    id.teItemType = ItemTypeEnum.SEQUENCE;

                    // One extra server call per sequence. If any call fails, the loop stops and
                    // the result keeps only the sequences already added.
                    Instance[] instances = session.getAutomationServant().getSequenceInstancesById(props.Id, 5);
                    // Instances are flattened into indexed keys. For example, two instances give
                    // InstanceNumber "2" and the keys InstancePatternId0 and InstancePatternId1,
                    // and likewise for the date and state keys.
                    props.Properties.put("InstanceNumber", Integer.toString(instances.length));
                    for (int instanceIndex = 0; instanceIndex < instances.length; instanceIndex++) {
                        props.Properties.put("InstancePatternId" + instanceIndex, instances[instanceIndex].PatternId);
                        props.Properties.put("InstanceOriginalDate" + instanceIndex, instances[instanceIndex].OriginalDate);
                        props.Properties.put("InstanceScheduledDate" + instanceIndex, instances[instanceIndex].ScheduledDate);
                        props.Properties.put("InstanceState" + instanceIndex, Integer.toString(instances[instanceIndex].State));
                    }
                    result.put(id, props.Properties);
                }
                Log.d(TAG, "Parse sequences end");
            } catch (CommunicationException e) {
                Log.e(TAG, "Error while getting sequence properties", e);
            } catch (AutomationsPropertiesException e) {
                Log.e(TAG, "Error while getting sequence properties", e);
            } catch (SerializationException e) {
                Log.e(TAG, "Error while getting sequence properties", e);
            } catch (GetScheduledObjectsException e) {
                Log.e(TAG, "Error while getting sequence properties", e);
            } catch (Exception e) {
                Log.w(TAG, "Unknown exception", e);
            }
        }
        return result;
    }

    private Map<BaseIdentifier, Map<String, String>> loadHouseStatus(BaseIdentifier identifier) {
        Map<BaseIdentifier, Map<String, String>> result = new HashMap<>();
        if (identifier != null) {
            try {
                // Empty id array with the flag set. Every returned entry is stored under the
                // single given identifier, so the last one wins.
                AutomationProperties[] properties = session.getAutomationServant().getAutomationsProperties(new int[0], true);
                for (AutomationProperties props : properties) {
                    result.put(identifier, props.Properties);
                }
            } catch (CommunicationException e) {
                Log.e(TAG, "Error while getting sequence properties", e);
            } catch (AutomationsPropertiesException e) {
                Log.e(TAG, "Error while getting sequence properties", e);
            } catch (Exception e) {
                Log.w(TAG, "Unknown exception", e);
            }
        }
        return result;
    }

    @Override
    public void resendAutomationItemsStatus(List<BaseIdentifier> identifiers) {
        // Only replays cached entries. Identifiers not in the cache are skipped and nothing is
        // fetched from the server.
        synchronized (statusCache) {
            for (Map.Entry<BaseIdentifier, Map<String, String>> entry : statusCache.entrySet()) {
                if (identifiers.contains(entry.getKey())) {
                    statusListener.statusChanged(entry.getKey(), entry.getValue(), getServerType(), true, null);
                }
            }
        }
    }

    /**
     * Positions come from indexOf, so entries must be distinct. With a duplicate, both copies
     * write the first slot and the last slot stays null. Callers pass a de-duplicated list.
     */
    private static String[] parseBaseIdentifierToStringArray(List<BaseIdentifier> identifiers) {
        String[] result = new String[identifiers.size()];
        for (BaseIdentifier identifier : identifiers) {
            result[identifiers.indexOf(identifier)] = identifier.objectIdentifier;
        }
        return result;
    }

    /**
     * Same distinctness rule as the string version. Every objectIdentifier must parse as an int,
     * or NumberFormatException is thrown to the caller's catch.
     */
    private static int[] parseBaseIdentifierToIntArray(List<BaseIdentifier> identifiers) {
        int[] result = new int[identifiers.size()];
        for (BaseIdentifier identifier : identifiers) {
            result[identifiers.indexOf(identifier)] = Integer.parseInt(identifier.objectIdentifier);
        }
        return result;
    }

    @Override
    public CommandResponse sendCommand(Command command) {
        CommandResponse response;
        // Occurrence updates are checked first. Sequence execution, sequence mode and home status
        // commands go to the automation servant, and everything else goes to the device servant.
        if (command.teCommand == CommandEnum.SEQUENCE_OCCURENCE_UPDATE) {
            response = sendOccurenceUpdate(command);
        } else {
            if (command.teCommand == CommandEnum.SEQUENCE_EXECUTESEQUENCEACTION ||
                    command.teCommand == CommandEnum.SEQUENCE_SETMODE ||
                    command.teCommand == CommandEnum.HOMESTATUS_SETVALUE) {
                response = sendSequenceAction(command);
            } else {
                response = sendDeviceAction(command);
            }
        }

        return response;
    }

    @SuppressLint("UseSparseArrays")
    private CommandResponse sendSequenceAction(Command command) {
        Map<Integer, String> params = new HashMap<>();
        // Only the first param is sent, and it must be a StatusEnum.
        params.put(0, ((StatusEnum) command.params.get(0).commandParameterValue).getLocalName());

        // A null objectIdentifier is sent as automation id 0.
        AutomationAction action = new AutomationAction((command.baseIdentifier.objectIdentifier == null) ? 0 : Integer.parseInt(command.baseIdentifier.objectIdentifier), command.teCommand.localCommandName, params);
        try {
            session.getAutomationServant().sendAction(action);
            return new CommandResponse(true);
        } catch (CommunicationException e) {
            Log.e(TAG, "Error while sending sequence command to local server", e);
        } catch (CommunicationActionException e) {
            Log.e(TAG, "Error while sending sequence command to local server", e);
        } catch (Exception e) {
            Log.w(TAG, "Unknown exception", e);
        }

        return new CommandResponse(false);
    }

    @SuppressLint("UseSparseArrays")
    private CommandResponse sendOccurenceUpdate(Command command) {
        SequenceOccurence occurence = (SequenceOccurence) command.params.get(0).commandParameterValue;
        // Only an occurrence typed param is sent. Any other type returns a failed response without
        // contacting the server.
        if (command.params.get(0).teCommandParameterType ==
                CommandParameterType.teCommandParameterType_SEQUENCE_OCCURENCE) {
            Instance instance = new Instance();
            instance.PatternId = occurence.identifier;
            instance.OriginalDate = ISO8601Util.getDateISO8601(occurence.originalDate);
            instance.ScheduledDate = ISO8601Util.getDateISO8601(occurence.scheduledDate);
            // The status local name must parse as an int state.
            instance.State = Integer.parseInt(occurence.getStatus().localName);
            try {
                session.getAutomationServant().setScheduledInstanceState(instance);
                return new CommandResponse(true);
            } catch (CommunicationException e) {
                Log.e(TAG, "Error while updating sequence instance", e);
            } catch (CommunicationActionException e) {
                Log.e(TAG, "Error while updating sequence instance", e);
            } catch (Exception e) {
                Log.w(TAG, "Unknown exception", e);
            }
        }
        return new CommandResponse(false);
    }

    @SuppressLint("UseSparseArrays")
    private CommandResponse sendDeviceAction(Command command) {
        DeviceAction action = null;

        Map<Integer, String> commandParams = new HashMap<>();
        for (CommandParam param : command.params) {
            // The key is the position found by indexOf, so two equal params share the first index.
            int index = command.params.indexOf(param);
            switch (param.teCommandParameterType) {

                case teCommandParameterType_BOOL: {
                    // A null boolean is still sent, as a null value under its index.
                    if (param.commandParameterValue != null) {
                        commandParams.put(index, (boolean) param.commandParameterValue ? "1" : "0");
                    } else {
                        commandParams.put(index, null);
                    }
                    break;
                }
                case teCommandParameterType_INT: {
                    commandParams.put(index, ((Integer) param.commandParameterValue).toString());
                    break;
                }
                case teCommandParameterType_DOUBLE: {
                    commandParams.put(index, ((Double) param.commandParameterValue).toString());
                    break;
                }
                case teCommandParameterType_ENUM: {
                    StatusEnum statusEnum = (StatusEnum) param.commandParameterValue;
                    commandParams.put(index, statusEnum.getLocalName());
                    break;
                }
                case teCommandParameterType_STRING: {
                    commandParams.put(index, (String) param.commandParameterValue);
                    break;
                }
            }
        }

        if (command.baseIdentifier.teItemType == ItemTypeEnum.GROUP &&
                command.teCommand == CommandEnum.THERMOSTAT_SETTARGETMODE &&
                VersionUtils.compare(session.getServantVersions().ServantVersions.get("DeviceServant"), "3.0.1.0") < 0) {
            command.baseIdentifier.teItemType = ItemTypeEnum.HEATING_COOLING_THERMOSTAT;
            command.baseIdentifier.objectIdentifier = "GroupedHVACDevice";
        }

        // Expects at least five params: index 0 is a String and indexes 1 to 4 are booleans. A
        // null boolean leaves its key out of the states map.
        if (command.teCommand == CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET) {
            Map<Integer, Boolean> states = new HashMap<>();
            for (int i = 1; i < 5; i++){
                if (command.params.get(i).commandParameterValue != null) {
                    states.put(i, (boolean) command.params.get(i).commandParameterValue);
                }
            }
            action = new SetAlarmGroupTargetDeviceAction(command.baseIdentifier.objectIdentifier, command.teCommand.localCommandName, commandParams, (String) command.params.get(0).commandParameterValue, states);
        } else if (command.teCommand == CommandEnum.SET_METADATA) {
            // If metadata is null, the params built by the loop are sent unchanged. Otherwise they
            // are replaced by exactly two entries: metadata name at 0 and value at 1.
            if (command instanceof MetadataCommand) {
                MetadataCommand metadataCommand = (MetadataCommand) command;
                if (metadataCommand.metadata != null) {
                    commandParams.clear();
                    commandParams.put(0, metadataCommand.metadata.localName);
                    commandParams.put(1, metadataCommand.value);
                }
                action = new DeviceAction(command.baseIdentifier.objectIdentifier, command.teCommand.localCommandName, commandParams);
            }
        } else {
            action = new DeviceAction(command.baseIdentifier.objectIdentifier, command.teCommand.localCommandName, commandParams);
        }

        try {
            MethodResult result = session.getDeviceServant().sendAction(action);
            // The device servant result is interpreted against the command's identifier, possibly
            // as rewritten above.
            return parseResult(command.baseIdentifier, result);
        } catch (CommunicationException e) {
            Log.e(TAG, "Error while sending command to local server", e);
        } catch (CommunicationActionException e) {
            Log.e(TAG, "Error while sending command to local server", e);
        } catch (Exception e) {
            Log.e(TAG, "Unknown exception", e);
        }
        return new CommandResponse(false);
    }

    @Override
    public ServerType getServerType() {
        return ServerType.LOCAL_ICE;
    }

}
