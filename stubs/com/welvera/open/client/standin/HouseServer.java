// Stand-in for the home server: one in-memory house read from stubs/house/house.xml, changed only by what is done to it.
package com.welvera.open.client.standin;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.AResourceInfo;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationAction;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.CameraArchiveInfo;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ChangeCodeMethodResult;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.CheckCodeMethodResult;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Criteria;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceAction;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DevicePropertyV2;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ElectricalDeviceTariff;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ElectricalEnergyProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.EnergyGathering;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.EnergyHistoryData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.EphemerideInfoData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ExtendedNotificationData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ExtendedNotificationResponse;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Favorite;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetSchedulationDefinition;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HistoryItem;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HistoryItemOperation;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.HouseStatusProgramsWithData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Instance;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.MethodResult;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Profile;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProfileExtension;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProfileItem;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProfileItemOperation;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramCalendar;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramIdsByDay;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramIdsByState;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SchedulationDefinition;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SchedulationDefinitionOperation;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SecurityStatusData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ServerInfoData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ServerInfoDataV4;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SetAlarmGroupTargetDeviceAction;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Step;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.StepAction;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SubscriptionV2;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgram;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgramItem;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.TriggerDefinition;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.TriggerException;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Usage;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.WeekModel;
import com.welvera.open.client.enumerations.HouseStatus;
import com.welvera.open.client.enumerations.ObjectType;
import com.welvera.open.client.utils.ISO8601Parser;
import com.welvera.open.client.utils.ISOParseException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Deflater;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import standin.portal.CameraServer;

/**
 * The one server (getInstance) that the client library stand-in and the portal stand-in both use; every change is told
 * to its listeners, and through the sessions to the app.
 */
public final class HouseServer {

    /** What changed; the data of an event is the array (or value) the matching listener method takes. */
    public enum EventKind {
        CONFIGURATION_CHANGED, SERVER_CLOSING, DEVICE_PROPERTIES, SECURITY_STATUS, AUTOMATION_PROPERTIES, HOUSE_STATUS,
        SCHEDULED_INSTANCES, SCHEDULATION_DEFINITIONS, NOTIFICATION_RAISED, NOTIFICATION_DONE, RESOURCES_ADDED,
        RESOURCES_DELETED, PROFILE_ITEMS, HISTORY_ITEMS, PROGRAM_EXCEPTIONS_ADDED, PROGRAM_EXCEPTIONS_REMOVED
    }

    public static final class Event {
        public final EventKind kind;
        public final Object data;

        Event(EventKind kind, Object data) {
            this.kind = kind;
            this.data = data;
        }
    }

    public interface Listener {
        void onEvent(Event event);
    }

    /** Resource types of GetResourceInfoRequest. */
    public static final int RESOURCE_ARCHIVE = 0;
    public static final int RESOURCE_ICON = 1;
    public static final int RESOURCE_PRESET = 3;

    private static final String FAR_DATE = "9999-12-31T23:59:59";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static HouseServer instance;

    private final Object lock = new Object();
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final Timer timer = new Timer("house-server", true);
    private final File houseDir;
    private volatile boolean running = true;

    // server
    private final Map<String, String> serverAttributes = new HashMap<String, String>();
    private final Map<String, String> servantVersions = new LinkedHashMap<String, String>();
    private String timeZoneInformation;
    private Element configuration;
    // devices
    private final Map<String, DeviceState> devices = new LinkedHashMap<String, DeviceState>();
    private final Map<String, List<String>> groupDevices = new HashMap<String, List<String>>();
    private final Map<String, String> groupParents = new LinkedHashMap<String, String>();
    private final Map<String, Map<String, String>> groupProperties = new HashMap<String, Map<String, String>>();
    private final SecurityStatusData security = new SecurityStatusData();
    private String alarmCode;
    private int maxAttempts;
    // automation
    private final Map<Integer, AutomationProperties> sequences = new LinkedHashMap<Integer, AutomationProperties>();
    private final Map<Integer, Integer> sequenceDurations = new HashMap<Integer, Integer>();
    private final Map<Integer, String> sequenceRuns = new HashMap<Integer, String>();
    private final AutomationProperties houseStatus = new AutomationProperties();
    private final List<SchedulationDefinition> schedules = new ArrayList<SchedulationDefinition>();
    private final Map<String, Instance> changedInstances = new HashMap<String, Instance>();
    private int nextTriggerId = 1;
    private final Map<String, ExtendedNotificationData> notifications = new LinkedHashMap<String, ExtendedNotificationData>();
    private final Map<String, Integer> notificationResponses = new HashMap<String, Integer>();
    private int nextNotificationId = 1;
    // resources
    private final List<Resource> resources = new ArrayList<Resource>();
    private int nextResourceId = 1;
    // history
    private final List<HistoryItem> historyItems = new ArrayList<HistoryItem>();
    private final Map<Integer, String> referenceModes = new HashMap<Integer, String>();
    private final Map<Integer, MeasureTemplate> measureTemplates = new HashMap<Integer, MeasureTemplate>();
    private final Map<Integer, String> tariffHistories = new HashMap<Integer, String>();
    private final Map<Integer, String> subscriptionHistories = new HashMap<Integer, String>();
    private final List<Usage> usages = new ArrayList<Usage>();
    private final List<EnergyGathering> gatherings = new ArrayList<EnergyGathering>();
    // profiles
    private final List<Profile> profiles = new ArrayList<Profile>();
    private final List<ProfileExtension> extensions = new ArrayList<ProfileExtension>();
    private final Map<Integer, Favorite> favorites = new LinkedHashMap<Integer, Favorite>();
    // time programs
    private final List<TimeProgramItem> timeProgramItems = new ArrayList<TimeProgramItem>();
    private int nextExceptionId = 1;

    private static final class DeviceState {
        String urn;
        int type;
        final Map<String, String> properties = new LinkedHashMap<String, String>();
        final Map<String, String> metadata = new LinkedHashMap<String, String>();
        final Map<String, String> memory = new HashMap<String, String>();
        Element configElement;
        final List<ElectricalDeviceTariff> tariffs = new ArrayList<ElectricalDeviceTariff>();
        final List<EnergyHistoryData> energyHistories = new ArrayList<EnergyHistoryData>();
        boolean electrical;
    }

    private static final class Resource {
        AResourceInfo info;
        int type;
        String presetId;
        File file;
        byte[] data;
    }

    /** An hourly day profile, repeated over the last days, that makes a measure history's data. */
    private static final class MeasureTemplate {
        int devicePropertyId;
        int days;
        double[] hours;
    }

    private HouseServer(File houseFile) {
        houseDir = houseFile.getParentFile();
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            load(builder.parse(houseFile).getDocumentElement());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the house data " + houseFile, e);
        }
    }

    /** The one server, reading the house from the file named by "standin.house.file" (default stubs/house/house.xml). */
    public static synchronized HouseServer getInstance() {
        if (instance == null) {
            instance = new HouseServer(findHouseFile());
            NetworkPresence.ensureStarted();
        }
        return instance;
    }

    /** Drops the server and its changes; the next getInstance reads the house data again. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.running = false;
            instance.timer.cancel();
            instance.listeners.clear();
        }
        instance = null;
    }

    private static File findHouseFile() {
        String path = System.getProperty("standin.house.file");
        if (path != null) {
            return new File(path);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/house/house.xml");
            if (f.isFile()) {
                return f;
            }
            dir = dir.getParentFile();
        }
        return new File("stubs/house/house.xml");
    }

    // ------------------------------------------------------------------ listening, running, time

    /** The address where the server listens: system property "standin.server.host", default 127.0.0.1. */
    public String getHost() {
        return System.getProperty("standin.server.host", "127.0.0.1");
    }

    /** Whether a client connecting to this address reaches the server. */
    public boolean answers(String address) {
        if (!running || address == null) {
            return false;
        }
        String host = getHost();
        String a = address.trim();
        if (a.equalsIgnoreCase("localhost")) {
            a = "127.0.0.1";
        }
        return a.equals(host) || (host.equals("127.0.0.1") && a.equals("::1"));
    }

    public boolean isRunning() {
        return running;
    }

    /** Stops the server as when it shuts down: sessions are told it closes, then lose their connection at the next ping. */
    public void stop() {
        fire(EventKind.SERVER_CLOSING, null);
        running = false;
    }

    /** Starts the server again after stop(), with the house as it was. */
    public void start() {
        running = true;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void fire(EventKind kind, Object data) {
        Event event = new Event(kind, data);
        for (Listener l : listeners) {
            l.onEvent(event);
        }
    }

    /** The server's clock, as ISO 8601 local time. */
    public String getServerTime() {
        return iso(new Date());
    }

    private static String iso(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }

    // ------------------------------------------------------------------ server

    public Map<String, String> getServantVersions() {
        return Collections.unmodifiableMap(servantVersions);
    }

    public ServerInfoData getServerInfo() {
        ServerInfoDataV4 info = new ServerInfoDataV4();
        info.CurrencySymbol = serverAttributes.get("CurrencySymbol");
        info.Version = serverAttributes.get("Version");
        info.ServerUrn = serverAttributes.get("Urn");
        info.OSVersion = serverAttributes.get("OSVersion");
        info.PlatformIdentifier = intOf(serverAttributes.get("PlatformIdentifier"), 0);
        info.Latitude = Double.parseDouble(serverAttributes.get("Latitude"));
        info.Longitude = Double.parseDouble(serverAttributes.get("Longitude"));
        info.UtcOffset = intOf(serverAttributes.get("UtcOffset"), 0);
        info.TimeZoneInformation = timeZoneInformation;
        return info;
    }

    /** The bus controller status: 1 when the bus is connected. */
    public int getControllerStatus() {
        return intOf(serverAttributes.get("ControllerStatus"), 1);
    }

    /** Sets the bus controller status (1 connected, 0 not), as when the bus link comes and goes. */
    public void setControllerStatus(int status) {
        synchronized (lock) {
            serverAttributes.put("ControllerStatus", Integer.toString(status));
        }
    }

    /** Today's sun times at the house's latitude and longitude (NOAA sunrise equation). */
    public EphemerideInfoData getEphemerideInfo() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        double lat = Double.parseDouble(serverAttributes.get("Latitude"));
        double lon = Double.parseDouble(serverAttributes.get("Longitude"));
        int n = day.get(Calendar.DAY_OF_YEAR);
        double gamma = 2 * Math.PI / 365 * (n - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
                - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
        double decl = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma) - 0.006758 * Math.cos(2 * gamma)
                + 0.000907 * Math.sin(2 * gamma) - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
        double latR = Math.toRadians(lat);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(latR) * Math.cos(decl)) - Math.tan(latR) * Math.tan(decl);
        double ha = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHa))));
        double offsetMin = day.getTimeZone().getOffset(day.getTimeInMillis()) / 60000.0;
        double noon = 720 - 4 * lon - eqTime + offsetMin;
        EphemerideInfoData data = new EphemerideInfoData();
        data.Date = iso(day.getTime());
        data.MidnightTime = iso(minutes(day, noon + 720 >= 1440 ? noon - 720 : noon + 720));
        data.NoonTime = iso(minutes(day, noon));
        data.SunriseTime = iso(minutes(day, noon - 4 * ha));
        data.SunsetTime = iso(minutes(day, noon + 4 * ha));
        return data;
    }

    private static Date minutes(Calendar day, double minutes) {
        return new Date(day.getTimeInMillis() + Math.round(minutes * 60000));
    }

    // ------------------------------------------------------------------ configuration

    /** The house configuration, as its own document (a copy: what a client does to it stays with the client). */
    public Element getHouseConfiguration() {
        synchronized (lock) {
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                doc.appendChild(doc.importNode(configuration, true));
                return doc.getDocumentElement();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public String getConfigurationVersion() {
        synchronized (lock) {
            return configuration.getAttribute("ConfigurationVersion");
        }
    }

    /**
     * Renames an item of the configuration (a group, device, camera, sequence or house status, found by its Id or Urn),
     * as the configurator does; the configuration version changes and clients are told.
     */
    public boolean renameItem(String id, String name) {
        synchronized (lock) {
            Element found = null;
            NodeList all = configuration.getElementsByTagName("*");
            for (int i = 0; i < all.getLength() && found == null; i++) {
                Element e = (Element) all.item(i);
                if (e.hasAttribute("Name") && (id.equals(e.getAttribute("Id")) || id.equals(e.getAttribute("Urn")))) {
                    found = e;
                }
            }
            if (found == null) {
                return false;
            }
            found.setAttribute("Name", name);
            configuration.setAttribute("ConfigurationVersion",
                    Integer.toString(intOf(configuration.getAttribute("ConfigurationVersion"), 0) + 1));
        }
        fire(EventKind.CONFIGURATION_CHANGED, null);
        return true;
    }

    // ------------------------------------------------------------------ devices

    /** The device's properties (and metadata when asked), or null for an unknown urn. */
    public DeviceProperties getDeviceProperties(String urn, boolean withMetadata) {
        synchronized (lock) {
            DeviceState d = devices.get(urn);
            if (d == null && groupProperties.containsKey(urn)) {
                return groupSnapshot(urn);
            }
            return d == null ? null : snapshot(d, withMetadata);
        }
    }

    /** Device type of a group, as the server reports it. */
    private static final int GROUP_TYPE = 36;
    private static final List<Integer> LIGHT_TYPES = Arrays.asList(0, 2, 18, 48);
    private static final List<Integer> SHUTTER_TYPES = Arrays.asList(3, 9, 15, 16, 41, 42, 43);
    private static final List<Integer> THERMOSTAT_TYPES = Arrays.asList(11, 19, 39, 49, 55);
    private static final List<Integer> ELECTRIC_METER_TYPES = Arrays.asList(25, 32, 33, 38, 51);

    private DeviceProperties groupSnapshot(String groupId) {
        DeviceProperties p = new DeviceProperties();
        p.DeviceId = groupId;
        p.DeviceType = GROUP_TYPE;
        p.Properties = new HashMap<String, String>(groupProperties.get(groupId));
        return p;
    }

    /** The devices of a group and of its subgroups, in house order, each once. */
    private List<DeviceState> groupMembers(String groupId) {
        List<String> groups = new ArrayList<String>();
        groups.add(groupId);
        for (int i = 0; i < groups.size(); i++) {
            for (Map.Entry<String, String> e : groupParents.entrySet()) {
                if (e.getValue().equals(groups.get(i)) && !groups.contains(e.getKey())) {
                    groups.add(e.getKey());
                }
            }
        }
        List<DeviceState> result = new ArrayList<DeviceState>();
        for (String g : groups) {
            for (String urn : groupDevices.get(g)) {
                DeviceState d = devices.get(urn);
                if (d != null && !result.contains(d)) {
                    result.add(d);
                }
            }
        }
        return result;
    }

    /**
     * A group's state: its lights (on when one is), its shutters (opened or closed when all are, else intermediate)
     * and what its meters counted since midnight (electricity in Wh, priced per kWh), with the cost at the current tariffs.
     */
    private Map<String, String> aggregate(String groupId) {
        Map<String, String> p = new HashMap<String, String>();
        boolean hasLight = false;
        boolean lightOn = false;
        int shutters = 0;
        int opened = 0;
        int closed = 0;
        double electricity = 0;
        double water = 0;
        double gas = 0;
        for (DeviceState d : groupMembers(groupId)) {
            if ("True".equals(d.metadata.get("GroupAggregationExclusion"))) {
                continue;
            }
            if (LIGHT_TYPES.contains(d.type)) {
                hasLight = true;
                lightOn |= "1".equals(d.properties.get("PowerState"));
            } else if (SHUTTER_TYPES.contains(d.type)) {
                shutters++;
                opened += "1".equals(d.properties.get("CurrentState")) ? 1 : 0;
                closed += "2".equals(d.properties.get("CurrentState")) ? 1 : 0;
            } else if (ELECTRIC_METER_TYPES.contains(d.type)) {
                electricity += doubleOf(d.properties.get("ElectricalEnergy"), 0);
            } else if (d.type == 52) {
                water += doubleOf(d.properties.get("VolumeCount"), 0);
            } else if (d.type == 53) {
                gas += doubleOf(d.properties.get("VolumeCount"), 0);
            }
        }
        if (hasLight) {
            p.put("PowerState", lightOn ? "1" : "0");
        }
        if (shutters > 0) {
            p.put("CurrentState", opened == shutters ? "1" : (closed == shutters ? "2" : "0"));
        }
        p.put("ElectricalConsumptionSinceMidnight", Double.toString(electricity));
        p.put("ElectricalCostSinceMidnight", Double.toString(round(electricity / 1000 * currentCost(1))));
        p.put("WaterConsumptionSinceMidnight", Double.toString(water));
        p.put("WaterCostSinceMidnight", Double.toString(round(water * currentCost(8))));
        p.put("GasConsumptionSinceMidnight", Double.toString(gas));
        p.put("GasCostSinceMidnight", Double.toString(round(gas * currentCost(9))));
        return p;
    }

    /** The price of the current tariff of the default subscription of a measure type, 0 if none. */
    private double currentCost(int subscriptionType) {
        for (HistoryItem item : historyItems) {
            if (item instanceof Subscription && ((Subscription) item).SubscriptionType == subscriptionType) {
                Tariff t = historyItem(tariffInForce((Subscription) item), Tariff.class);
                return t == null ? 0 : t.Cost;
            }
        }
        return 0;
    }

    /** The tariff that the subscription's changes put in force now; its own current tariff when none has started yet. */
    private int tariffInForce(Subscription s) {
        return Integer.parseInt(inForce(subscriptionHistories.get(s.Id), Integer.toString(s.CurrentTariffId)));
    }

    /**
     * The value that a history of changes (&lt;D d="dd/MM/yyyy"&gt;seconds|value;...&lt;/D&gt;, in date order) puts
     * in force now; otherwise when none has started yet.
     */
    private static String inForce(String history, String otherwise) {
        String value = otherwise;
        if (history == null) {
            return value;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        long now = System.currentTimeMillis();
        java.util.regex.Matcher day = java.util.regex.Pattern.compile("<D d=\"([^\"]+)\">([^<]*)</D>").matcher(history);
        while (day.find()) {
            long midnight;
            try {
                midnight = format.parse(day.group(1)).getTime();
            } catch (java.text.ParseException e) {
                continue;
            }
            for (String change : day.group(2).split(";")) {
                String[] parts = change.split("\\|");
                if (parts.length == 2 && midnight + Long.parseLong(parts[0].trim()) * 1000 <= now) {
                    value = parts[1].trim();
                }
            }
        }
        return value;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Recomputes the groups' states; the changed ones go into the list. */
    private void updateGroups(List<DeviceProperties> changed) {
        for (String groupId : groupDevices.keySet()) {
            Map<String, String> now = aggregate(groupId);
            if (!now.equals(groupProperties.get(groupId))) {
                groupProperties.put(groupId, now);
                changed.add(groupSnapshot(groupId));
            }
        }
    }

    /** The urns of all devices and cameras, in the order of the house data. */
    public List<String> getDeviceUrns() {
        synchronized (lock) {
            return new ArrayList<String>(devices.keySet());
        }
    }

    /** The device type (DeviceType value) of a device, or -1. */
    public int getDeviceType(String urn) {
        synchronized (lock) {
            DeviceState d = devices.get(urn);
            return d == null ? -1 : d.type;
        }
    }

    private DeviceProperties snapshot(DeviceState d, boolean withMetadata) {
        return snapshot(d, withMetadata ? d.metadata : new HashMap<String, String>());
    }

    /** The device's properties as the server sends them, with the given metadata. */
    private DeviceProperties snapshot(DeviceState d, Map<String, String> metadata) {
        DeviceProperties p;
        if (d.electrical) {
            ElectricalEnergyProperties e = new ElectricalEnergyProperties();
            e.TariffEnergyList = d.tariffs.toArray(new ElectricalDeviceTariff[d.tariffs.size()]);
            e.EnergyHistories = d.energyHistories.toArray(new EnergyHistoryData[d.energyHistories.size()]);
            p = e;
        } else {
            p = new DeviceProperties();
        }
        p.DeviceId = d.urn;
        p.DeviceType = d.type;
        p.Properties = new HashMap<String, String>(d.properties);
        p.Metadata = new HashMap<String, String>(metadata);
        return p;
    }

    /**
     * Runs a device action as the device would: the device's properties change and the change is told to the
     * listeners. A group id runs the action on each device of the group that knows it. Throws IllegalArgumentException
     * for an unknown device or an action the device does not know.
     */
    public MethodResult sendDeviceAction(DeviceAction action) {
        List<DeviceProperties> changed = new ArrayList<DeviceProperties>();
        MethodResult result;
        boolean securityChanged = false;
        synchronized (lock) {
            List<DeviceState> targets = new ArrayList<DeviceState>();
            DeviceState direct = devices.get(action.DeviceId);
            if (direct != null) {
                targets.add(direct);
            } else if (groupDevices.containsKey(action.DeviceId)) {
                // a group command goes to the group's devices of the kind it is meant for
                List<Integer> kind = "SetTarget".equals(action.Action) ? LIGHT_TYPES
                        : ("Open".equals(action.Action) || "Close".equals(action.Action) || "Stop".equals(action.Action))
                        ? SHUTTER_TYPES : ("SetTargetMode".equals(action.Action) ? THERMOSTAT_TYPES : null);
                for (DeviceState d : groupMembers(action.DeviceId)) {
                    if ((kind == null || kind.contains(d.type)) && !"True".equals(d.metadata.get("GroupAggregationExclusion"))) {
                        targets.add(d);
                    }
                }
            } else {
                throw new IllegalArgumentException("Unknown device " + action.DeviceId);
            }
            Map<Integer, String> params = action.Parameters == null ? new HashMap<Integer, String>() : action.Parameters;
            if ("CheckCode".equals(action.Action) || "ChangeCode".equals(action.Action)
                    || "SetAlarmTarget".equals(action.Action) || action instanceof SetAlarmGroupTargetDeviceAction) {
                int attemptsBefore = security.NumberOfAttempts;
                boolean blockedBefore = security.IsBlocked;
                result = codeAction(direct, action, params, changed);
                securityChanged = attemptsBefore != security.NumberOfAttempts || blockedBefore != security.IsBlocked;
            } else {
                int done = 0;
                for (DeviceState d : targets) {
                    Map<String, String> before = new HashMap<String, String>(d.properties);
                    Map<String, String> metadataBefore = new HashMap<String, String>(d.metadata);
                    if (DeviceBehaviour.apply(d.type, d.properties, d.metadata, d.memory, action.Action, params)) {
                        done++;
                        Map<String, String> newMetadata = new HashMap<String, String>();
                        for (Map.Entry<String, String> m : d.metadata.entrySet()) {
                            if (!m.getValue().equals(metadataBefore.get(m.getKey()))) {
                                newMetadata.put(m.getKey(), m.getValue());
                                storeMetadata(d, m.getKey(), m.getValue());
                            }
                        }
                        if (!before.equals(d.properties) || !newMetadata.isEmpty()) {
                            changed.add(snapshot(d, newMetadata));
                        }
                        if ("TakeCameraSnapshot".equals(action.Action)) {
                            addSnapshot(d, "");
                        }
                    }
                }
                if (done == 0 && direct != null) {
                    throw new IllegalArgumentException("Action " + action.Action + " unknown to " + action.DeviceId);
                }
                result = new MethodResult();
            }
            updateGroups(changed);
        }
        if (securityChanged) {
            fire(EventKind.SECURITY_STATUS, getSecurityStatus());
        }
        if (!changed.isEmpty()) {
            fire(EventKind.DEVICE_PROPERTIES, changed.toArray(new DeviceProperties[changed.size()]));
        }
        return result;
    }

    private MethodResult codeAction(DeviceState device, DeviceAction action, Map<Integer, String> params,
                                    List<DeviceProperties> changed) {
        if (security.IsBlocked) {
            CheckCodeMethodResult blocked = new CheckCodeMethodResult();
            blocked.IsValid = false;
            return blocked;
        }
        String code = action instanceof SetAlarmGroupTargetDeviceAction ? ((SetAlarmGroupTargetDeviceAction) action).Code
                : params.get(0);
        // an alarm target is checked against the code only when the device asks the panel for one
        boolean codeNeeded = !"SetAlarmTarget".equals(action.Action) || device == null
                || "LocalAndRemote".equals(device.metadata.get("CodeClientSource"));
        boolean valid = !codeNeeded || alarmCode.equals(code);
        if (codeNeeded && valid) {
            security.NumberOfAttempts = maxAttempts;
        } else if (codeNeeded) {
            security.NumberOfAttempts = Math.max(0, security.NumberOfAttempts - 1);
            security.IsBlocked = security.NumberOfAttempts == 0;
        }
        if ("ChangeCode".equals(action.Action)) {
            ChangeCodeMethodResult r = new ChangeCodeMethodResult();
            String newCode = params.get(1);
            if (!valid) {
                r.ChangeCodeResult = 1;
            } else if (newCode == null || !newCode.matches("\\d{4,8}")) {
                r.ChangeCodeResult = 2;
            } else {
                alarmCode = newCode;
                r.ChangeCodeResult = 0;
            }
            return r;
        }
        CheckCodeMethodResult r = new CheckCodeMethodResult();
        r.IsValid = valid;
        if (valid && "SetAlarmTarget".equals(action.Action) && device != null) {
            // arms or disarms the whole alarm once the code (parameter 0) is checked; parameter 1 is the target
            Map<Integer, String> target = new HashMap<Integer, String>();
            target.put(0, params.get(1));
            DeviceBehaviour.apply(device.type, device.properties, device.metadata, device.memory, "SetTarget", target);
            changed.add(snapshot(device, false));
        }
        if (valid && action instanceof SetAlarmGroupTargetDeviceAction && device != null) {
            Map<Integer, Boolean> targets = ((SetAlarmGroupTargetDeviceAction) action).Targets;
            if (targets != null) {
                for (Map.Entry<Integer, Boolean> t : targets.entrySet()) {
                    device.properties.put("StateG" + t.getKey(), t.getValue() ? "1" : "0");
                }
            }
            DeviceBehaviour.updateGlobalAlarmState(device.properties);
            changed.add(snapshot(device, false));
        }
        return r;
    }

    /** Keeps a metadata change in the configuration too (the configuration's hash leaves metadata out). */
    private void storeMetadata(DeviceState d, String name, String value) {
        if (d.configElement == null) {
            return;
        }
        Element list = child(d.configElement, "MetadataProperties");
        if (list == null) {
            list = d.configElement.getOwnerDocument().createElement("MetadataProperties");
            d.configElement.appendChild(list);
        }
        for (Element m : children(list, "MetaDataProperty")) {
            if (name.equals(m.getAttribute("Name"))) {
                m.setAttribute("MetaDataProperty", value);
                return;
            }
        }
        Element m = d.configElement.getOwnerDocument().createElement("MetaDataProperty");
        m.setAttribute("Name", name);
        m.setAttribute("MetaDataProperty", value);
        list.appendChild(m);
    }

    public SecurityStatusData getSecurityStatus() {
        synchronized (lock) {
            SecurityStatusData copy = new SecurityStatusData();
            copy.IsBlocked = security.IsBlocked;
            copy.NumberOfAttempts = security.NumberOfAttempts;
            return copy;
        }
    }

    /** Unblocks the alarm code entry (as the installer does) and gives back all the attempts. */
    public void resetSecurity() {
        synchronized (lock) {
            security.IsBlocked = false;
            security.NumberOfAttempts = maxAttempts;
        }
        fire(EventKind.SECURITY_STATUS, getSecurityStatus());
    }

    /**
     * Sets a property as a sensor or the bus reports it (a temperature, a door opening...), and tells the listeners.
     */
    public boolean setDeviceProperty(String urn, String name, String value) {
        List<DeviceProperties> changed = new ArrayList<DeviceProperties>();
        synchronized (lock) {
            DeviceState d = devices.get(urn);
            if (d == null) {
                return false;
            }
            d.properties.put(name, value);
            changed.add(snapshot(d, false));
            updateGroups(changed);
        }
        fire(EventKind.DEVICE_PROPERTIES, changed.toArray(new DeviceProperties[changed.size()]));
        return true;
    }

    // ------------------------------------------------------------------ automation

    /** Sequences with the given ids (all when ids is null) and the house status item when houseStatus is set. */
    public AutomationProperties[] getAutomationsProperties(int[] ids, boolean withHouseStatus) {
        synchronized (lock) {
            List<AutomationProperties> result = new ArrayList<AutomationProperties>();
            if (ids == null) {
                for (AutomationProperties p : sequences.values()) {
                    result.add(copy(p));
                }
            } else {
                for (int id : ids) {
                    if (sequences.containsKey(id)) {
                        result.add(copy(sequences.get(id)));
                    }
                }
            }
            if (withHouseStatus) {
                result.add(copy(houseStatus));
            }
            return result.toArray(new AutomationProperties[result.size()]);
        }
    }

    private static AutomationProperties copy(AutomationProperties p) {
        AutomationProperties c = new AutomationProperties();
        c.Id = p.Id;
        c.Type = p.Type;
        c.Properties = new HashMap<String, String>(p.Properties);
        return c;
    }

    /**
     * Sequence actions: ExecuteSequenceAction (0 play, 1 pause, 2 stop, 4 skip next), SetSequenceMode (0 auto, 1
     * manual); house status: SetHouseStatus.
     */
    public void sendAutomationAction(AutomationAction action) {
        String p0 = action.Parameters == null ? null : action.Parameters.get(0);
        List<AutomationProperties> changed = new ArrayList<AutomationProperties>();
        HouseStatus newHouseStatus = null;
        List<Instance> changedList = new ArrayList<Instance>();
        synchronized (lock) {
            if ("SetHouseStatus".equals(action.Action)) {
                HouseStatus status = p0 == null ? null : HouseStatus.findHouseStatus(intOf(p0, -1));
                if (status == null) {
                    throw new IllegalArgumentException("Unknown house status " + p0);
                }
                houseStatus.Properties.put("HouseStatus", p0);
                changed.add(copy(houseStatus));
                newHouseStatus = status;
            } else {
                final AutomationProperties seq = sequences.get(action.Id);
                if (seq == null) {
                    throw new IllegalArgumentException("Unknown sequence " + action.Id);
                }
                if ("ExecuteSequenceAction".equals(action.Action)) {
                    if ("0".equals(p0)) {
                        seq.Properties.put("SequenceStatus", "0");
                        final String runId = Long.toString(System.nanoTime());
                        sequenceRuns.put(seq.Id, runId);
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                finishSequence(seq.Id, runId);
                            }
                        }, sequenceDurations.containsKey(seq.Id) ? sequenceDurations.get(seq.Id) * 1000L : 5000L);
                    } else if ("1".equals(p0)) {
                        seq.Properties.put("SequenceStatus", "2");
                    } else if ("2".equals(p0)) {
                        seq.Properties.put("SequenceStatus", "1");
                        sequenceRuns.remove(seq.Id);
                    } else if ("4".equals(p0)) {
                        Instance[] next = getSequenceInstances(seq.Id, 1);
                        if (next.length > 0) {
                            Instance skipped = next[0];
                            skipped.State = 2;
                            changedInstances.put(skipped.PatternId + "|" + skipped.OriginalDate, skipped);
                            changedList.add(skipped);
                        }
                    } else {
                        throw new IllegalArgumentException("Unknown sequence action " + p0);
                    }
                } else if ("SetSequenceMode".equals(action.Action)) {
                    if (!"0".equals(p0) && !"1".equals(p0)) {
                        throw new IllegalArgumentException("Unknown sequence mode " + p0);
                    }
                    seq.Properties.put("SequenceMode", p0);
                } else {
                    throw new IllegalArgumentException("Unknown action " + action.Action);
                }
                changed.add(copy(seq));
            }
        }
        if (newHouseStatus != null) {
            fire(EventKind.HOUSE_STATUS, newHouseStatus);
        }
        if (!changedList.isEmpty()) {
            fire(EventKind.SCHEDULED_INSTANCES, changedList.toArray(new Instance[changedList.size()]));
        }
        fire(EventKind.AUTOMATION_PROPERTIES, changed.toArray(new AutomationProperties[changed.size()]));
    }

    private void finishSequence(int id, String runId) {
        AutomationProperties changed = null;
        synchronized (lock) {
            AutomationProperties seq = sequences.get(id);
            if (seq != null && runId.equals(sequenceRuns.get(id)) && "0".equals(seq.Properties.get("SequenceStatus"))) {
                seq.Properties.put("SequenceStatus", "1");
                sequenceRuns.remove(id);
                changed = copy(seq);
            }
        }
        if (changed != null && running) {
            fire(EventKind.AUTOMATION_PROPERTIES, new AutomationProperties[] { changed });
        }
    }

    /**
     * The next occurrences (at most count) of a sequence (or of all when sequenceId is null), computed from the
     * triggers of the sequences in auto mode, with the states set through setScheduledInstanceState.
     */
    public Instance[] getSequenceInstances(Integer sequenceId, int count) {
        synchronized (lock) {
            List<Instance> result = new ArrayList<Instance>();
            Date now = new Date();
            for (SchedulationDefinition def : schedules) {
                if (def.Type != 2 || (sequenceId != null && def.Id != sequenceId)) {
                    continue;
                }
                AutomationProperties seq = sequences.get(def.Id);
                if (seq == null || !"0".equals(seq.Properties.get("SequenceMode"))) {
                    continue;
                }
                for (Date date : occurrences(def.Trigger, now, count)) {
                    Instance inst = new Instance();
                    inst.PatternId = def.Trigger.Id;
                    inst.OriginalDate = iso(date);
                    inst.ScheduledDate = FAR_DATE;
                    inst.State = 0;
                    Instance changed = changedInstances.get(inst.PatternId + "|" + inst.OriginalDate);
                    if (changed != null) {
                        inst.ScheduledDate = changed.ScheduledDate;
                        inst.State = changed.State;
                    }
                    result.add(inst);
                }
            }
            Collections.sort(result, new java.util.Comparator<Instance>() {
                @Override
                public int compare(Instance a, Instance b) {
                    return a.OriginalDate.compareTo(b.OriginalDate);
                }
            });
            return result.subList(0, Math.min(count, result.size())).toArray(new Instance[Math.min(count, result.size())]);
        }
    }

    /**
     * Dates of a trigger after now: Recursivity 0 once, 1 weekly and 4 (the app's custom recurrence) on the days of
     * DaysString (0 = Sunday) of every Step-th week from the first, 2 monthly, 3 yearly, 5 every Step days.
     */
    private static List<Date> occurrences(TriggerDefinition trigger, Date now, int count) {
        List<Date> result = new ArrayList<Date>();
        Map<String, String> p = trigger.Properties;
        if ("False".equalsIgnoreCase(p.get("Activated")) || "0".equals(p.get("Activated"))) {
            return result;
        }
        Date begin;
        Date end = null;
        try {
            begin = ISO8601Parser.parseDateTime(p.get("BeginDate"));
            if (p.get("EndDate") != null && !p.get("EndDate").contains(FAR_DATE)) {
                end = ISO8601Parser.parseDateTime(p.get("EndDate"));
            }
        } catch (ISOParseException e) {
            return result;
        }
        int recursivity = intOf(p.get("Recursivity"), 0);
        int step = Math.max(1, intOf(p.get("Step"), 1));
        List<Integer> days = new ArrayList<Integer>();
        if (p.get("DaysString") != null) {
            for (String s : p.get("DaysString").split(";")) {
                if (s.trim().length() > 0) {
                    days.add(intOf(s.trim(), -1));
                }
            }
        }
        Calendar c = Calendar.getInstance();
        c.setTime(begin);
        for (int guard = 0; guard < 4000 && result.size() < count; guard++) {
            Date d = c.getTime();
            if (end != null && d.after(end)) {
                break;
            }
            boolean weekly = recursivity == 1 || recursivity == 4;
            long week = Math.round((c.getTimeInMillis() - begin.getTime()) / (24 * 3600 * 1000.0)) / 7;
            boolean take = !weekly || (days.contains(c.get(Calendar.DAY_OF_WEEK) - 1) && week % step == 0);
            if (take && d.after(now)) {
                result.add(d);
            }
            if (recursivity == 0) {
                break;
            } else if (weekly) {
                c.add(Calendar.DAY_OF_MONTH, 1);
            } else if (recursivity == 2) {
                c.add(Calendar.MONTH, 1);
            } else if (recursivity == 3) {
                c.add(Calendar.YEAR, 1);
            } else {
                c.add(Calendar.DAY_OF_MONTH, step);
            }
        }
        return result;
    }

    /** Changes the state and scheduled date of one occurrence (skip, shift, restore). */
    public void setScheduledInstanceState(Instance instance) {
        Instance stored = new Instance();
        stored.PatternId = instance.PatternId;
        stored.OriginalDate = normalise(instance.OriginalDate);
        stored.ScheduledDate = instance.ScheduledDate == null ? FAR_DATE : normalise(instance.ScheduledDate);
        stored.State = instance.State;
        synchronized (lock) {
            boolean known = false;
            for (SchedulationDefinition def : schedules) {
                known |= def.Trigger != null && stored.PatternId != null && stored.PatternId.equals(def.Trigger.Id);
            }
            if (!known) {
                throw new IllegalArgumentException("Unknown occurrence pattern " + instance.PatternId);
            }
            changedInstances.put(stored.PatternId + "|" + stored.OriginalDate, stored);
        }
        fire(EventKind.SCHEDULED_INSTANCES, new Instance[] { stored });
    }

    private static String normalise(String isoDate) {
        if (isoDate == null || isoDate.contains(FAR_DATE)) {
            return FAR_DATE;
        }
        try {
            return iso(ISO8601Parser.parseDateTime(isoDate));
        } catch (ISOParseException e) {
            throw new IllegalArgumentException("Bad date " + isoDate);
        }
    }

    /** Schedules of the requested objects (all sequence schedules when requests is null). */
    public SchedulationDefinition[] getSchedulationDefinitions(GetSchedulationDefinition[] requests) {
        synchronized (lock) {
            List<SchedulationDefinition> result = new ArrayList<SchedulationDefinition>();
            for (SchedulationDefinition def : schedules) {
                boolean take = false;
                if (requests == null) {
                    take = def.Type == 2;
                } else {
                    for (GetSchedulationDefinition r : requests) {
                        if (r.ObjectType == def.Type && matches(r.Criterias, "Id", Integer.toString(def.Id))) {
                            take = true;
                        }
                    }
                }
                if (take) {
                    result.add(copy(def));
                }
            }
            return result.toArray(new SchedulationDefinition[result.size()]);
        }
    }

    private static SchedulationDefinition copy(SchedulationDefinition def) {
        TriggerDefinition t = new TriggerDefinition(def.Trigger.Id, def.Trigger.Properties,
                def.Trigger.TriggerExceptions == null ? new TriggerException[0] : def.Trigger.TriggerExceptions.clone());
        return new SchedulationDefinition(def.Id, def.Action, def.Type, t);
    }

    /** Creates (0), deletes (1) or updates (2) a schedule; a created one gets a new trigger id. */
    public void updateSchedulationDefinition(SchedulationDefinitionOperation operation) {
        SchedulationDefinition def = copy(operation.Definition);
        synchronized (lock) {
            if (operation.Operation == 0) {
                if (def.Type == 2 && !sequences.containsKey(def.Id)) {
                    throw new IllegalArgumentException("Unknown sequence " + def.Id);
                }
                def.Trigger.Id = "T" + nextTriggerId++;
                schedules.add(def);
            } else {
                int index = -1;
                for (int i = 0; i < schedules.size(); i++) {
                    if (schedules.get(i).Trigger.Id.equals(def.Trigger.Id)) {
                        index = i;
                    }
                }
                if (index < 0) {
                    throw new IllegalArgumentException("Unknown trigger " + def.Trigger.Id);
                }
                if (operation.Operation == 1) {
                    schedules.remove(index);
                } else {
                    schedules.set(index, def);
                }
            }
        }
        fire(EventKind.SCHEDULATION_DEFINITIONS, new SchedulationDefinitionOperation[] {
                new SchedulationDefinitionOperation(copy(def), operation.Operation) });
    }

    // ------------------------------------------------------------------ notifications

    public ExtendedNotificationData[] getNotifications() {
        synchronized (lock) {
            return notifications.values().toArray(new ExtendedNotificationData[notifications.size()]);
        }
    }

    /**
     * Raises a notification as a sequence or the doorphone does, and tells the listeners. type: 0 basic, 1 doorphone,
     * 2 extended, 3 security, 4 SIP doorphone; severity 1 to 4; buttons: 0 OK, 1 Cancel, 2 Yes, 3 No; validSeconds 0
     * for no expiry. Returns the notification id.
     */
    public String raiseNotification(int type, int severity, String title, String message, String cameraUrn,
                                    int[] buttons, int validSeconds) {
        ExtendedNotificationData n = new ExtendedNotificationData();
        synchronized (lock) {
            n.NotificationId = "N" + nextNotificationId++;
            n.NotificationType = type;
            n.NotificationSeverity = severity;
            n.Title = title;
            n.Message = message;
            n.CameraID = cameraUrn == null ? "" : cameraUrn;
            n.Date = iso(new Date());
            n.NotificationButtons = buttons == null ? new int[0] : buttons.clone();
            // The validity goes as a count of 100 ns ticks, "0" for none.
            n.Destination = validSeconds > 0 ? Long.toString(validSeconds * 10000000L) : "0";
            notifications.put(n.NotificationId, n);
            // a doorphone's call comes with a snapshot of its camera, archived under the notification
            DeviceState camera = cameraUrn == null ? null : devices.get(cameraUrn);
            if (camera != null && (type == 1 || type == 4)) {
                addSnapshot(camera, n.NotificationId);
            }
        }
        fire(EventKind.NOTIFICATION_RAISED, new ExtendedNotificationData[] { n });
        return n.NotificationId;
    }

    /** Takes the responses: each answered notification is done and leaves the list. */
    public void respondToNotifications(ExtendedNotificationResponse[] responses) {
        List<String> done = new ArrayList<String>();
        synchronized (lock) {
            for (ExtendedNotificationResponse r : responses) {
                if (notifications.remove(r.NotificationId) == null) {
                    throw new IllegalArgumentException("Unknown notification " + r.NotificationId);
                }
                notificationResponses.put(r.NotificationId, r.ResponseButton);
                done.add(r.NotificationId);
            }
        }
        fire(EventKind.NOTIFICATION_DONE, done.toArray(new String[done.size()]));
    }

    /** The button a client answered a notification with, or null while unanswered. */
    public Integer getNotificationResponse(String notificationId) {
        synchronized (lock) {
            return notificationResponses.get(notificationId);
        }
    }

    // ------------------------------------------------------------------ resources

    /** Resources of a type (0 archive, 1 icon, 3 preset) matching all criteria (ResourceGuid, ArchiveId, CameraUrn, PresetId, Id). */
    public List<AResourceInfo> listResources(int type, Criteria[] criterias) {
        synchronized (lock) {
            List<AResourceInfo> result = new ArrayList<AResourceInfo>();
            for (Resource r : resources) {
                if (r.type != type) {
                    continue;
                }
                boolean ok = true;
                if (criterias != null) {
                    for (Criteria c : criterias) {
                        String value;
                        if ("ResourceGuid".equals(c.Key) || "ArchiveId".equals(c.Key) || "Id".equals(c.Key)) {
                            value = r.info.Id;
                        } else if ("CameraUrn".equals(c.Key)) {
                            value = r.info instanceof CameraArchiveInfo ? ((CameraArchiveInfo) r.info).CameraURN : null;
                        } else if ("PresetId".equals(c.Key)) {
                            value = r.presetId;
                        } else {
                            value = null;
                        }
                        ok &= value != null && value.equals(c.Value);
                    }
                }
                if (ok) {
                    result.add(r.info);
                }
            }
            return result;
        }
    }

    /** The content of a resource, or null. */
    public byte[] readResource(String id) {
        Resource r;
        synchronized (lock) {
            r = find(id);
        }
        if (r == null) {
            return null;
        }
        if (r.data != null) {
            return r.data.clone();
        }
        try {
            return Files.readAllBytes(r.file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes a resource (in memory; the file stays); false if unknown. */
    public boolean deleteResource(String id) {
        Resource r;
        synchronized (lock) {
            r = find(id);
            if (r == null) {
                return false;
            }
            resources.remove(r);
        }
        fire(EventKind.RESOURCES_DELETED, new AResourceInfo[] { r.info });
        return true;
    }

    private Resource find(String id) {
        for (Resource r : resources) {
            if (r.info.Id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** A camera snapshot: a new archive of the camera's still image file, for a notification or none (""). */
    private void addSnapshot(DeviceState camera, String notificationId) {
        String file = camera.memory.get("SnapshotFile");
        if (file == null) {
            return;
        }
        Resource r = new Resource();
        CameraArchiveInfo info = new CameraArchiveInfo();
        info.Id = "A" + nextResourceId++;
        info.CameraURN = camera.urn;
        info.NotificationId = notificationId;
        info.CreationDate = iso(new Date());
        info.ResourceName = "Snapshot " + info.CreationDate.replace('T', ' ');
        r.file = new File(houseDir, file);
        info.ResourceSize = r.file.length();
        info.ResourceUrl = "resource://" + info.Id;
        r.info = info;
        r.type = RESOURCE_ARCHIVE;
        resources.add(r);
        final AResourceInfo[] added = new AResourceInfo[] { info };
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                fire(EventKind.RESOURCES_ADDED, added);
            }
        }, 0);
    }

    // ------------------------------------------------------------------ history

    /** Device properties (V2 ones when v2), measure histories, subscriptions and tariffs; data only when includeData. */
    public HistoryItem[] getHistoryItems(boolean v2, boolean includeData) {
        synchronized (lock) {
            List<HistoryItem> result = new ArrayList<HistoryItem>();
            for (HistoryItem item : historyItems) {
                if (!v2 && item instanceof DevicePropertyV2) {
                    DevicePropertyV2 p = (DevicePropertyV2) item;
                    DeviceProperty v1 = new DeviceProperty();
                    v1.Id = p.Id;
                    v1.Name = p.Name;
                    v1.DeviceUrn = p.DeviceUrn;
                    v1.PropertyDataType = p.PropertyDataType;
                    v1.SubscriptionId = p.SubscriptionId;
                    v1.IsMeasureEnabled = p.IsMeasureEnabled;
                    result.add(v1);
                } else if (item instanceof Tariff) {
                    Tariff t = (Tariff) item;
                    Tariff c = new Tariff();
                    c.Id = t.Id;
                    c.Name = t.Name;
                    c.Cost = t.Cost;
                    c.DeviceTariffId = t.DeviceTariffId;
                    c.SubscriptionId = t.SubscriptionId;
                    c.IsUsed = t.IsUsed;
                    c.History = includeData ? zip(tariffHistories.get(t.Id)) : new byte[0];
                    result.add(c);
                } else if (item instanceof Subscription) {
                    Subscription s = (Subscription) item;
                    Subscription c = s instanceof SubscriptionV2 ? new SubscriptionV2() : new Subscription();
                    c.Id = s.Id;
                    c.Name = s.Name;
                    c.SubscriptionType = s.SubscriptionType;
                    c.CurrentTariffId = tariffInForce(s);
                    c.DeviceTariffUrn = s.DeviceTariffUrn;
                    c.TariffChangesHistory = includeData ? zip(subscriptionHistories.get(s.Id)) : new byte[0];
                    if (s instanceof SubscriptionV2) {
                        ((SubscriptionV2) c).IsProduction = ((SubscriptionV2) s).IsProduction;
                        ((SubscriptionV2) c).IsDefault = ((SubscriptionV2) s).IsDefault;
                    }
                    if (v2 || !(s instanceof SubscriptionV2)) {
                        result.add(c);
                    } else {
                        Subscription v1 = new Subscription();
                        v1.Id = c.Id;
                        v1.Name = c.Name;
                        v1.SubscriptionType = c.SubscriptionType;
                        v1.CurrentTariffId = c.CurrentTariffId;
                        v1.DeviceTariffUrn = c.DeviceTariffUrn;
                        v1.TariffChangesHistory = c.TariffChangesHistory;
                        result.add(v1);
                    }
                } else {
                    result.add(item);
                }
            }
            return result.toArray(new HistoryItem[result.size()]);
        }
    }

    private static byte[] zip(String text) {
        if (text == null || text.length() == 0) {
            return new byte[0];
        }
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(UTF8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    public Usage[] getUsages() {
        synchronized (lock) {
            return usages.toArray(new Usage[usages.size()]);
        }
    }

    public EnergyGathering[] getEnergyGatherings() {
        synchronized (lock) {
            return gatherings.toArray(new EnergyGathering[gatherings.size()]);
        }
    }

    /**
     * The data of a measure history: its day profile over its last days up to now, as
     * &lt;M id="property"&gt;&lt;Mo d="MM/yyyy"&gt;&lt;D d="day" min max&gt;seconds|value;...&lt;/D&gt;&lt;/Mo&gt;&lt;/M&gt;.
     * Energy histories give the consumption of each hour.
     */
    public String getMeasureHistoryData(int measureHistoryId) {
        MeasureTemplate t;
        synchronized (lock) {
            t = measureTemplates.get(measureHistoryId);
        }
        if (t == null) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        Calendar day = (Calendar) now.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -(t.days - 1));
        StringBuilder sb = new StringBuilder("<M id=\"").append(t.devicePropertyId).append("\">");
        String month = null;
        for (int d = 0; d < t.days; d++) {
            String m = String.format(Locale.US, "%02d/%d", day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR));
            if (!m.equals(month)) {
                if (month != null) {
                    sb.append("</Mo>");
                }
                sb.append("<Mo d=\"").append(m).append("\">");
                month = m;
            }
            int lastHour = d == t.days - 1 ? now.get(Calendar.HOUR_OF_DAY) : 23;
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            StringBuilder values = new StringBuilder();
            for (int h = 0; h <= lastHour; h++) {
                // each day differs a little from the profile, so that days can be told apart
                double v = t.hours[h % t.hours.length] * (1 + 0.05 * ((day.get(Calendar.DAY_OF_YEAR) % 5) - 2));
                v = Math.round(v * 100) / 100.0;
                min = Math.min(min, v);
                max = Math.max(max, v);
                values.append(h * 3600).append('|').append(v).append(';');
            }
            sb.append("<D d=\"").append(day.get(Calendar.DAY_OF_MONTH)).append("\" min=\"").append(min)
                    .append("\" max=\"").append(max).append("\">").append(values).append("</D>");
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (month != null) {
            sb.append("</Mo>");
        }
        return sb.append("</M>").toString();
    }

    public String getMeasureReferenceModes(int devicePropertyId) {
        synchronized (lock) {
            return referenceModes.get(devicePropertyId);
        }
    }

    public boolean setMeasureReferenceModes(int devicePropertyId, String xml) {
        synchronized (lock) {
            if (historyItem(devicePropertyId, DeviceProperty.class) == null) {
                return false;
            }
            referenceModes.put(devicePropertyId, xml);
            return true;
        }
    }

    public String getSubscriptionTariffHistory(int subscriptionId) {
        synchronized (lock) {
            return historyItem(subscriptionId, Subscription.class) == null ? null : subscriptionHistories.get(subscriptionId);
        }
    }

    public String getTariffHistoryData(int tariffId) {
        synchronized (lock) {
            return historyItem(tariffId, Tariff.class) == null ? null : tariffHistories.get(tariffId);
        }
    }

    /** Sets a tariff's price from now on: its cost and its history (a change today at this second) change. */
    public boolean setTariffCost(int tariffId, double cost) {
        Tariff t;
        synchronized (lock) {
            t = historyItem(tariffId, Tariff.class);
            if (t == null) {
                return false;
            }
            t.Cost = cost;
            Calendar now = Calendar.getInstance();
            String day = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(now.getTime());
            int seconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
            String history = tariffHistories.get(tariffId);
            String change = seconds + "|" + cost;
            String dayTag = "<D d=\"" + day + "\">";
            if (history == null || history.length() == 0) {
                history = "<T id=\"" + tariffId + "\"><CC>" + dayTag + change + "</D></CC></T>";
            } else if (history.contains(dayTag)) {
                int start = history.indexOf(dayTag) + dayTag.length();
                int end = history.indexOf("</D>", start);
                history = history.substring(0, end) + ";" + change + history.substring(end);
            } else {
                int end = history.lastIndexOf("</CC>");
                history = history.substring(0, end) + dayTag + change + "</D>" + history.substring(end);
            }
            tariffHistories.put(tariffId, history);
        }
        fireHistoryUpdated(t);
        return true;
    }

    public boolean setTariffHistoryData(int tariffId, String data) {
        Tariff t;
        synchronized (lock) {
            t = historyItem(tariffId, Tariff.class);
            if (t == null) {
                return false;
            }
            tariffHistories.put(tariffId, data);
            t.Cost = Double.parseDouble(inForce(data, Double.toString(t.Cost)));
        }
        fireHistoryUpdated(t);
        return true;
    }

    private void fireHistoryUpdated(HistoryItem item) {
        HistoryItemOperation op = new HistoryItemOperation();
        op.Item = item;
        op.Operation = 2;
        fire(EventKind.HISTORY_ITEMS, new HistoryItemOperation[] { op });
    }

    private <T extends HistoryItem> T historyItem(int id, Class<T> type) {
        for (HistoryItem item : historyItems) {
            if (item.Id == id && type.isInstance(item)) {
                return type.cast(item);
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ profiles

    public Profile[] getProfiles() {
        synchronized (lock) {
            Profile[] result = new Profile[profiles.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = copy(profiles.get(i));
            }
            return result;
        }
    }

    private static Profile copy(Profile p) {
        Profile c = new Profile();
        c.Id = p.Id;
        c.Properties = new HashMap<String, String>(p.Properties);
        return c;
    }

    /** Profile items of a type (0 profile, 1 favorite) matching the criteria (Id). */
    public List<ProfileItem> getProfileItems(int type, Criteria[] criterias) {
        synchronized (lock) {
            List<ProfileItem> result = new ArrayList<ProfileItem>();
            if (type == 0) {
                for (Profile p : profiles) {
                    if (matches(criterias, "Id", Integer.toString(p.Id))) {
                        result.add(copy(p));
                    }
                }
            } else if (type == 1) {
                for (Favorite f : favorites.values()) {
                    if (matches(criterias, "Id", Integer.toString(f.Id))) {
                        result.add(copy(f));
                    }
                }
            }
            return result;
        }
    }

    public ProfileExtension[] getProfileExtensions(int profileId) {
        synchronized (lock) {
            List<ProfileExtension> result = new ArrayList<ProfileExtension>();
            for (ProfileExtension e : extensions) {
                if (e.ProfileId == profileId) {
                    ProfileExtension c = new ProfileExtension();
                    c.Id = e.Id;
                    c.ProfileId = e.ProfileId;
                    c.Type = e.Type;
                    c.Configuration = e.Configuration;
                    result.add(c);
                }
            }
            return result.toArray(new ProfileExtension[result.size()]);
        }
    }

    public Favorite getFavorite(int favoriteId) {
        synchronized (lock) {
            Favorite f = favorites.get(favoriteId);
            return f == null ? null : copy(f);
        }
    }

    private static Favorite copy(Favorite f) {
        Favorite c = new Favorite();
        c.Id = f.Id;
        for (Map.Entry<Integer, String[]> e : f.FavoriteItems.entrySet()) {
            c.FavoriteItems.put(e.getKey(), e.getValue().clone());
        }
        return c;
    }

    public boolean updateProfile(Profile profile) {
        Profile stored = null;
        synchronized (lock) {
            for (Profile p : profiles) {
                if (p.Id == profile.Id) {
                    stored = p;
                }
            }
            if (stored == null) {
                return false;
            }
            stored.Properties.clear();
            stored.Properties.putAll(profile.Properties);
        }
        fireProfileItem(copy(stored));
        return true;
    }

    public boolean updateProfileExtension(ProfileExtension extension) {
        Profile owner = null;
        synchronized (lock) {
            ProfileExtension stored = null;
            for (ProfileExtension e : extensions) {
                if (e.Id == extension.Id) {
                    stored = e;
                }
            }
            if (stored == null) {
                return false;
            }
            stored.Configuration = extension.Configuration;
            for (Profile p : profiles) {
                if (p.Id == stored.ProfileId) {
                    owner = copy(p);
                }
            }
        }
        if (owner != null) {
            fireProfileItem(owner);
        }
        return true;
    }

    /** Adds (add) or removes items of a favorite, by object type. */
    public boolean changeFavorite(int favoriteId, Map<ObjectType, String[]> items, boolean add) {
        Favorite changed;
        synchronized (lock) {
            Favorite f = favorites.get(favoriteId);
            if (f == null) {
                return false;
            }
            for (Map.Entry<ObjectType, String[]> e : items.entrySet()) {
                int key = e.getKey().getValue();
                List<String> list = new ArrayList<String>();
                if (f.FavoriteItems.containsKey(key)) {
                    list.addAll(Arrays.asList(f.FavoriteItems.get(key)));
                }
                for (String id : e.getValue()) {
                    if (add && !list.contains(id)) {
                        list.add(id);
                    } else if (!add) {
                        list.remove(id);
                    }
                }
                f.FavoriteItems.put(key, list.toArray(new String[list.size()]));
            }
            changed = copy(f);
        }
        fireProfileItem(changed);
        return true;
    }

    private void fireProfileItem(ProfileItem item) {
        ProfileItemOperation op = new ProfileItemOperation();
        op.Item = item;
        op.Operation = 2;
        fire(EventKind.PROFILE_ITEMS, new ProfileItemOperation[] { op });
    }

    // ------------------------------------------------------------------ time programs

    /** Time program items of a type (1 program, 2 step, 3 step action, 4 week model, 6 house status programs, 7 exception, 8 calendar). */
    public List<TimeProgramItem> getTimeProgramItems(int type, Criteria[] criterias) {
        synchronized (lock) {
            List<TimeProgramItem> result = new ArrayList<TimeProgramItem>();
            for (TimeProgramItem item : timeProgramItems) {
                if (timeProgramType(item) == type && matches(criterias, "Id", Integer.toString(item.Id))) {
                    result.add(item);
                }
            }
            return result;
        }
    }

    private static int timeProgramType(TimeProgramItem item) {
        if (item instanceof TimeProgram) {
            return 1;
        } else if (item instanceof Step) {
            return 2;
        } else if (item instanceof StepAction) {
            return 3;
        } else if (item instanceof WeekModel) {
            return 4;
        } else if (item instanceof HouseStatusProgramsWithData) {
            return 6;
        } else if (item instanceof ProgramException) {
            return 7;
        } else if (item instanceof ProgramCalendar) {
            return 8;
        }
        return 0;
    }

    /** Adds exceptions (each gets a new id) and removes the exceptions with the given ids. */
    public void addAndRemoveProgramExceptions(ProgramException[] added, int[] removedIds) {
        List<ProgramException> addedList = new ArrayList<ProgramException>();
        List<ProgramException> removedList = new ArrayList<ProgramException>();
        synchronized (lock) {
            if (removedIds != null) {
                for (int id : removedIds) {
                    for (TimeProgramItem item : new ArrayList<TimeProgramItem>(timeProgramItems)) {
                        if (item instanceof ProgramException && item.Id == id) {
                            timeProgramItems.remove(item);
                            removedList.add((ProgramException) item);
                        }
                    }
                }
            }
            if (added != null) {
                for (ProgramException e : added) {
                    ProgramException c = new ProgramException();
                    c.Id = nextExceptionId++;
                    c.BeginDate = normalise(e.BeginDate);
                    c.EndDate = normalise(e.EndDate);
                    c.Target = e.Target;
                    c.Type = e.Type;
                    timeProgramItems.add(c);
                    addedList.add(c);
                }
            }
        }
        if (!removedList.isEmpty()) {
            fire(EventKind.PROGRAM_EXCEPTIONS_REMOVED, removedList.toArray(new ProgramException[removedList.size()]));
        }
        if (!addedList.isEmpty()) {
            fire(EventKind.PROGRAM_EXCEPTIONS_ADDED, addedList.toArray(new ProgramException[addedList.size()]));
        }
    }

    // ------------------------------------------------------------------ helpers

    private static boolean matches(Criteria[] criterias, String key, String value) {
        if (criterias != null) {
            for (Criteria c : criterias) {
                if (key.equals(c.Key) && !value.equals(c.Value)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int intOf(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static double doubleOf(String s, double otherwise) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        if (parent == null) {
            return result;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static Map<String, String> props(Element parent) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (Element p : children(parent, "P")) {
            // The house data names the camera stand-in's default port; the cameras follow it where it moved.
            String v = p.getAttribute("V");
            result.put(p.getAttribute("N"), v.equals("18080") ? String.valueOf(CameraServer.PORT) : v.replace(":18080/", ":" + CameraServer.PORT + "/"));
        }
        return result;
    }

    private static int[] ints(String list) {
        if (list == null || list.trim().length() == 0) {
            return new int[0];
        }
        String[] parts = list.trim().split("[,; ]+");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i]);
        }
        return result;
    }

    private static String text(Element e) {
        return e == null ? null : e.getTextContent().trim();
    }

    /** A date of the house data: ISO 8601, or relative to today as "today+N HH:mm" / "today-N HH:mm". */
    private static String date(String value) {
        if (value == null || value.length() == 0) {
            return FAR_DATE;
        }
        if (!value.startsWith("today")) {
            return value;
        }
        String rest = value.substring(5).trim();
        int days = 0;
        String time = "00:00";
        String[] parts = rest.split(" ");
        if (parts.length > 0 && parts[0].length() > 0 && (parts[0].startsWith("+") || parts[0].startsWith("-"))) {
            days = Integer.parseInt(parts[0].replace("+", ""));
            time = parts.length > 1 ? parts[1] : time;
        } else if (parts.length > 0 && parts[0].length() > 0) {
            time = parts[0];
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        String[] hm = time.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return iso(c.getTime());
    }

    // ------------------------------------------------------------------ loading the house data

    private void load(Element house) throws Exception {
        Element server = child(house, "Server");
        for (int i = 0; i < server.getAttributes().getLength(); i++) {
            Node a = server.getAttributes().item(i);
            serverAttributes.put(a.getNodeName(), a.getNodeValue());
        }
        for (Element v : children(server, "ServantVersion")) {
            servantVersions.put(v.getAttribute("Name"), v.getAttribute("Version"));
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        timeZoneInformation = text(child(server, "TimeZoneInformation")).replace("{year+1}", Integer.toString(year + 1))
                .replace("{year}", Integer.toString(year));
        alarmCode = server.getAttribute("AlarmCode");
        maxAttempts = intOf(server.getAttribute("CodeAttempts"), 3);
        security.NumberOfAttempts = maxAttempts;

        configuration = child(house, "HouseConfiguration");
        for (Element g : children(child(configuration, "Groups"), "Group")) {
            List<String> urns = new ArrayList<String>();
            for (Element u : children(child(g, "Devices"), "DeviceURN")) {
                urns.add(text(u));
            }
            groupDevices.put(g.getAttribute("Id"), urns);
            groupParents.put(g.getAttribute("Id"), g.getAttribute("ParentId"));
        }
        if (!configuration.hasAttribute("ConfigurationVersion")) {
            configuration.setAttribute("ConfigurationVersion", "1");
        }

        Map<String, Element> configElements = new HashMap<String, Element>();
        for (Element e : children(child(configuration, "Devices"), "Device")) {
            configElements.put(e.getAttribute("Urn"), e);
        }
        for (Element e : children(child(configuration, "Cameras"), "Camera")) {
            configElements.put(e.getAttribute("Urn"), e);
        }
        for (Element d : children(child(house, "DeviceStates"), "DeviceState")) {
            DeviceState s = new DeviceState();
            s.urn = d.getAttribute("Urn");
            s.type = intOf(d.getAttribute("Type"), 0);
            s.properties.putAll(props(d));
            for (Element m : children(d, "M")) {
                s.memory.put(m.getAttribute("N"), m.getAttribute("V"));
            }
            s.configElement = configElements.get(s.urn);
            if (s.configElement != null) {
                for (Element m : children(child(s.configElement, "MetadataProperties"), "MetaDataProperty")) {
                    s.metadata.put(m.getAttribute("Name"), m.getAttribute("MetaDataProperty"));
                }
            }
            for (Element t : children(d, "Tariff")) {
                s.electrical = true;
                ElectricalDeviceTariff edt = new ElectricalDeviceTariff();
                edt.TariffId = intOf(t.getAttribute("TariffId"), 0);
                edt.DomoveaTariffId = intOf(t.getAttribute("DomoveaTariffId"), 0);
                edt.IsDomoveaTariff = "true".equals(t.getAttribute("IsDomoveaTariff"));
                edt.Energy = doubleOf(t.getAttribute("Energy"), 0);
                s.tariffs.add(edt);
            }
            for (Element h : children(d, "EnergyHistory")) {
                s.electrical = true;
                EnergyHistoryData e = new EnergyHistoryData();
                e.Date = date(h.getAttribute("Date"));
                e.Energy = doubleOf(h.getAttribute("Energy"), 0);
                e.Cost = doubleOf(h.getAttribute("Cost"), 0);
                s.energyHistories.add(e);
            }
            devices.put(s.urn, s);
        }

        for (Element a : children(child(house, "Automations"), null)) {
            AutomationProperties p = new AutomationProperties();
            p.Id = intOf(a.getAttribute("Id"), 0);
            p.Type = intOf(a.getAttribute("Type"), 0);
            p.Properties.putAll(props(a));
            if ("HouseStatus".equals(a.getNodeName())) {
                houseStatus.Id = p.Id;
                houseStatus.Type = p.Type;
                houseStatus.Properties.putAll(p.Properties);
            } else {
                sequences.put(p.Id, p);
                if (a.hasAttribute("Duration")) {
                    sequenceDurations.put(p.Id, intOf(a.getAttribute("Duration"), 5));
                }
            }
        }
        for (Element s : children(child(house, "Schedules"), "Schedule")) {
            Map<String, String> p = props(s);
            for (String key : new String[] { "BeginDate", "EndDate" }) {
                if (p.containsKey(key)) {
                    p.put(key, date(p.get(key)));
                }
            }
            String triggerId = "T" + nextTriggerId++;
            schedules.add(new SchedulationDefinition(intOf(s.getAttribute("Object"), 0), intOf(s.getAttribute("Action"), 0),
                    intOf(s.getAttribute("Type"), 2), new TriggerDefinition(triggerId, p, new TriggerException[0])));
        }

        for (Element n : children(child(house, "Notifications"), "Notification")) {
            ExtendedNotificationData d = new ExtendedNotificationData();
            d.NotificationId = n.hasAttribute("Id") ? n.getAttribute("Id") : "N" + nextNotificationId++;
            d.NotificationType = intOf(n.getAttribute("Type"), 0);
            d.NotificationSeverity = intOf(n.getAttribute("Severity"), 1);
            d.Title = n.getAttribute("Title");
            d.Message = n.getAttribute("Message");
            d.CameraID = n.getAttribute("Camera");
            d.Date = date(n.getAttribute("Date"));
            d.NotificationButtons = ints(n.getAttribute("Buttons"));
            int valid = intOf(n.getAttribute("ValidSeconds"), 0);
            d.Destination = valid > 0 ? Long.toString(valid * 10000000L) : "0";
            notifications.put(d.NotificationId, d);
        }

        for (Element r : children(child(house, "Resources"), null)) {
            Resource res = new Resource();
            res.file = new File(houseDir, r.getAttribute("File"));
            AResourceInfo info;
            if ("Archive".equals(r.getNodeName())) {
                CameraArchiveInfo a = new CameraArchiveInfo();
                a.CameraURN = r.getAttribute("Camera");
                a.NotificationId = r.getAttribute("Notification");
                info = a;
                res.type = RESOURCE_ARCHIVE;
            } else {
                info = new AResourceInfo();
                res.type = "Preset".equals(r.getNodeName()) ? RESOURCE_PRESET : RESOURCE_ICON;
                res.presetId = r.getAttribute("PresetId");
            }
            info.Id = r.hasAttribute("Id") ? r.getAttribute("Id") : "A" + nextResourceId++;
            info.ResourceName = r.getAttribute("Name");
            info.CreationDate = date(r.getAttribute("Date"));
            info.ResourceSize = res.file.length();
            info.ResourceUrl = "resource://" + info.Id;
            res.info = info;
            resources.add(res);
        }

        Element history = child(house, "History");
        for (Element h : children(history, null)) {
            String tag = h.getNodeName();
            if ("DeviceProperty".equals(tag)) {
                DevicePropertyV2 p = new DevicePropertyV2();
                p.Id = intOf(h.getAttribute("Id"), 0);
                p.Name = h.getAttribute("Name");
                p.DeviceUrn = h.getAttribute("Device");
                p.PropertyDataType = intOf(h.getAttribute("DataType"), 0);
                p.SubscriptionId = intOf(h.getAttribute("Subscription"), 0);
                p.IsMeasureEnabled = !"false".equals(h.getAttribute("Enabled"));
                p.UsageId = intOf(h.getAttribute("Usage"), 0);
                p.EnergyGatheringId = intOf(h.getAttribute("Gathering"), 0);
                historyItems.add(p);
                Element modes = child(h, "ReferenceModes");
                if (modes != null) {
                    referenceModes.put(p.Id, xml(child(modes, null)));
                }
            } else if ("MeasureHistory".equals(tag)) {
                MeasureHistory m = new MeasureHistory();
                m.Id = intOf(h.getAttribute("Id"), 0);
                m.Name = h.getAttribute("Name");
                m.DevicePropertyId = intOf(h.getAttribute("Property"), 0);
                MeasureTemplate t = new MeasureTemplate();
                t.devicePropertyId = m.DevicePropertyId;
                t.days = intOf(h.getAttribute("Days"), 3);
                String[] values = text(h).split("[;\\s]+");
                t.hours = new double[values.length];
                for (int i = 0; i < values.length; i++) {
                    t.hours[i] = Double.parseDouble(values[i]);
                }
                Calendar first = Calendar.getInstance();
                first.add(Calendar.DAY_OF_MONTH, -(t.days - 1));
                m.HistoryDate = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US).format(first.getTime());
                measureTemplates.put(m.Id, t);
                historyItems.add(m);
            } else if ("Subscription".equals(tag)) {
                SubscriptionV2 s = new SubscriptionV2();
                s.Id = intOf(h.getAttribute("Id"), 0);
                s.Name = h.getAttribute("Name");
                s.SubscriptionType = intOf(h.getAttribute("Type"), 0);
                s.CurrentTariffId = intOf(h.getAttribute("CurrentTariff"), 0);
                s.DeviceTariffUrn = h.getAttribute("Device");
                s.IsProduction = "true".equals(h.getAttribute("Production"));
                s.IsDefault = "true".equals(h.getAttribute("Default"));
                subscriptionHistories.put(s.Id, relativeDays(xml(child(h, "H"))));
                historyItems.add(s);
            } else if ("Tariff".equals(tag)) {
                Tariff t = new Tariff();
                t.Id = intOf(h.getAttribute("Id"), 0);
                t.Name = h.getAttribute("Name");
                t.Cost = doubleOf(h.getAttribute("Cost"), 0);
                t.DeviceTariffId = intOf(h.getAttribute("DeviceTariff"), 0);
                t.SubscriptionId = intOf(h.getAttribute("Subscription"), 0);
                t.IsUsed = !"false".equals(h.getAttribute("Used"));
                // kept as the server keeps a tariff's price changes: <T id><CC><D d="day">seconds|price;...</D></CC></T>
                tariffHistories.put(t.Id, relativeDays(xml(child(h, "H")).replaceFirst("^<H>", "<T id=\"" + t.Id + "\"><CC>")
                        .replaceFirst("</H>$", "</CC></T>")));
                historyItems.add(t);
            } else if ("Usage".equals(tag) || "EnergyGathering".equals(tag)) {
                int id = intOf(h.getAttribute("Id"), 0);
                int energyType = intOf(h.getAttribute("EnergyType"), 0);
                if ("Usage".equals(tag)) {
                    Usage u = new Usage();
                    u.Id = id;
                    u.Name = h.getAttribute("Name");
                    u.EnergyType = energyType;
                    usages.add(u);
                } else {
                    EnergyGathering g = new EnergyGathering();
                    g.Id = id;
                    g.Name = h.getAttribute("Name");
                    g.EnergyType = energyType;
                    gatherings.add(g);
                }
            }
        }

        Element profilesElt = child(house, "Profiles");
        for (Element p : children(profilesElt, "Profile")) {
            Profile profile = new Profile();
            profile.Id = intOf(p.getAttribute("Id"), 0);
            profile.Properties.putAll(props(p));
            profiles.add(profile);
            for (Element e : children(p, "Extension")) {
                ProfileExtension ext = new ProfileExtension();
                ext.Id = intOf(e.getAttribute("Id"), 0);
                ext.ProfileId = profile.Id;
                ext.Type = intOf(e.getAttribute("Type"), 0);
                ext.Configuration = xml(child(e, null));
                extensions.add(ext);
            }
        }
        for (Element f : children(profilesElt, "Favorite")) {
            Favorite fav = new Favorite();
            fav.Id = intOf(f.getAttribute("Id"), 0);
            Map<Integer, List<String>> items = new LinkedHashMap<Integer, List<String>>();
            for (Element i : children(f, "Item")) {
                int type = ObjectType.valueOf(i.getAttribute("Type")).getValue();
                if (!items.containsKey(type)) {
                    items.put(type, new ArrayList<String>());
                }
                items.get(type).add(i.getAttribute("Id"));
            }
            for (Map.Entry<Integer, List<String>> e : items.entrySet()) {
                fav.FavoriteItems.put(e.getKey(), e.getValue().toArray(new String[e.getValue().size()]));
            }
            favorites.put(fav.Id, fav);
        }

        loadTimePrograms(child(house, "TimePrograms"));
        for (String groupId : groupDevices.keySet()) {
            groupProperties.put(groupId, aggregate(groupId));
        }
    }

    /** Replaces the "{today-N}" markers of a history text by that day as dd/MM/yyyy. */
    private static String relativeDays(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int at;
        while ((at = text.indexOf("{today", from)) >= 0) {
            int end = text.indexOf('}', at);
            sb.append(text, from, at);
            String offset = text.substring(at + 6, end).replace("+", "");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, offset.length() == 0 ? 0 : Integer.parseInt(offset));
            sb.append(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime()));
            from = end + 1;
        }
        return sb.append(text.substring(from)).toString();
    }

    private static String xml(Element e) throws Exception {
        if (e == null) {
            return "";
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(e), new StreamResult(w));
        return w.toString();
    }

    private void loadTimePrograms(Element root) {
        for (Element e : children(root, null)) {
            String tag = e.getNodeName();
            int id = intOf(e.getAttribute("Id"), 0);
            TimeProgramItem item;
            if ("TimeProgram".equals(tag)) {
                TimeProgram p = new TimeProgram();
                p.Name = e.getAttribute("Name");
                p.Description = e.getAttribute("Description");
                p.Icon = e.getAttribute("Icon");
                p.State = intOf(e.getAttribute("State"), 0);
                p.StepIds = ints(e.getAttribute("Steps"));
                item = p;
            } else if ("Step".equals(tag)) {
                Step s = new Step();
                s.Hour = e.getAttribute("Hour");
                s.Mode = intOf(e.getAttribute("Mode"), 0);
                s.State = intOf(e.getAttribute("State"), 0);
                List<StepAction> actions = new ArrayList<StepAction>();
                for (Element a : children(e, "StepAction")) {
                    StepAction sa = new StepAction();
                    sa.Id = intOf(a.getAttribute("Id"), 0);
                    sa.Method = a.getAttribute("Method");
                    sa.Param = a.getAttribute("Param");
                    sa.Target = a.getAttribute("Target");
                    sa.State = intOf(a.getAttribute("State"), 0);
                    sa.Type = intOf(a.getAttribute("Type"), 0);
                    actions.add(sa);
                }
                s.StepActions = actions.toArray(new StepAction[actions.size()]);
                item = s;
            } else if ("WeekModel".equals(tag)) {
                WeekModel w = new WeekModel();
                w.Name = e.getAttribute("Name");
                w.Description = e.getAttribute("Description");
                int argb = (int) Long.parseLong(e.getAttribute("Color"), 16);
                w.WeekColor.Alpha = (byte) (argb >>> 24);
                w.WeekColor.Red = (byte) (argb >>> 16);
                w.WeekColor.Green = (byte) (argb >>> 8);
                w.WeekColor.Blue = (byte) argb;
                List<ProgramIdsByDay> days = new ArrayList<ProgramIdsByDay>();
                for (Element d : children(e, "Day")) {
                    ProgramIdsByDay pd = new ProgramIdsByDay();
                    pd.Day = intOf(d.getAttribute("Day"), 0);
                    pd.ProgramIds = ints(d.getAttribute("Programs"));
                    days.add(pd);
                }
                w.ProgramIdsByDay = days.toArray(new ProgramIdsByDay[days.size()]);
                item = w;
            } else if ("ProgramException".equals(tag)) {
                ProgramException p = new ProgramException();
                p.BeginDate = date(e.getAttribute("Begin"));
                p.EndDate = date(e.getAttribute("End"));
                p.Target = e.getAttribute("Target");
                p.Type = intOf(e.getAttribute("Type"), 0);
                nextExceptionId = Math.max(nextExceptionId, id + 1);
                item = p;
            } else if ("ProgramCalendar".equals(tag)) {
                ProgramCalendar c = new ProgramCalendar();
                c.CurrentWeek = intOf(e.getAttribute("CurrentWeek"), 0);
                c.DefaultWeek = intOf(e.getAttribute("DefaultWeek"), 0);
                c.State = intOf(e.getAttribute("State"), 0);
                item = c;
            } else if ("HouseStatusPrograms".equals(tag)) {
                HouseStatusProgramsWithData h = new HouseStatusProgramsWithData();
                List<ProgramIdsByState> states = new ArrayList<ProgramIdsByState>();
                for (Element s : children(e, "State")) {
                    ProgramIdsByState ps = new ProgramIdsByState();
                    ps.State = intOf(s.getAttribute("State"), 0);
                    ps.ProgramIds = ints(s.getAttribute("Programs"));
                    states.add(ps);
                }
                h.ProgramIdsByState = states.toArray(new ProgramIdsByState[states.size()]);
                item = h;
            } else {
                continue;
            }
            item.Id = id;
            timeProgramItems.add(item);
        }
    }
}
