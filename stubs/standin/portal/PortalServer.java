// Stand-in for the remote portal: a small HTTP/JSON server on this machine (127.0.0.1:18081, moved like CameraServer's port
// by standin.port.offset) answering the web methods
// that the app's WebServerConnector posts to <portal>/WebApi.svc/<Method>. Its accounts (login, password, houses) and its
// naming tables are in stubs/house/portal.properties; it answers from the house of the home-server stand-in (HouseServer),
// so a command sent through the portal changes the same house that a local connection sees.
package standin.portal;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.AResourceInfo;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationAction;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.CameraArchiveInfo;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.CheckCodeMethodResult;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceAction;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Instance;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.MethodResult;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SecurityStatusData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ServerInfoDataV4;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SetAlarmGroupTargetDeviceAction;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welvera.open.client.standin.HouseServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PortalServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18081 + 2 * Integer.getInteger("standin.port.offset", 0);
    /** The address that the app's "portal.url" setting takes to reach this portal. */
    public static final String URL = "http://" + HOST + ":" + PORT + "/WebApi.svc/";

    /** Error codes of the Error field. */
    private static final int NO_ERROR = 0;
    private static final int BAD_CREDENTIALS = 1;
    private static final int SESSION_EXPIRED = 2;
    private static final int INVALID_PARAMETER = 4;
    private static final int UNKNOWN_ERROR = 5;
    private static final int ITEM_DOES_NOT_EXIST = 6;
    private static final int NO_HOUSE_FOUND = 7;
    private static final int WRONG_CODE = 8;

    /** 100 ns ticks at 1970-01-01, the portal's dates being ticks since year 1. */
    private static final long UNIX_EPOCH_TICKS = 621355968000000000L;

    private static HttpServer server;

    private final Properties data;
    /** Tokens of the open sessions, each with the account (its key prefix in the data) that logged in. */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    private PortalServer(Properties data) {
        this.data = data;
    }

    /** Starts the portal once (later calls do nothing) and points the app's portal setting at it. */
    public static synchronized void start() throws IOException {
        System.setProperty("portal.url", URL);
        if (server != null) {
            return;
        }
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        } catch (BindException e) {
            // Already started by an earlier class loader of this process.
            return;
        }
        Properties data = new Properties();
        InputStream in = new FileInputStream(dataFile());
        try {
            data.load(new InputStreamReader(in, "UTF-8"));
        } finally {
            in.close();
        }
        final PortalServer portal = new PortalServer(data);
        http.createContext("/WebApi.svc/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                portal.handle(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        server = http;
    }

    /** portal.properties, beside the house data of the home-server stand-in. */
    private static File dataFile() {
        String house = System.getProperty("standin.house.file");
        if (house != null) {
            return new File(new File(house).getAbsoluteFile().getParentFile(), "portal.properties");
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null && !new File(dir, "stubs/house/portal.properties").isFile()) {
            dir = dir.getParentFile();
        }
        return new File(dir, "stubs/house/portal.properties");
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring("/WebApi.svc/".length());
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8").trim();
        String reply;
        try {
            JSONObject request = body.length() == 0 ? new JSONObject() : new JSONObject(body);
            if ("login".equals(method)) {
                reply = login(request).toString();
            } else {
                String token = token(exchange.getRequestHeaders().getFirst("Authorization"));
                if ("logout".equals(method)) {
                    sessions.remove(token);
                    reply = "0";
                } else if (!sessions.containsKey(token)) {
                    reply = error(SESSION_EXPIRED).toString();
                } else {
                    reply = call(sessions.get(token), method, request).toString();
                }
            }
        } catch (JSONException e) {
            reply = "{\"Error\":" + INVALID_PARAMETER + "}";
        } catch (RuntimeException e) {
            reply = "{\"Error\":" + UNKNOWN_ERROR + "}";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The Authorization header carries the token in Base64. */
    private static String token(String header) {
        if (header == null) {
            return "";
        }
        try {
            return new String(Base64.getDecoder().decode(header.trim()), "US-ASCII");
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private JSONObject call(String account, String method, JSONObject request) throws JSONException {
        if ("GetHouses".equals(method)) {
            return getHouses(account);
        } else if ("GetHousesInfo".equals(method)) {
            return getHousesInfo(account, request);
        } else if ("SendCommand".equals(method)) {
            return sendCommand(request.getJSONObject("command"));
        } else if ("GetStatuses".equals(method)) {
            return getStatuses(request.getJSONObject("req"));
        }
        // the other methods name a house of the account
        if (!houses(account).contains(request.optString("houseId"))) {
            return error(NO_HOUSE_FOUND);
        }
        if ("GetHouseConfiguration".equals(method)) {
            return getHouseConfiguration();
        } else if ("GetArchives".equals(method)) {
            return getArchives(request);
        } else if ("GetArchivesImages".equals(method)) {
            return getArchivesImages(request.getJSONArray("archiveIds"));
        } else if ("RemoveArchivesByID".equals(method)) {
            return removeArchives(request.getJSONArray("ids"));
        }
        return error(INVALID_PARAMETER);
    }

    private static JSONObject error(int code) throws JSONException {
        return new JSONObject().put("Error", code);
    }

    // ------------------------------------------------------------------ account and houses

    private JSONObject login(JSONObject request) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("Error", BAD_CREDENTIALS);
        for (String account : data.getProperty("accounts", "account").split(",")) {
            if (data.getProperty(account + ".login").equals(request.optString("username"))
                    && data.getProperty(account + ".password").equals(request.optString("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, account);
                result.put("Error", NO_ERROR);
                result.put("Token", token);
                result.put("UserName", data.getProperty(account + ".userName"));
                result.put("UserEmail", data.getProperty(account + ".userEmail"));
            }
        }
        return new JSONObject().put("loginResult", result);
    }

    /**
     * The houses of the account that the home-server stand-in serves: its house, named by its server urn, and the
     * houses whose data names that urn as their server.
     */
    private List<String> houses(String account) {
        List<String> result = new ArrayList<String>();
        String urn = HouseServer.getInstance().getServerInfo().ServerUrn;
        for (String id : data.getProperty(account + ".houses").split(",")) {
            if (data.getProperty("house." + id.trim() + ".server", id.trim()).equals(urn)) {
                result.add(id.trim());
            }
        }
        return result;
    }

    private JSONObject getHouses(String account) throws JSONException {
        JSONArray houses = new JSONArray();
        for (String id : houses(account)) {
            houses.put(new JSONObject().put("HouseID", id).put("HouseName", data.getProperty("house." + id + ".name")));
        }
        return error(NO_ERROR).put("Houses", houses);
    }

    /** All the houses of the account, or with modeEnum 1 the one named by id. */
    private JSONObject getHousesInfo(String account, JSONObject request) throws JSONException {
        HouseServer house = HouseServer.getInstance();
        JSONArray infos = new JSONArray();
        for (String id : houses(account)) {
            if ("1".equals(request.optString("modeEnum")) && !id.equals(request.optString("id"))) {
                continue;
            }
            ServerInfoDataV4 info = (ServerInfoDataV4) house.getServerInfo();
            JSONObject json = new JSONObject();
            json.put("HouseId", id);
            json.put("VersionConfiguration", house.getConfigurationVersion());
            json.put("IsOnline", Boolean.toString(house.isRunning()));
            json.put("RemoteAccess", "true");
            json.put("CameraUrl", "http://" + CameraServer.HOST + ":" + CameraServer.PORT);
            json.put("CurrencySymbol", info.CurrencySymbol);
            json.put("Longitude", Double.toString(info.Longitude));
            json.put("Latitude", Double.toString(info.Latitude));
            json.put("VersionWS", data.getProperty("portal.version"));
            json.put("Date", ticks(house.getServerTime()));
            json.put("ServerUrn", info.ServerUrn);
            infos.put(json);
        }
        if (infos.length() == 0) {
            return error(NO_HOUSE_FOUND);
        }
        return error(NO_ERROR).put("Infos", infos);
    }

    // ------------------------------------------------------------------ configuration

    /** The house configuration of the home server, as the portal's lists of items. */
    private JSONObject getHouseConfiguration() throws JSONException {
        Element conf = HouseServer.getInstance().getHouseConfiguration();
        Map<String, JSONArray> parents = new HashMap<String, JSONArray>();
        JSONArray groups = new JSONArray();
        for (Element g : elements(conf, "Group")) {
            JSONObject group = item(g, g.getAttribute("Id"), null);
            group.put("ParentsId", new JSONArray().put(g.getAttribute("ParentId")));
            groups.put(group);
            for (String tag : new String[] { "DeviceURN", "CameraURN", "SequenceID" }) {
                for (Element member : elements(g, tag)) {
                    String id = member.getTextContent().trim();
                    if (!parents.containsKey(id)) {
                        parents.put(id, new JSONArray());
                    }
                    parents.get(id).put(g.getAttribute("Id"));
                }
            }
        }
        JSONArray houseStatuses = new JSONArray();
        for (Element s : elements(conf, "HouseStatus")) {
            houseStatuses.put(item(s, s.getAttribute("Id"), null));
        }
        JSONArray sequences = new JSONArray();
        for (Element s : elements(conf, "Sequence")) {
            sequences.put(item(s, s.getAttribute("Id"), parents));
        }
        JSONArray cameras = new JSONArray();
        for (Element c : elements(conf, "Camera")) {
            JSONObject camera = item(c, c.getAttribute("Urn"), parents);
            camera.put("Type", c.getAttribute("BasicType"));
            camera.put("MetaData", cameraMetaData(c));
            cameras.put(camera);
        }
        JSONArray devices = new JSONArray();
        for (Element d : elements(conf, "Device")) {
            JSONObject device = item(d, d.getAttribute("Urn"), parents);
            device.put("Type", d.getAttribute("BasicType"));
            StringBuilder meta = new StringBuilder("<Data");
            for (Element m : elements(d, "MetaDataProperty")) {
                String name = m.getAttribute("Name");
                attribute(meta, data.getProperty("metadata." + name, name), m.getAttribute("MetaDataProperty"));
            }
            device.put("MetaData", meta.append("/>").toString());
            devices.put(device);
        }
        return error(NO_ERROR).put("Groups", groups).put("HouseStatus", houseStatuses).put("Sequences", sequences)
                .put("Cameras", cameras).put("Devices", devices);
    }

    /** The fields common to every item; ParentsId from the groups that list it (when asked). */
    private static JSONObject item(Element e, String id, Map<String, JSONArray> parents) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Id", id);
        json.put("UniqueId", id);
        json.put("Name", e.getAttribute("Name"));
        json.put("Icon", e.getAttribute("IconId"));
        json.put("Description", e.getAttribute("Description"));
        json.put("EnumRights", 7);
        if (parents != null) {
            json.put("ParentsId", parents.containsKey(id) ? parents.get(id) : new JSONArray());
        }
        return json;
    }

    /** Distant access to a camera (when the portal data gives it): its still image and stream, with its login. */
    private String cameraMetaData(Element camera) {
        StringBuilder meta = new StringBuilder("<Data");
        attribute(meta, "IsPanEnabled", "true".equals(camera.getAttribute("IsPanEnabled")) ? "True" : "False");
        attribute(meta, "IsTiltEnabled", "true".equals(camera.getAttribute("IsTiltEnabled")) ? "True" : "False");
        attribute(meta, "IsZoomEnabled", "true".equals(camera.getAttribute("IsZoomEnabled")) ? "True" : "False");
        String urn = camera.getAttribute("Urn");
        DeviceProperties device = HouseServer.getInstance().getDeviceProperties(urn, false);
        if ("true".equals(data.getProperty("camera." + urn + ".distantAccess")) && device != null) {
            Map<String, String> p = device.Properties;
            attribute(meta, "DistantAccessActivated", "true");
            attribute(meta, "DistantStillImageUrl", cameraUrl(p, "StillImageUrl"));
            attribute(meta, "DistantStreamUrl", sourceFilterUrl(p));
            attribute(meta, "Login", p.get("Login"));
            attribute(meta, "Password", p.get("Password"));
        }
        return meta.append("/>").toString();
    }

    /**
     * The camera's stream in the form the portal gives it: a DomoveaSourceFilter address whose parameters name the
     * camera's address, port and path, the media type and the login.
     */
    private static String sourceFilterUrl(Map<String, String> camera) {
        try {
            URL stream = new URL(cameraUrl(camera, "MotionImageUrl"));
            return "http://" + stream.getHost() + ":" + stream.getPort() + "/DomoveaSourceFilter?ip=" + stream.getHost()
                    + "&port=" + stream.getPort() + "&URL=" + URLEncoder.encode(stream.getPath(), "UTF-8")
                    + "&MediaType=motionjpeg&login=" + URLEncoder.encode(camera.get("Login"), "UTF-8")
                    + "&password=" + URLEncoder.encode(camera.get("Password"), "UTF-8") + "&auth=true";
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A camera address of the house data: a full URL, or a path on the camera's address and port. */
    private static String cameraUrl(Map<String, String> camera, String property) {
        String url = camera.get(property);
        return url.startsWith("http") ? url : "http://" + camera.get("IpAddress") + ":" + camera.get("Port") + url;
    }

    private static void attribute(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("\"", "&quot;")
                    .replace("<", "&lt;")).append('"');
        }
    }

    private static List<Element> elements(Element parent, String tag) {
        List<Element> result = new ArrayList<Element>();
        NodeList list = parent.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            result.add((Element) n);
        }
        return result;
    }

    // ------------------------------------------------------------------ commands and statuses

    /**
     * {"Commands":[{"CommandName","ParameterValue","Ids"}],"Type"}: each command runs on the home server under its
     * local name, with the ';'-separated values as parameters 0, 1...
     */
    private JSONObject sendCommand(JSONObject command) throws JSONException {
        String type = command.getString("Type");
        JSONArray commands = command.getJSONArray("Commands");
        HouseServer house = HouseServer.getInstance();
        JSONObject result = error(NO_ERROR);
        for (int i = 0; i < commands.length(); i++) {
            JSONObject c = commands.getJSONObject(i);
            String webName = c.getString("CommandName");
            String action = data.getProperty("command." + type + "." + webName, data.getProperty("command." + webName, webName));
            Map<Integer, String> params = new HashMap<Integer, String>();
            String[] values = c.getString("ParameterValue").split(";", -1);
            for (int v = 0; v < values.length; v++) {
                if (values[v].length() > 0) {
                    params.put(v, data.getProperty("value." + action + "." + values[v], values[v]));
                }
            }
            JSONArray ids = c.getJSONArray("Ids");
            for (int k = 0; k < ids.length(); k++) {
                String id = ids.getString(k);
                try {
                    if ("Sequence".equals(type) || "HomeStatus".equals(type)) {
                        house.sendAutomationAction(new AutomationAction(Integer.parseInt(id), action, params));
                    } else if (webName.startsWith("command_")) {
                        // alarm: the code, then the target of all groups (command_general) or of group N
                        Map<Integer, Boolean> targets = new HashMap<Integer, Boolean>();
                        boolean on = "true".equalsIgnoreCase(params.get(1));
                        for (int g = 1; g <= 4; g++) {
                            if (webName.equals("command_general") || webName.equals("command_group" + g)) {
                                targets.put(g, on);
                            }
                        }
                        MethodResult r = house.sendDeviceAction(new SetAlarmGroupTargetDeviceAction(id, action, params,
                                params.get(0), targets));
                        SecurityStatusData security = house.getSecurityStatus();
                        result = error(((CheckCodeMethodResult) r).IsValid ? NO_ERROR : WRONG_CODE);
                        result.put("DetailInformations", new JSONArray()
                                .put(new JSONObject().put("Type", 0).put("Value", Boolean.toString(security.IsBlocked)))
                                .put(new JSONObject().put("Type", 1).put("Value", Integer.toString(security.NumberOfAttempts))));
                    } else {
                        house.sendDeviceAction(new DeviceAction(id, action, params));
                    }
                } catch (IllegalArgumentException e) {
                    return error(ITEM_DOES_NOT_EXIST);
                }
            }
        }
        return result;
    }

    /**
     * {"TypeStatuses":[{"Type","Ids"}],"Date"}: the states of the items, named as the portal names them (the
     * "state.Type.Name" entries of portal.properties); "Date" of the reply is the server time.
     */
    private JSONObject getStatuses(JSONObject request) throws JSONException {
        HouseServer house = HouseServer.getInstance();
        JSONArray typeStatuses = request.getJSONArray("TypeStatuses");
        JSONArray statuses = new JSONArray();
        for (int i = 0; i < typeStatuses.length(); i++) {
            String type = typeStatuses.getJSONObject(i).getString("Type");
            JSONArray ids = typeStatuses.getJSONObject(i).getJSONArray("Ids");
            JSONArray states = new JSONArray();
            for (int k = 0; k < ids.length(); k++) {
                String id = ids.getString(k);
                Map<String, String> properties = properties(house, type, id);
                if (properties == null) {
                    continue;
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> state : webStates(type, properties).entrySet()) {
                    list.put(new JSONObject().put("StateName", state.getKey()).put("StateValue", state.getValue()));
                }
                states.put(new JSONObject().put("ObjID", id).put("States", list));
            }
            statuses.put(new JSONObject().put("Type", type).put("States", states));
        }
        return error(NO_ERROR).put("Date", Long.toString(ticks(house.getServerTime()))).put("Statuses", statuses);
    }

    /** The home server's properties of an item, or null when it has none. */
    private static Map<String, String> properties(HouseServer house, String type, String id) {
        if ("Sequence".equals(type)) {
            AutomationProperties[] a = house.getAutomationsProperties(new int[] { intOf(id) }, false);
            if (a.length == 0) {
                return null;
            }
            // the next run (its scheduled date when it was moved), as the web writes dates
            Instance[] next = house.getSequenceInstances(intOf(id), 1);
            if (next.length > 0) {
                boolean moved = !next[0].ScheduledDate.startsWith("9999");
                a[0].Properties.put("NextLaunchDate", webDate(moved ? next[0].ScheduledDate : next[0].OriginalDate));
            }
            return a[0].Properties;
        }
        if ("HomeStatus".equals(type)) {
            return house.getAutomationsProperties(new int[0], true)[0].Properties;
        }
        DeviceProperties device = house.getDeviceProperties(id, true);
        if (device == null) {
            return null;
        }
        Map<String, String> p = new HashMap<String, String>(device.Metadata);
        p.putAll(device.Properties);
        if (p.containsKey("StillImageUrl")) {
            byte[] snapshot = fetch(cameraUrl(p, "StillImageUrl"), p.get("Login"), p.get("Password"));
            if (snapshot != null) {
                p.put("Snapshot", Base64.getEncoder().encodeToString(snapshot));
            }
        }
        return p;
    }

    /**
     * "state.Type.Name=Property [local=web ...]": the property's value, with the listed values renamed; a name with {n}
     * once for each number n = 1, 2... that the property has.
     */
    private Map<String, String> webStates(String type, Map<String, String> properties) {
        Map<String, String> result = new HashMap<String, String>();
        String prefix = "state." + type + ".";
        for (String key : data.stringPropertyNames()) {
            if (!key.startsWith(prefix)) {
                continue;
            }
            String[] spec = data.getProperty(key).trim().split("\\s+");
            for (int n = 1; n == 1 || key.contains("{n}") && properties.containsKey(spec[0].replace("{n}", "" + n)); n++) {
                String value = properties.get(spec[0].replace("{n}", "" + n));
                if (value == null) {
                    continue;
                }
                for (int i = 1; i < spec.length; i++) {
                    String[] pair = spec[i].split("=", 2);
                    if (pair[0].equals(value)) {
                        value = pair[1];
                        break;
                    }
                }
                result.put(key.substring(prefix.length()).replace("{n}", "" + n), value);
            }
        }
        return result;
    }

    /** The picture that a camera gives, fetched as the portal's relay does; null if the camera does not answer. */
    private static byte[] fetch(String url, String login, String password) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (login != null) {
                connection.setRequestProperty("Authorization", "Basic "
                        + Base64.getEncoder().encodeToString((login + ":" + (password == null ? "" : password)).getBytes("UTF-8")));
            }
            try {
                return connection.getResponseCode() == 200 ? readAll(connection.getInputStream()) : null;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ camera archives

    /** The house's camera archives, at most "count" of them. */
    private JSONObject getArchives(JSONObject request) throws JSONException {
        List<AResourceInfo> archives = HouseServer.getInstance().listResources(HouseServer.RESOURCE_ARCHIVE, null);
        JSONArray result = new JSONArray();
        long count = request.optLong("count", Integer.MAX_VALUE);
        for (int i = 0; i < archives.size() && result.length() < count; i++) {
            CameraArchiveInfo archive = (CameraArchiveInfo) archives.get(i);
            result.put(new JSONObject().put("Id", archive.Id).put("CameraId", archive.CameraURN)
                    .put("NotificationId", archive.NotificationId == null ? "" : archive.NotificationId)
                    .put("Date", ticks(archive.CreationDate)));
        }
        return error(NO_ERROR).put("Archives", result);
    }

    private JSONObject getArchivesImages(JSONArray ids) throws JSONException {
        JSONArray images = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            byte[] image = HouseServer.getInstance().readResource(ids.getString(i));
            if (image == null) {
                return error(ITEM_DOES_NOT_EXIST);
            }
            images.put(new JSONObject().put("Id", ids.getString(i)).put("Image", Base64.getEncoder().encodeToString(image)));
        }
        return error(NO_ERROR).put("Images", images);
    }

    private JSONObject removeArchives(JSONArray ids) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (!HouseServer.getInstance().deleteResource(ids.getString(i))) {
                return error(ITEM_DOES_NOT_EXIST);
            }
        }
        return error(NO_ERROR);
    }

    // ------------------------------------------------------------------ helpers

    /** A house date (ISO 8601 local time) as ticks, its wall-clock time counted as UTC. */
    private static long ticks(String isoLocal) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = format.parse(isoLocal);
            return UNIX_EPOCH_TICKS + date.getTime() * 10000;
        } catch (ParseException e) {
            throw new IllegalArgumentException(isoLocal, e);
        }
    }

    /** A house date (ISO 8601) as the web writes it: dd/MM/yyyy HH:mm:ss. */
    private static String webDate(String isoLocal) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(isoLocal);
            return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(isoLocal, e);
        }
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
