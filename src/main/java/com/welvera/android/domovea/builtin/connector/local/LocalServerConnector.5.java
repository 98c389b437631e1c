package com.welvera.android.domovea.builtin.connector.local;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Criteria;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetProfileItem;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetProfileItemsRequest;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetSchedulationDefinition;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetSchedulationDefinitionsRequest;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Instance;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Profile;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProfileExtension;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProfileItem;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SchedulationDefinition;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.bo.MeasureHistory;
import com.welvera.android.domovea.builtin.bo.ProfileExtensionTypeEnum;
import com.welvera.android.domovea.builtin.bo.ProfilePropertyEnum;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.connector.NextOccurenceResult;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.common.ISO8601Util;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MeasureConfigurationXMLParser;
import com.welvera.android.domovea.builtin.connector.common.MeasureXMLParser;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.automation.model.Trigger;
import com.welvera.android.domovea.builtin.services.automation.model.TriggerEphemerideModeEnum;
import com.welvera.android.domovea.builtin.services.automation.model.TriggerRecursivityEnum;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryHeader;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurenceStatusEnum;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.enumerations.ProfileItemType;
import com.welvera.open.client.exceptions.CommunicationActionException;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.exceptions.GetHistoryItemDataException;
import com.welvera.open.client.exceptions.GetHistoryItemsException;
import com.welvera.open.client.exceptions.GetProfileItemsException;
import com.welvera.open.client.exceptions.GetSchedulationDefinitionsException;
import com.welvera.open.client.serializer.SerializationException;
import com.welvera.open.client.servants.AutomationServantProxy;
import com.welvera.open.client.servants.HistoryServantProxy;
import com.welvera.open.client.servants.ProfileServantProxy;
import com.welvera.open.client.utils.ISOParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Connector that reads history, automation and profile data through a ClientSession. Failures are
 * logged and yield an empty or default result instead of throwing.
 */
public class LocalServerConnector extends ServerConnector {
    private static final String TAG = LocalServerConnector.class.getSimpleName();
    private ClientSession session;
    private Map<String, BaseIdentifier> occurenceBySequence = new HashMap<String, BaseIdentifier>();
    private boolean profileEnabled = false;

    @Override
    public Map<String, List<DeviceProperty>> getDevicesWithMeasureURNList() {
        Map<String, List<DeviceProperty>> result;
        // A server that does not list the HistoryServant is never queried, and an empty map is
        // returned.
        if (!session.getServantVersions().ServantVersions.containsKey("HistoryServant")) {
            result = new HashMap<String, List<DeviceProperty>>();
        } else {
            result = new HashMap<String, List<DeviceProperty>>();
            try {
                com.welvera.open.client.servants.HistoryServantProxy historyServant = session.getHistoryServant();
                DeviceProperty[] properties = historyServant.getAllDeviceProperties(false);
                for (DeviceProperty property : properties) {
                    if (property.IsMeasureEnabled) {
                        // Measure-enabled properties are grouped by device URN; all others are
                        // dropped.
                        if (!result.containsKey(property.DeviceUrn)) {
                            result.put(property.DeviceUrn, new ArrayList<DeviceProperty>());
                        }
                        result.get(property.DeviceUrn).add(property);
                    }
                }
            } catch (com.welvera.open.client.exceptions.CommunicationException e) {
                Log.e(TAG, "Error while getting device properties list", e);
            } catch (com.welvera.open.client.exceptions.GetHistoryItemsException e) {
                Log.e(TAG, "Error while getting device properties list", e);
            }
        }
        return result;
    }

    @Override
    public List<MeasureHistory> getMeasureHistory(MeasureHistoryHeader header) {
        // Stays null when the fetch or parse fails, so callers receive null rather than an empty
        // list.
        List<MeasureHistory> result = null;
        com.welvera.open.client.servants.HistoryServantProxy historyServant;
        try {
            historyServant = session.getHistoryServant();

            String resultXML = historyServant.getMeasureHistoryData(header.id);
            // This assumes the current house is a Server.
            result = MeasureXMLParser.parse(resultXML, ((Server) ServicesContext.getInstance().currentHouse).id, header.id, header.deviceUrn);
        } catch (GetHistoryItemDataException e) {
            Log.e(TAG, "Error getting measure history", e);
        } catch (CommunicationException e) {
            Log.e(TAG, "Error getting measure history", e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Error getting measure history", e);
        } catch (IOException e) {
            Log.e(TAG, "Error getting measure history", e);
        }
        if (result != null) {
            for (MeasureHistory history : result) {
                // Each parsed entry takes its type from the header.
                history.type = header.type;
            }
        }
        return result;
    }

    @Override
    public List<MeasureHistoryHeader> getMeasureHistoryHeaders() {
        List<MeasureHistoryHeader> result;
        if (!session.getServantVersions().ServantVersions.containsKey("HistoryServant")) {
            // This list is immutable; callers must not add to it.
            result = Collections.emptyList();
        } else {
            result = new ArrayList<MeasureHistoryHeader>();

            HistoryServantProxy historyServant = session.getHistoryServant();
            try {
                DeviceProperty[] properties = historyServant.getAllDeviceProperties(false);
                // Histories are grouped by device property id so each property can be matched to
                // its own histories.
                SparseArray<List<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory>> measureMap = new SparseArray<List<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory>>();
                for (Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory measure : historyServant.getAllMeasureHistories()) {
                    if (measureMap.get(measure.DevicePropertyId) == null) {
                        measureMap.put(measure.DevicePropertyId, new ArrayList<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory>());
                    }
                    measureMap.get(measure.DevicePropertyId).add(measure);
                }
                for (DeviceProperty property : properties) {
                    List<MeasureHistoryHeader> tempResult = new ArrayList<MeasureHistoryHeader>();
                    if (measureMap.get(property.Id) != null) {
                        List<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory> tempList = measureMap.get(property.Id);
                        Collections.sort(tempList, new Comparator<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory>() {
                            @Override
                            public int compare(Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory lhs,
                                    Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory rhs) {
                                return lhs.Id - rhs.Id;
                            }
                        });

                        // Histories are walked in ascending Id order so that each header's end
                        // date becomes the next header's start date. For example, Ids 3, 5 and 9
                        // give 3 ending at 5's start and 5 ending at 9's start. The last header
                        // keeps the end date its constructor set.
                        for (Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory measure : tempList) {
                            try {
                                MeasureHistoryHeader header = new MeasureHistoryHeader(measure, property);
                                if (!tempResult.isEmpty()) {
                                    MeasureHistoryHeader previousHeader = tempResult.get(tempResult.size() - 1);
                                    previousHeader.setEndDate(header.startDate);
                                }
                                tempResult.add(header);
                            } catch (ISOParseException e) {
                                Log.e(TAG, "Measure history ignored", e);
                            }
                        }
                    }
                    // A property with no usable history still yields one header built from the
                    // property alone, so every property appears in the result.
                    if (tempResult.size() == 0) {
                        tempResult.add(new MeasureHistoryHeader(property));
                    }
                    result.addAll(tempResult);
                }
            } catch (CommunicationException e) {
                Log.e(TAG, "Error getting measure history", e);
            } catch (GetHistoryItemsException e) {
                Log.e(TAG, "Error getting measure history", e);
            }
        }
        return result;
    }

    @Override
    public MeasureConfiguration getMeasureConfiguration(int propId) {
        // This default configuration is returned when the server sends null or an empty string, or
        // when fetching or parsing fails.
        MeasureConfiguration result = new MeasureConfiguration();
        HistoryServantProxy historyServant = session.getHistoryServant();
        try {
            String property = historyServant.getDevicePropertyMeasureReferenceModes(propId);
            if (property != null && property.length() > 0) {
                result = MeasureConfigurationXMLParser.parse(property.getBytes(), propId);
            }
        } catch (CommunicationException e) {
            Log.e(TAG, "Error getting measure history", e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Error parsing measure configuration", e);
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing measure configuration", e);
        } catch (IOException e) {
            Log.e(TAG, "Error parsing measure configuration", e);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Error parsing measure configuration", e);
        } catch (GetHistoryItemDataException e) {
            Log.e(TAG, "Error parsing measure configuration", e);
        }
        return result;
    }

    @Override
    public void setMeasureConfiguration(MeasureConfiguration configuration) {

        HistoryServantProxy historyServant = session.getHistoryServant();
        try {
            String xml = MeasureConfigurationXMLParser.parse(configuration);
            Log.d(TAG, xml);
            // Failures are only logged; the caller is not told the save failed.
            historyServant.setDevicePropertyMeasureReferenceModes(configuration.id, xml);
        } catch (CommunicationException e) {
            Log.e(TAG, "Error saving measure configuration", e);
        } catch (CommunicationActionException e) {
            Log.e(TAG, "Error saving measure configuration", e);
        }

    }

    /**
     * Returns null when there is no session.
     */
    private NextOccurenceResult getNextSequenceOccurence(int numberOfOccurence, int loadingPoolSize) {
        NextOccurenceResult result = new NextOccurenceResult();
        if (session == null) {
            result = null;
        } else {
            try {
                AutomationServantProxy automationServant = session.getAutomationServant();
                Instance[] instances = automationServant.getSequenceInstances(loadingPoolSize);
                // This counts every instance fetched, including those skipped below, so the caller
                // can tell whether the pool was full.
                result.loadedOccurences = instances.length;
                for (Instance instance : instances) {
                    SequenceOccurence occurence = parseOccurenceInstance(instance);
                    // A 9999-12-31T23:59:59 original date marks an unset occurrence, which is
                    // never returned.
                    if (occurence != null && !instance.OriginalDate.contains("9999-12-31T23:59:59")) {
                        result.occurences.add(occurence);
                        if (result.occurences.size() == numberOfOccurence) {
                            // This stops at the requested count in server order, before sorting.
                            // The caller sorts only these first matches by scheduled date.
                            return result;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error getting next occurences", e);
            }
        }
        return result;
    }

    /**
     * Returns null for an occurrence whose original date is unset. A missing or unset scheduled
     * date falls back to the original date.
     */
    private SequenceOccurence parseOccurenceInstance(Instance instance) throws ISOParseException {
        SequenceOccurence occurence = new SequenceOccurence();
        occurence.setStatus(SequenceOccurenceStatusEnum.getByLocalId(Integer.toString(instance.State)));
        occurence.identifier = instance.PatternId;
        occurence.originalDateStr = instance.OriginalDate;
        if (instance.OriginalDate.contains("9999-12-31T23:59:59")) {
            occurence = null;
        } else {
            occurence.originalDate = ISO8601Util.parseDateISO8601(instance.OriginalDate);
            if (instance.ScheduledDate == null || instance.ScheduledDate.contains("9999-12-31T23:59:59")) {
                occurence.scheduledDate = occurence.originalDate;
            } else {
                occurence.scheduledDate = ISO8601Util.parseDateISO8601(instance.ScheduledDate);
            }

        }
        return occurence;
    }

    @Override
    public BaseIdentifier getSequenceIdForOccurence(SequenceOccurence occurence) {
        // Returns null when no entry exists for the occurrence's identifier.
        return occurenceBySequence.get(occurence.identifier);
    }

    @Override
    public List<SequenceOccurence> getNextSequenceOccurence(int numberOfOccurence, List<BaseIdentifier> sequenceIdList) {
        // At most 100 instances are asked for first. Only if that pool came back full (100 loaded)
        // and still held too few valid occurrences is it reloaded with 100000. For example, asking
        // for 5 and getting 100 instances with only 3 dated ones triggers the reload. Fewer than
        // 100 loaded means the server had no more.
        NextOccurenceResult result = getNextSequenceOccurence(numberOfOccurence, 100);
        if (result.occurences.size() < numberOfOccurence && result.loadedOccurences >= 100) {
            //max 100 loaded every time, we have to try to load more
            result = getNextSequenceOccurence(numberOfOccurence, 100000);
        }
        Collections.sort(result.occurences, new Comparator<SequenceOccurence>() {

            @Override
            public int compare(SequenceOccurence lhs, SequenceOccurence rhs) {
                return lhs.scheduledDate.compareTo(rhs.scheduledDate);
            }
        });
        return result.occurences;
    }

    @Override
    public List<BaseIdentifier> getNextSequenceToRunIds(Calendar maxDate) {
        List<BaseIdentifier> result = new ArrayList<BaseIdentifier>();
        // Up to 10000 instances are loaded. A null maxDate means no limit. The comparison is
        // strict, so an occurrence exactly at maxDate is left out.
        NextOccurenceResult occurenceResult = getNextSequenceOccurence(10000, 10000);
        for (SequenceOccurence occurence : occurenceResult.occurences) {
            if (maxDate == null || occurence.scheduledDate.before(maxDate)) {
                // This adds null when no sequence is mapped to the identifier.
                result.add(occurenceBySequence.get(occurence.identifier));
            }
        }
        return result;
    }

    @Override
    public List<com.welvera.android.domovea.builtin.bo.Profile> getProfiles() {
        List<com.welvera.android.domovea.builtin.bo.Profile> result = new ArrayList<com.welvera.android.domovea.builtin.bo.Profile>();
        // Returns an empty list when there is no session or profiles are disabled.
        if (session == null || !profileEnabled) {
        } else {
            ProfileServantProxy profileServant = session.getProfileServant();
            try {
                Profile[] profileArray = profileServant.getAllProfiles();
                for (Profile profileLib : profileArray) {
                    // Each profile costs one more request for its extensions.
                    com.welvera.android.domovea.builtin.bo.Profile profile = parseProfile(profileLib);
                    result.add(profile);
                }
            } catch (CommunicationException e) {
                Log.e(TAG, "Error loading profiles", e);
            } catch (GetProfileItemsException e) {
                Log.e(TAG, "Error loading profiles", e);
            } catch (SerializationException e) {
                Log.e(TAG, "Error loading profiles", e);
            }
        }
        return result;
    }

    @Override
    public com.welvera.android.domovea.builtin.bo.Profile getProfile(int id) {
        com.welvera.android.domovea.builtin.bo.Profile profile = null;
        if (session == null || !profileEnabled) {
        } else {
            session.getProfileServant();
            try {
                GetProfileItemsRequest request = new GetProfileItemsRequest(new GetProfileItem[]{
                        new GetProfileItem(new Criteria[]{new Criteria("Id", Integer.toString(id))}, true, ProfileItemType.Profile.getValue())
                });
                ProfileItem[] profileItems = session.getProfileServant().getProfileItems(request);
                // Only the first matching item is used.
                if (profileItems.length == 0) {
                    profile = null;
                } else {
                    // This assumes items requested with ProfileItemType.Profile come back as
                    // Profile.
                    Profile profileLib = (Profile) profileItems[0];
                    profile = parseProfile(profileLib);
                }
            } catch (CommunicationException e) {
                Log.e(TAG, "Error loading profiles", e);
            } catch (GetProfileItemsException e) {
                Log.e(TAG, "Error loading profiles", e);
            } catch (SerializationException e) {
                Log.e(TAG, "Error loading profiles", e);
            }
        }
        return profile;

    }

    private com.welvera.android.domovea.builtin.bo.Profile parseProfile(Profile profileLib) throws GetProfileItemsException, SerializationException, CommunicationException {
        com.welvera.android.domovea.builtin.bo.Profile profile = new com.welvera.android.domovea.builtin.bo.Profile();
        profile.id = profileLib.Id;
        // Only property names known to ProfilePropertyEnum are kept, keyed by the enum's ordinal.
        // Reordering that enum changes the keys.
        for (Map.Entry<String, String> entry : profileLib.Properties.entrySet()) {
            ProfilePropertyEnum propEnum = ProfilePropertyEnum.getByName(entry.getKey());
            if (propEnum != null) {
                profile.properties.put(propEnum.ordinal(), entry.getValue());
            }
        }

        // Extensions are applied after the base properties, so a key set in an extension overrides
        // the base value. COMMON and PC_CLIENT are applied in server order, the later one winning.
        // Other extension types are ignored.
        ProfileExtension[] extensions = session.getProfileServant().getProfileExtensionsByProfileId(profileLib.Id);
        for (ProfileExtension extension : extensions) {
            if (extension.Type == ProfileExtensionTypeEnum.COMMON.typeNumber) {
                parseProfileXmlExtension(profile, extension);
            } else if (extension.Type == ProfileExtensionTypeEnum.PC_CLIENT.typeNumber) {
                parseProfileXmlExtension(profile, extension);
            }
        }
        return profile;
    }

    private void parseProfileXmlExtension(com.welvera.android.domovea.builtin.bo.Profile profile, ProfileExtension extension) {
        String data = extension.Configuration;
        XmlPullParser parser = Xml.newPullParser();
        try {
            // The parser expects a root element whose children are all self-closing "add"
            // elements. The two nextTag calls reach the first child, and each later pair steps
            // past an add's end tag to the next start tag.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new ByteArrayInputStream(data.getBytes()), "UTF-8");
            parser.nextTag();
            parser.nextTag();
            // The loop stops at the first tag not named "add", such as the root's end tag. Any add
            // elements after another element are ignored. On a parse error, properties read so far
            // stay on the profile.
            while (parser.getName().equals("add")) {
                String key = parser.getAttributeValue(null, "key");
                ProfilePropertyEnum prop = ProfilePropertyEnum.getByName(key);
                if (prop != null) {
                    profile.properties.put(prop.ordinal(), parser.getAttributeValue(null, "value"));
                }
                parser.nextTag();
                parser.nextTag();
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Error parsing custom order", e);
        } catch (IOException e) {
            Log.e(TAG, "Error parsing custom order", e);
        }
    }

    @Override
    public List<Trigger> getSchedulationDefinition(DataObject dataObject) {
        List<Trigger> result = new ArrayList<Trigger>();
        int objectType;
        // House statuses map to schedulation type 1 and sequences to type 2. Any other item type
        // gets an empty list.
        if (ItemTypeEnum.HOUSE_STATUS.id == dataObject.objectType) {
            objectType = 1;
        } else if (ItemTypeEnum.SEQUENCE.id == dataObject.objectType) {
            objectType = 2;
        } else {
            Log.e(TAG, "Error loading schedulation : unsupported item type :" + dataObject.objectType);
            return result;
        }

        if (session == null) {
        } else {
            AutomationServantProxy automationServant = session.getAutomationServant();
            try {
                GetSchedulationDefinitionsRequest request = new GetSchedulationDefinitionsRequest(new GetSchedulationDefinition[]{
                        new GetSchedulationDefinition(objectType, new Criteria[]{new Criteria("Id", dataObject.objectId)})
                });
                SchedulationDefinition[] schedulationDefinitions = automationServant.getSchedulationDefinitions(request);
                for (SchedulationDefinition schedulationDefinition : schedulationDefinitions) {
                    Trigger trigger = new Trigger();
                    Map<String, String> properties = schedulationDefinition.Trigger.Properties;
                    trigger.schedulationId = schedulationDefinition.Id;
                    trigger.schedulationAction = schedulationDefinition.Action;
                    trigger.schedulationType = schedulationDefinition.Type;
                    trigger.triggerId = schedulationDefinition.Trigger.Id;
                    trigger.triggerExceptions = schedulationDefinition.Trigger.TriggerExceptions;
                    trigger.activated = properties.get("Activated");
                    trigger.beginDate = extractDate(properties.get("BeginDate"));
                    trigger.datePart = properties.get("DatePart");

                    String daysstring = properties.get("DaysString");
                    // DaysString is semicolon-separated integers, so "1;3;5" gives {1, 3, 5}. A
                    // null or blank value gives an empty array. A non-numeric part throws
                    // NumberFormatException, which is not caught here and reaches the caller.
                    if (daysstring != null && !daysstring.trim().isEmpty()) {

                        String[] split = daysstring.split(";");
                        trigger.daysEnabled = new int[split.length];
                        for (int i = 0; i < split.length; i++) {
                            trigger.daysEnabled[i] = Integer.parseInt(split[i]);
                        }
                    } else {
                        trigger.daysEnabled = new int[0];
                    }

                    trigger.endDate = extractDate(properties.get("EndDate"));
                    // Integer.parseInt throws on null. EphemerideMode, HourOffset, MinuteOffset,
                    // Recursivity and Step must therefore be present on every trigger.
                    trigger.ephemerideMode = TriggerEphemerideModeEnum.parse(Integer.parseInt(properties.get("EphemerideMode")));
                    trigger.hourOffset = Integer.parseInt(properties.get("HourOffset"));
                    trigger.interval = properties.get("Interval");
                    trigger.minuteOffset = Integer.parseInt(properties.get("MinuteOffset"));
                    trigger.numberOfExecutions = properties.get("NumberOfExecutions");
                    trigger.rankDay = properties.get("RankDay");
                    trigger.recursivity = TriggerRecursivityEnum.parse(Integer.parseInt(properties.get("Recursivity")));
                    trigger.step = Integer.parseInt(properties.get("Step"));
                    trigger.target = properties.get("Target");

                    result.add(trigger);
                }
            } catch (CommunicationException e) {
                Log.e(TAG, "Error loading schedulation", e);
            } catch (GetSchedulationDefinitionsException e) {
                Log.e(TAG, "Error loading schedulation", e);
            } catch (ISOParseException e) {
                Log.e(TAG, "Error loading schedulation", e);
            }
        }
        return result;
    }

    /**
     * Returns null for a missing date as well as for the far-future one.
     */
    private Calendar extractDate(String date) throws ISOParseException {
        // the far-future date stands for an unset date
        return date == null || date.contains("9999-12-31T23:59:59") ? null : ISO8601Util.parseDateISO8601(date);
    }

    /**
     * The last argument selects the action: 0 creates, 2 updates and 1 deletes.
     */
    @Override
    public void updateSchedulationDefinition(Trigger futureTrigger) {
        updateSchedulationDefinition(futureTrigger, 2);
    }

    @Override
    public void deleteSchedulationDefinition(Trigger trigger) {
        updateSchedulationDefinition(trigger, 1);
    }

    @Override
    public void createSchedulationDefinition(Trigger trigger) {
        updateSchedulationDefinition(trigger, 0);
    }

}
