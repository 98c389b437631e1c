/*
 * Connects the app to a remote JSON web service over HTTPS. It logs in, keeps the session token,
 * lists houses and reads their configuration and item statuses, sends commands, and reads or
 * removes camera archives. Every request goes through callWebService, which wraps an HttpCall.
 * That call is queued on one command thread, or runs on the caller's thread when sameThread is
 * set. connect must come first: it stores the token and starts a 30 s status poll and a 90 s
 * house-info poll, and both polls do nothing while the token is null. clear shuts the executors
 * down. statusCache and the listeners come from ServerConnector and are shared with the background
 * threads. Many interface methods here are stubs that return null, an empty list or false.
 */
package com.welvera.android.domovea.builtin.connector.ws;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.EphemerideInfoData;
import com.welvera.android.domovea.builtin.bo.FavoriteIdentifier;
import com.welvera.android.domovea.builtin.bo.GatheringEnergy;
import com.welvera.android.domovea.builtin.bo.GatheringType;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.HouseStatus;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.bo.MeasureHistory;
import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.bo.SubscriptionHistory;
import com.welvera.android.domovea.builtin.bo.TariffChange;
import com.welvera.android.domovea.builtin.connector.BadParametersException;
import com.welvera.android.domovea.builtin.connector.HostSettings;
import com.welvera.android.domovea.builtin.connector.MeasureEnergyRawHistory;
import com.welvera.android.domovea.builtin.connector.RemoteHostSettings;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.JSONResult;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.common.Result;
import com.welvera.android.domovea.builtin.connector.common.ResultEnum;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.connector.data.CommandData;
import com.welvera.android.domovea.builtin.connector.data.CommandsData;
import com.welvera.android.domovea.builtin.connector.data.HouseConfigurationData;
import com.welvera.android.domovea.builtin.connector.data.HouseData;
import com.welvera.android.domovea.builtin.connector.data.HouseDataList;
import com.welvera.android.domovea.builtin.connector.data.HouseInfoData;
import com.welvera.android.domovea.builtin.connector.data.RequestStatusesData;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.automation.model.Trigger;
import com.welvera.android.domovea.builtin.services.command.Command;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.response.CheckCodeResult;
import com.welvera.android.domovea.builtin.services.command.response.CommandResponse;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryHeader;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationButtonEnum;
import com.welvera.android.domovea.builtin.services.status.StatusObjectFactory;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceModeEnum;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.services.status.camera.StatusCamera;
import com.welvera.android.domovea.builtin.services.timeprogram.model.ProgramException;
import com.welvera.android.domovea.builtin.services.timeprogram.model.TimeProgramItem;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.utils.json.JSONHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.ParseException;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Relies on members inherited from ServerConnector: statusCache, listenedDeviceIds,
 * statusListener, connectionListener and the two timeouts passed to super. Here statusCache is
 * only read or written inside synchronized (statusCache) blocks. Callers, the command thread and
 * the refresh threads all reach it, so any new access should take the same lock.
 */
public class WebServerConnector extends ServerConnector {

    private static final String TAG = WebServerConnector.class.getSimpleName();

    /**
     * Base address of the service. HttpCall appends the method name, so "GetStatuses" is posted to
     * this address followed by GetStatuses. The system property portal.url replaces this value
     * when it is set.
     */
    private static final String WEB_SERVICES_URL = "https://ws.example/WebApi.svc/";

    /**
     * Turns the JSON of GetHouses and GetHousesInfo into HouseData and HouseInfoData objects.
     */
    private BusinessObjectWebMapper businessObjectWebMapper = new BusinessObjectWebMapper();

    /**
     * Session token from login; null means logged out. The background tasks check it before
     * calling the server. HttpCall sends it Base64-encoded in the Authorization header. connect
     * sets it and clear resets it to null.
     */
    private String securityToken;

    /**
     * House id from the last getHouseInfo call. The house-info poll refreshes this house and does
     * nothing while it is null.
     */
    private String houseId;

    /**
     * The server "Date" value from the last GetStatuses reply, sent back as the request Date on
     * incremental refreshes. 0 is the start value; it is set again by clear and used on first
     * loading, and it asks for the full state.
     */
    private long lastUptateTime = 0;

    /**
     * Configuration version seen on the previous house-info poll. It is null until the first poll
     * seeds it from the current house.
     */
    private String lastConfigVersion = null;

    /**
     * Item types whose statuses still reach the listener but are not stored in statusCache.
     */
    private List<ItemTypeEnum> excludedTypeFromCache = new ArrayList<ItemTypeEnum>();

    /**
     * Last IsBlocked and NumberOfAttempts values returned by an alarm-code command, replayed for
     * SECURITY_STATUS_IDENTIFIER. It is null until such a reply carries details, and clear resets
     * it to null.
     */
    private Map<String, String> securityStatus = null;

    /* WebServerConnector variables */

    private final ScheduledExecutorService refreshExecutor = Executors.newScheduledThreadPool(1);

    /**
     * One thread runs both the house-info poll and the archive-cache refresh, so shutting it down
     * in clear stops both.
     */
    private final ScheduledExecutorService houseInfoRefreshExecutor = Executors.newScheduledThreadPool(1);

    /**
     * Single worker that runs queued callWebService requests one after another in submit order, so
     * at most one queued HTTP call is in flight at a time.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * Built once from the package info and device build values; sent as the User-agent header of
     * every request.
     */
    private final String userAgent;

    public WebServerConnector(Context ctx, int connectTimeoutMs, int readTimeoutMs) {

        // The superclass keeps both timeouts; HttpCall applies them to each new connection as
        // connectTimeoutMs and readTimeoutMs.
        super(connectTimeoutMs, readTimeoutMs);
        userAgent = prepareUserAgent(ctx);
    }

    private static String prepareUserAgent(Context ctx) {

        // Used when the package lookup throws. The catch swallows the exception, so the agent
        // string is still built.
        String version = "unknown";
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (Exception e) {

        }

        // Produces "name/version Manufacturer-Model Android/release". Example: name X, version
        // 1.2, manufacturer "Foo Bar", model "Z 1", release 9 gives "X/1.2 Foo-Bar-Z-1 Android/9".
        // Spaces become dashes so the manufacturer and model form one token.
        return ctx.getString(R.string.app_name) + "/" + version + " " + Build.MANUFACTURER.replace(" ", "-") + "-"
                + Build.MODEL.replace(" ", "-") + " Android/" + Build.VERSION.RELEASE;
    }

    /**
     * protocol call
     */
    @Override
    public HouseDataList getHouses() {

        // Makes two requests. GetHouses lists the houses, then GetHousesInfo supplies each house's
        // online flag, matched by houseId. A house with no matching info keeps its default online
        // value. If the info call fails, getHousesInfo returns an empty list and no flag is set.
        HouseDataList dataList = new HouseDataList();

        try {

            // Queued on the command thread with no params, so the HTTP body is empty.
            JSONResult result = callWebService("GetHouses", null, null, securityToken, false);

            if (result.isError()) {

                dataList = Result.createErrorResult(result.resultEnum, HouseDataList.class);

            } else {

                List<HouseData> houseList = new ArrayList<HouseData>();

                org.json.JSONArray HouseArray = result.jsonObject.getJSONArray("Houses");
                for (int i = 0; i < HouseArray.length(); i++) {
                    JSONObject house = HouseArray.getJSONObject(i);
                    houseList.add(businessObjectWebMapper.convertToHouseData(house));
                }

                dataList.datas = houseList;
            }

        } catch (JSONException e) {

            Log.e(TAG, "Error during getHouses", e);
            // A missing "Houses" key or a malformed entry throws here, and the whole list is
            // replaced by an error result.
            dataList = Result.createErrorResult(ResultEnum.teResult_ERROR, HouseDataList.class);
        }

        List<HouseInfoData> infos = getHousesInfo();

        for (HouseData data : dataList.datas) {

            // Stops at the first info with the same houseId. Example: houses A and B with info
            // only for B leaves A unchanged and gives B its info's isOnline.
            for (HouseInfoData info : infos) {
                if (info.houseId.equals(data.houseId)) {
                    data.online = info.isOnline;
                    break;
                }
            }

        }

        return dataList;
    }

    @Override
    public HouseConfigurationData getHouseConfiguration(String houseId) {

        // All five lists are read from one GetHouseConfiguration reply. A JSONException in any of
        // them, such as a missing "Cameras" array, turns the whole result into an error, so a
        // partial configuration is never returned.
        HouseConfigurationData result = new HouseConfigurationData();

        try {

            JSONObject params = new JSONObject();
            params.put("houseId", houseId);
            JSONResult jsonResult = callWebService("GetHouseConfiguration", null, params, securityToken, false);

            if (jsonResult.isError()) {
                result = Result.createErrorResult(jsonResult.resultEnum, HouseConfigurationData.class);
            } else {

                JSONObject jsonObj = jsonResult.jsonObject;

                result.deviceList = getDevices(jsonObj);
                result.sequenceList = getSequences(jsonObj);
                result.cameraList = getCameras(jsonObj);
                result.groupList = getGroups(jsonObj);
                result.houseStatusList = getHouseStatuses(jsonObj);
            }

        } catch (JSONException e) {
            Log.e(TAG, "Error during getHouseConfiguration", e);
            result = Result.createErrorResult(ResultEnum.teResult_ERROR, HouseConfigurationData.class);
        }

        return result;
    }

    private List<Device> getDevices(JSONObject json) throws JSONException {

        List<Device> devices = new ArrayList<Device>();

        // The "Devices" array must exist, or the JSONException propagates to
        // getHouseConfiguration.
        JSONArray array = json.getJSONArray("Devices");

        for (int i = 0; i < array.length(); i++) {

            JSONObject deviceJson = array.getJSONObject(i);

            // Entries whose Type is unknown to ItemTypeEnum are logged and skipped, so the
            // returned list can be shorter than the array.
            ItemTypeEnum teItemType = ItemTypeEnum.getByName(deviceJson.getString("Type"));

            if (teItemType == null) {
                Log.w(TAG, "Unknow type found in JSON : " + deviceJson.getString("Type"));
                continue;
            }

            Device device = new Device();

            device.objectType = teItemType.id;
            // clean turns an empty string into null. The Id, Name, Icon, Description, EnumRights,
            // ParentsId and MetaData keys must all be present, or getString or getInt throws.
            device.objectId = clean(deviceJson.getString("Id"));
            device.objectName = clean(deviceJson.getString("Name"));
            device.iconPath = clean(deviceJson.getString("Icon"));
            device.objectDescription = clean(deviceJson.getString("Description"));
            device.rights = deviceJson.getInt("EnumRights");

            device.parentsId = JSONHelper.toList(deviceJson.getJSONArray("ParentsId"));

            // The map is keyed by MetadataEnum id, as built by extractExtendedData.
            device.metadata = extractExtendedData(deviceJson.getString("MetaData"));

            // Only the exact text "True" sets the flag. "true" or a missing entry leaves it false.
            device.excludedFromGroup = "True".equals(device.metadata.get(MetadataEnum.GROUP_AGGREGATION_EXCLUSION.id));

            // UniqueId is optional and stays unset when the key is absent.
            if (deviceJson.has("UniqueId")) {
                device.uniqueId = deviceJson.getString("UniqueId");
            }

            devices.add(device);

        }

        return devices;
    }

    private List<HouseStatus> getHouseStatuses(JSONObject json) throws JSONException {

        List<HouseStatus> statuses = new ArrayList<HouseStatus>();

        JSONArray array = json.getJSONArray("HouseStatus");

        for (int i = 0; i < array.length(); i++) {

            JSONObject houseStatus = array.getJSONObject(i);

            HouseStatus status = new HouseStatus();

            // Every entry gets type HOUSE_STATUS whatever the JSON holds. Unlike devices, no
            // ParentsId or MetaData is read.
            status.objectType = ItemTypeEnum.HOUSE_STATUS.id;
            status.objectId = clean(houseStatus.getString("Id"));
            status.objectName = clean(houseStatus.getString("Name"));
            status.iconPath = clean(houseStatus.getString("Icon"));
            status.objectDescription = clean(houseStatus.getString("Description"));
            status.rights = houseStatus.getInt("EnumRights");

            if (houseStatus.has("UniqueId")) {
                status.uniqueId = houseStatus.getString("UniqueId");
            }
            statuses.add(status);

        }

        return statuses;
    }

    private List<Sequence> getSequences(JSONObject json) throws JSONException {

        List<Sequence> statuses = new ArrayList<Sequence>();

        JSONArray array = json.getJSONArray("Sequences");

        for (int i = 0; i < array.length(); i++) {

            JSONObject groupJson = array.getJSONObject(i);

            Sequence sequence = new Sequence();

            // Same field mapping as devices, but the type is fixed to SEQUENCE, no entry is
            // skipped and no metadata is read.
            sequence.objectType = ItemTypeEnum.SEQUENCE.id;
            sequence.objectId = clean(groupJson.getString("Id"));
            sequence.objectName = clean(groupJson.getString("Name"));
            sequence.iconPath = clean(groupJson.getString("Icon"));
            sequence.objectDescription = clean(groupJson.getString("Description"));
            sequence.rights = groupJson.getInt("EnumRights");

            sequence.parentsId = JSONHelper.toList(groupJson.getJSONArray("ParentsId"));

            if (groupJson.has("UniqueId")) {
                sequence.uniqueId = groupJson.getString("UniqueId");
            }

            statuses.add(sequence);

        }

        return statuses;
    }

    private List<Group> getGroups(JSONObject json) throws JSONException {

        List<Group> statuses = new ArrayList<Group>();

        JSONArray array = json.getJSONArray("Groups");

        for (int i = 0; i < array.length(); i++) {

            JSONObject groupJson = array.getJSONObject(i);

            Group group = new Group();

            // The type is fixed to GROUP. ParentsId is read but no metadata, and no entry is
            // skipped.
            group.objectType = ItemTypeEnum.GROUP.id;
            group.objectId = clean(groupJson.getString("Id"));
            group.objectName = clean(groupJson.getString("Name"));
            group.iconPath = clean(groupJson.getString("Icon"));
            group.objectDescription = clean(groupJson.getString("Description"));
            group.rights = groupJson.getInt("EnumRights");

            group.parentsId = JSONHelper.toList(groupJson.getJSONArray("ParentsId"));

            if (groupJson.has("UniqueId")) {
                group.uniqueId = groupJson.getString("UniqueId");
            }
            statuses.add(group);

        }

        return statuses;
    }

    private List<Camera> getCameras(JSONObject json) throws JSONException {

        List<Camera> statuses = new ArrayList<Camera>();

        JSONArray array = json.getJSONArray("Cameras");

        for (int i = 0; i < array.length(); i++) {

            JSONObject groupJson = array.getJSONObject(i);

            // As with devices, cameras with an unknown Type are logged and left out.
            ItemTypeEnum teItemType = ItemTypeEnum.getByName(groupJson.getString("Type"));

            if (teItemType == null) {
                Log.w(TAG, "Unknow type found in JSON : " + groupJson.getString("Type"));
                continue;
            }

            Camera camera = new Camera();

            camera.objectType = teItemType.id;
            camera.objectId = clean(groupJson.getString("Id"));
            camera.objectName = clean(groupJson.getString("Name"));
            camera.iconPath = clean(groupJson.getString("Icon"));
            camera.objectDescription = clean(groupJson.getString("Description"));
            camera.rights = groupJson.getInt("EnumRights");

            camera.parentsId = JSONHelper.toList(groupJson.getJSONArray("ParentsId"));
            Map<Integer, String> metadatas = extractExtendedData(groupJson.getString("MetaData"));
            // The zoom, pan and tilt flags need the exact text "True".
            camera.zoom = "True".equals(metadatas.get(MetadataEnum.ZOOM_ENABLED.id));
            camera.pan = "True".equals(metadatas.get(MetadataEnum.PAN_ENABLED.id));
            camera.tilt = "True".equals(metadatas.get(MetadataEnum.TILT_ENABLED.id));

            // Boolean.parseBoolean ignores case, so "TRUE" enables distant access while the same
            // text would leave zoom false. When distant access is off, the login, password and
            // stream URLs stay unset.
            boolean distantAccessActivated = metadatas.containsKey(MetadataEnum.DISTANT_ACCESS_ACTIVATED.id)
                    && Boolean.parseBoolean(metadatas.get(MetadataEnum.DISTANT_ACCESS_ACTIVATED.id));
            if (distantAccessActivated) {
                camera.cameraLogin = metadatas.get(MetadataEnum.DISTANT_LOGIN.id);
                camera.cameraPassword = metadatas.get(MetadataEnum.DISTANT_PASSWORD.id);
                camera.stillImageStream = metadatas.get(MetadataEnum.DISTANT_STILLIMAGE_URL.id);
                camera.mjpegStream = metadatas.get(MetadataEnum.DISTANT_STREAM_URL.id);
                // An empty login or password becomes null, matching what clean does for the other
                // fields.
                if (camera.cameraLogin != null && camera.cameraLogin.length() == 0) {
                    camera.cameraLogin = null;
                }
                if (camera.cameraPassword != null && camera.cameraPassword.length() == 0) {
                    camera.cameraPassword = null;
                }
            }

            if (groupJson.has("UniqueId")) {
                camera.uniqueId = groupJson.getString("UniqueId");
            }

            statuses.add(camera);

        }

        return statuses;
    }

    /**
     * Parses MetaData as XML. Each attribute of every Data element whose name
     * MetadataEnum.getByRemoteName recognises is stored under that enum's id. Unknown attributes
     * are dropped, and a later Data element overwrites an earlier value for the same key. On a
     * parse error the error is logged and the entries read so far are returned. The annotation
     * silences lint's advice to use a SparseArray for the integer keys.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> extractExtendedData(String metaData) {

        HashMap<Integer, String> result = new HashMap<Integer, String>();

        // The server may send the literal text "null" instead of an empty value
        if (metaData == null || metaData.equals("null")) {
            return result;
        }

        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(metaData));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                // At START_DOCUMENT getName yields null, so only START_TAG events named Data add
                // entries.
                if (eventType == XmlPullParser.START_TAG || eventType == XmlPullParser.START_DOCUMENT) {
                    name = parser.getName();
                    if ("Data".equals(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {

                            String key = parser.getAttributeName(i);

                            MetadataEnum data = MetadataEnum.getByRemoteName(key);

                            if (data != null) {
                                result.put(data.id, parser.getAttributeValue(i));
                            }

                        }
                    }
                }
                // Moves to the next parse event; the loop ends at END_DOCUMENT.
                eventType = parser.next();
            }

        } catch (Exception e) {
            Log.e(TAG, "Metadata parsing fail", e);
        }

        return result;
    }

    /**
     * When sameThread is false, the call is queued on the single command thread. Queued calls run
     * one at a time in submit order, and the caller blocks until its own call finishes. When
     * sameThread is true, the call runs on the caller's thread and does not wait behind the queue.
     * In both paths a thrown exception is logged and an error result is returned.
     */
    private JSONResult callWebService(String method, String resultName, JSONObject params, String authHeader, boolean sameThread) {

        JSONResult result = null;

        // One call object serves both paths, so request building and reply parsing are the same
        // whichever thread runs it.
        HttpCall call = new HttpCall(method, resultName, params, authHeader);

        if (!sameThread) {

            // An interrupt or an exception inside the call gives an error result.
            Future<JSONResult> futur = commandExecutor.submit(call);
            try {
                result = futur.get();
            } catch (InterruptedException e) {
                Log.e(TAG, "Error in http calling queue", e);
                // Restores the interrupt flag, so the caller still sees the interruption after it
                // receives the error result.
                Thread.currentThread().interrupt();
                result = Result.createErrorResult(ResultEnum.teResult_ERROR, JSONResult.class);
            } catch (ExecutionException e) {
                Log.e(TAG, "Error in http calling queue", e);
                result = Result.createErrorResult(ResultEnum.teResult_ERROR, JSONResult.class);
            }

        } else {

            try {
                // Runs on the caller's thread with its own connection, so it can be in flight at
                // the same time as a queued call.
                result = call.call();
            } catch (Exception e) {
                Log.e(TAG, "Error in http calling", e);
                result = Result.createErrorResult(ResultEnum.teResult_ERROR, JSONResult.class);
            }
        }

        return result;
    }

    /**
     * protocol call
     */
    @Override
    public Result connect(HostSettings settings) {

        // Posts username and password to login and reads the token and user fields from
        // "loginResult". On success it starts the status and house-info polls. Any exception gives
        // an error result, including a settings object that is not a RemoteHostSettings.
        Result result;

        try {

            RemoteHostSettings remoteSettings = (RemoteHostSettings) settings;
            JSONObject params = new JSONObject();
            params.put("username", remoteSettings.getLogin());
            params.put("password", remoteSettings.getPassword());
            // Sent without an auth header, because this call is what obtains the token. The
            // resultName "loginResult" makes HttpCall read Error from inside that object.
            JSONResult jsonResult = callWebService("login", "loginResult", params, null, false);

            if (jsonResult.isError()) {
                result = Result.createErrorResult(jsonResult.resultEnum, LoginData.class);
            } else {
                JSONObject json = jsonResult.jsonObject.getJSONObject("loginResult");
                securityToken = json.getString("Token");
                LoginData data = new LoginData();
                data.userName = json.getString("UserName");
                data.userEmail = json.getString("UserEmail");
                data.token = securityToken;
                result = data;
                // The polls start only after the token is stored, because both skip their work
                // while securityToken is null.
                initPeriodicalStatusRefresh();
                initPeriodicalHouseInfoRefresh();
            }

        } catch (Exception e) {

            Log.e(TAG, "Error during login", e);
            result = Result.createErrorResult(ResultEnum.teResult_ERROR, LoginData.class);
        }
        return result;
    }

    @Override
    public void disconnect() {
        // Logout runs on the caller's thread (sameThread true), so it does not wait behind queued
        // calls. Local state is cleared only when a token existed. Any exception is rethrown as
        // IllegalStateException. HttpCall does not parse the logout reply.
        try {

            if (securityToken != null) {
                callWebService("logout", null, null, securityToken, true);
                clear();

            }

        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void clear() {

        // Forgets the session and the incremental date, shuts both executors, drops the cached
        // security status, then lets the base class clear its state.
        securityToken = null;
        lastUptateTime = 0;

        // After shutdown no new periodic runs start. sendCommand checks isShutdown and skips its
        // delayed refresh from then on.
        stopPeriodicalStatusRefresh();
        stopPeriodicalHouseInfoRefresh();

        securityStatus = null;

        super.clear();
    }

    @Override
    public ServerType getServerType() {
        return ServerType.WEB;
    }

    @Override
    public HouseInfoData getHouseInfo(String houseId) {

        // Stores houseId for the periodic poll, asks GetHousesInfo for that house with modeEnum
        // "1", and returns the first mapped entry. The connection listener is told the online
        // state for error results too, using that result's isOnline.
        this.houseId = houseId;

        HouseInfoData result = new HouseInfoData();

        try {

            JSONObject params = new JSONObject();
            params.put("modeEnum", "1");
            params.put("id", houseId);

            JSONResult jsonResult = callWebService("GetHousesInfo", null, params, securityToken, false);

            if (jsonResult.isError()) {
                result = Result.createErrorResult(jsonResult.resultEnum, HouseInfoData.class);
            } else {

                List<HouseInfoData> houseDataList = businessObjectWebMapper.convertToHouseInfoData(jsonResult.jsonObject);
                // Only the first entry of the mapped list is used.
                result = houseDataList.get(0);

            }

            if (connectionListener != null) {
                connectionListener.fireServerDisponibility(result.isOnline);
            }

        } catch (JSONException e) {

            Log.e(TAG, "Error during getHouseInfo for house id: " + houseId, e);
            result = Result.createErrorResult(ResultEnum.teResult_ERROR, HouseInfoData.class);

        }

        return result;
    }

    private List<HouseInfoData> getHousesInfo() {

        // Without params the reply covers every house. A failed call or JSON error gives an empty
        // list rather than an error result.
        List<HouseInfoData> result = new ArrayList<HouseInfoData>();

        try {

            JSONResult jsonResult = callWebService("GetHousesInfo", null, null, securityToken, false);

            if (!jsonResult.isError()) {
                result = businessObjectWebMapper.convertToHouseInfoData(jsonResult.jsonObject);
            }

        } catch (JSONException e) {

            Log.e(TAG, "Error during getHouseInfo for house id: " + houseId, e);
        }

        return result;
    }

    private static JSONObject parseCommandsData(CommandsData commandsData) throws JSONException {

        // Serialises the commands. For a map with one type key the body is
        // {"command":{"Commands":[{"CommandName":..,"ParameterValue":..,"Ids":[..]}],"Type":key}},
        // where Ids holds each BaseIdentifier's objectIdentifier.
        JSONObject obj = new JSONObject();
        JSONObject root = new JSONObject();
        JSONArray commands;
        JSONObject command;

        for (Map.Entry<String, List<CommandData>> typeCommandsData : commandsData.typeCommands.entrySet()) {

            commands = new JSONArray();

            for (CommandData commandData : typeCommandsData.getValue()) {

                command = new JSONObject();

                command.put("CommandName", commandData.commandName);
                command.put("ParameterValue", commandData.parameterValue);

                JSONArray ids = new JSONArray();

                for (BaseIdentifier identifier : commandData.ids) {

                    ids.put(identifier.objectIdentifier);
                }

                command.put("Ids", ids);

                commands.put(command);

            }

            root.put("Commands", commands);
            root.put("Type", typeCommandsData.getKey());
        }

        obj.put("command", root);
        // Logs the full request body at debug level.
        Log.d(TAG, obj.toString());

        return obj;

    }

    private static JSONObject parseRequestStatusesData(RequestStatusesData request) throws JSONException {

        // Builds {"req":{"TypeStatuses":[{"Type":name,"Ids":[..]},..],"Date":timestamp}} with one
        // TypeStatuses element per map entry. Example: two lights and one group give two elements,
        // and the group's element has Type "GroupedCommands".
        JSONObject root = new JSONObject();
        JSONObject req = new JSONObject();

        JSONObject typeStatus;
        JSONArray typeStatuses = new JSONArray();
        for (Map.Entry<String, List<BaseIdentifier>> entry : request.identifiersByType.entrySet()) {

            typeStatus = new JSONObject();
            typeStatus.put("Type", entry.getKey());

            JSONArray ids = new JSONArray();
            for (BaseIdentifier identifier : entry.getValue()) {
                ids.put(identifier.objectIdentifier);
            }

            typeStatus.put("Ids", ids);

            typeStatuses.put(typeStatus);
        }

        req.put("TypeStatuses", typeStatuses);
        req.put("Date", request.timestamp);

        root.put("req", req);

        return root;

    }

    private Result sendCommand(CommandsData commandsData) {
        // Starts as an error result, so a JSON failure while building the body returns ERROR
        // without sending a request.
        Result result = Result.createErrorResult(ResultEnum.teResult_ERROR, JSONResult.class);
        try {
            JSONObject params = parseCommandsData(commandsData);
            result = callWebService("SendCommand", null, params, securityToken, false);
        } catch (JSONException e) {
            Log.e(TAG, "Error while sending commands", e);
        }
        return result;
    }

    @Override
    public CommandResponse sendCommand(final Command command) {

        // Sends the command, then schedules a one-off status read of the commanded item one second
        // later on the status thread. The six alarm-target commands get a CheckCodeResult that
        // carries code validity and security details. Any other command returns
        // CommandResponse(true) only when the call succeeded.
        CommandsData commands = WebCommands.createCommandsData(command);

        Result result = sendCommand(commands);

        // Checked first, because a shut-down executor rejects new tasks.
        if (!refreshExecutor.isShutdown() && !refreshExecutor.isTerminated()) {
            refreshExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    if (securityToken != null) {
                        try {
                            // Passing false for both firstLoading and useCache forces a server
                            // request for this id, incremental from lastUptateTime.
                            getAutomationItemsStatus(Collections.singletonList(command.baseIdentifier), false, false);
                        } catch (Exception e) {
                            Log.e(TAG, "Unexcepted error while refreshibg statuses", e);
                        }

                    }
                }
            }, 1, TimeUnit.SECONDS);
        } else {
            Log.w(TAG, "Status refresh ignored because pool is closed");
        }

        CommandResponse response = new CommandResponse(false);

        if ((command.teCommand == CommandEnum.ALARMCONTROLNEW_SETALARMTARGET)
                || (command.teCommand == CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET1)
                || (command.teCommand == CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET2)
                || (command.teCommand == CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET3)
                || (command.teCommand == CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET4)
                || (command.teCommand == CommandEnum.ALARMZONE_SETALARMTARGET)) {

            // Validity mirrors the call's error flag: an error result means the code was refused.
            response = new CheckCodeResult(true);

            if (result.isError()) {
                ((CheckCodeResult) response).isValid = false;
            } else {
                ((CheckCodeResult) response).isValid = true;
            }

            try {

                Map<String, String> props = new HashMap<String, String>();

                result = (JSONResult) result;

                // HttpCall keeps jsonObject on results marked ERROR because of a non-zero Error
                // code, so the details can be read for a refused code too.
                JSONObject globalResponse = ((JSONResult) result).jsonObject;

                if (globalResponse == null) {

                    Log.w(TAG, "Bad command response returned by the server");

                } else {

                    JSONArray details = globalResponse.getJSONArray("DetailInformations");

                    for (int i = 0; i < details.length(); i++) {

                        JSONObject obj = details.getJSONObject(i);

                        // Type 0 gives IsBlocked and type 1 gives NumberOfAttempts; other types
                        // are ignored. Example: [{"Type":1,"Value":"2"}] gives
                        // {NumberOfAttempts=2}.
                        int type = obj.getInt("Type");

                        if (type == 0) {

                            props.put("IsBlocked", obj.getString("Value"));

                        } else if (type == 1) {

                            props.put("NumberOfAttempts", obj.getString("Value"));
                        }
                    }

                    // Stored so that later status loads for SECURITY_STATUS_IDENTIFIER replay
                    // these values.
                    securityStatus = props;
                    if (statusListener != null) {
                        statusListener.statusChanged(BaseIdentifier.SECURITY_STATUS_IDENTIFIER, props, getServerType(), true, null);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Result parsing error", e);
            }

        } else {

            if (!result.isError()) {
                response = new CommandResponse(true);
            }
        }

        return response;
    }

    @Override
    public void loadAutomationItemsStatus(List<BaseIdentifier> identifiers, boolean nocache) {
        // The nocache flag is not consulted. This is the first-loading mode: cached ids are
        // replayed and uncached ones are fetched with Date 0.
        Log.d(TAG, "Retrieving statuses");
        getAutomationItemsStatus(identifiers, true, false);
    }

    @Override
    public void loadAutomationItemsStatus() {
        // Reloads every id in listenedDeviceIds.
        loadAutomationItemsStatus(listenedDeviceIds, true);
    }

    @Override
    public void resendAutomationItemsStatus(List<BaseIdentifier> identifiers) {
        // Replay only: with useCache true no request is sent, so only cached statuses reach the
        // listener.
        getAutomationItemsStatus(identifiers, false, true);
    }

    private void getAutomationItemsStatus(List<BaseIdentifier> identifiers, boolean firstLoading, boolean useCache) {

        // Callers use three modes. (true, false) is first loading, (false, true) replays the
        // cache, and (false, false) is the periodic or post-command refresh. Example: a first load
        // of A, which is cached, and B, which is not, replays A at once and requests B with Date
        // 0.
        RequestStatusesData requestStatuses = new RequestStatusesData();

        synchronized (statusCache) {
            for (BaseIdentifier identifier : identifiers) {

                // The security pseudo-item is never fetched. It is answered from securityStatus,
                // and only when that and a listener exist.
                if (identifier == BaseIdentifier.SECURITY_STATUS_IDENTIFIER) {

                    if (securityStatus != null && statusListener != null) {

                        statusListener.statusChanged(identifier, securityStatus, getServerType(), true, null);
                    }

                } else if ((!firstLoading && !useCache) || (!statusCache.containsKey(identifier)) || statusListener == null) {

                    String typeName;

                    // Groups are requested under the name "GroupedCommands", and the reply is
                    // mapped back to GROUP further down.
                    if (identifier.teItemType == ItemTypeEnum.GROUP) {
                        typeName = "GroupedCommands";
                    } else {
                        typeName = identifier.teItemType.name;
                    }

                    List<BaseIdentifier> ids = requestStatuses.identifiersByType.get(typeName);

                    if (ids == null) {
                        ids = new ArrayList<BaseIdentifier>();
                        requestStatuses.identifiersByType.put(typeName, ids);
                    }

                    ids.add(identifier);

                } else {
                    statusListener.statusChanged(identifier, statusCache.get(identifier), getServerType(), true, null);
                }
            }
        }

        // The network step happens only when the cache is not being replayed.
        if (!useCache) {

            if (firstLoading) {
                requestStatuses.timestamp = 0;
            } else {
                requestStatuses.timestamp = lastUptateTime;
            }

            // Skips the request when another connector has become current or when nothing needs
            // fetching.
            if (ServicesContext.getInstance().currentConnector == this && !requestStatuses.identifiersByType.isEmpty()) {
                try {

                    JSONObject json = parseRequestStatusesData(requestStatuses);

                    JSONResult result = callWebService("GetStatuses", null, json, securityToken, false);

                    if (!result.isError()) {

                        // Saved before the statuses are parsed, so the next incremental request
                        // uses this server date even if later parsing fails.
                        lastUptateTime = Long.parseLong(result.jsonObject.getString("Date"));

                        JSONArray statuses = result.jsonObject.getJSONArray("Statuses");

                        // Filled first and copied afterwards, so the cache lock is not held while
                        // parsing and the listener callbacks run outside the lock.
                        Map<BaseIdentifier, Map<String, String>> transientStatusCache = new HashMap<BaseIdentifier, Map<String, String>>();

                        for (int i = 0; i < statuses.length(); i++) {

                            JSONObject status = statuses.getJSONObject(i);

                            ItemTypeEnum type = ItemTypeEnum.getByName(status.getString("Type"));
                            if (status.getString("Type").equals("GroupedCommands")) {
                                type = ItemTypeEnum.GROUP;
                            }
                            JSONArray statesList = status.getJSONArray("States");

                            for (int j = 0; j < statesList.length(); j++) {

                                JSONObject device = statesList.getJSONObject(j);

                                BaseIdentifier identifier = new BaseIdentifier();
                                identifier.teItemType = type;
                                // Identifiers are rebuilt from the reply, so cache hits depend on
                                // BaseIdentifier's equals and hashCode matching the callers' ids.
                                identifier.objectIdentifier = device.getString("ObjID");

                                JSONArray states = device.getJSONArray("States");

                                Map<String, String> statesMap = new HashMap<String, String>();

                                for (int k = 0; k < states.length(); k++) {
                                    JSONObject state = states.getJSONObject(k);
                                    // A later entry with the same StateName overwrites an earlier
                                    // one.
                                    statesMap.put(state.getString("StateName"), state.getString("StateValue"));
                                }

                                transientStatusCache.put(identifier, statesMap);

                            }

                        }

                        synchronized (statusCache) {
                            for (Map.Entry<BaseIdentifier, Map<String, String>> entry : transientStatusCache.entrySet()) {
                                if (!excludedTypeFromCache.contains(entry.getKey().teItemType)) {
                                    statusCache.put(entry.getKey(), entry.getValue());
                                }
                            }
                        }

                        if (statusListener != null) {
                            for (Map.Entry<BaseIdentifier, Map<String, String>> entry : transientStatusCache.entrySet()) {
                                statusListener.statusChanged(entry.getKey(), entry.getValue(), getServerType(), true, null);
                            }
                        }

                    }

                } catch (JSONException e) {

                    Log.e(TAG, "Error while rerieving items statuses", e);
                }
            }

        }
    }

    /**
     * Runs every 30 s on refreshExecutor and skips its work while logged out or when nothing is
     * listened to. Exceptions are caught because ScheduledExecutorService stops rescheduling a
     * periodic task that throws.
     */
    private final Runnable loadStatusRunnable = new Runnable() {

        @Override
        public void run() {

            if (securityToken != null) {

                if (listenedDeviceIds != null) {
                    try {
                        getAutomationItemsStatus(listenedDeviceIds, false, false);
                    } catch (Exception e) {
                        Log.e(TAG, "Unexcepted error while refreshibg statuses", e);
                    }
                }
            }
        }
    };

    private void initPeriodicalStatusRefresh() {

        // First run 30 s after login, then every 30 s. The pool has one thread, so a run never
        // overlaps the previous one or a post-command refresh.
        refreshExecutor.scheduleAtFixedRate(loadStatusRunnable, 30, 30, TimeUnit.SECONDS);
    }

    private void stopPeriodicalStatusRefresh() {
        if (refreshExecutor != null) {
            // Lets a running task finish but starts no further runs.
            refreshExecutor.shutdown();
        }
    }

    @Override
    protected void initArchiveCache(String houseId) {
        // The base class sets up the archive cache first, then a refresh is scheduled every 90 s
        // on houseInfoRefreshExecutor.
        super.initArchiveCache(houseId);

        initArchiveCacheRefresh();
    }

    private void initArchiveCacheRefresh() {

        houseInfoRefreshExecutor.scheduleAtFixedRate(refreshArchiveCacheRunnable, 90, 90, TimeUnit.SECONDS);
    }

    private final Runnable refreshArchiveCacheRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on the same thread as the house-info poll, and unlike that poll it does not
            // check the token.
            refreshArchiveCache();
        }
    };

    private final Runnable loadHouseInfoRunnable = new Runnable() {

        @Override
        public void run() {

            // Needs both a session and a houseId set by getHouseInfo. Exceptions are caught so
            // that the periodic schedule keeps running.
            if (securityToken != null && houseId != null) {

                try {
                    HouseInfoData infos = getHouseInfo(houseId);

                    if (connectionListener != null) {
                        // The first run seeds the value from the current house, so the first
                        // comparison is against the configuration already loaded.
                        if (lastConfigVersion == null) {
                            lastConfigVersion = ServicesContext.getInstance().currentHouse.houseConfigurationVersion;
                        }

                        // Example: stored "5" and server "6" fire fireConfigurationChanged, then
                        // "6" is stored, so each change fires once.
                        if (!infos.versionConfiguration.equals(lastConfigVersion)) {
                            connectionListener.fireConfigurationChanged(null);
                        }
                        lastConfigVersion = infos.versionConfiguration;
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Unexcepted error while refreshing statuses", e);
                }
            }
        }
    };

    private void initPeriodicalHouseInfoRefresh() {

        // Same 90 s cadence and single thread as the archive refresh, so the two tasks run one
        // after the other.
        houseInfoRefreshExecutor.scheduleAtFixedRate(loadHouseInfoRunnable, 90, 90, TimeUnit.SECONDS);
    }

    private void stopPeriodicalHouseInfoRefresh() {
        if (houseInfoRefreshExecutor != null) {
            houseInfoRefreshExecutor.shutdown();
        }
    }

    @Override
    public byte[] getIcon(String iconId) {

        return null;
    }

    private static final String clean(String str) {
        // Maps an empty string to null and returns any other string unchanged.
        return (str.length() == 0) ? null : str;
    }

    /**
     * Copies the wall-clock fields of the given calendar into a UTC calendar, so local time is
     * read as if it were UTC. It then returns milliseconds times 10000 plus the reference.
     * Example: 1970-01-01 00:00:00.000 gives 0 ms and so 621355968000000000; one second later adds
     * 10,000,000.
     */
    private static long calendarToTicks(Calendar calendar) {

        // By the formula below, 0 ms since 1970-01-01 00:00 UTC maps to exactly this tick value.
        long unixTimeRefTicks = 621355968000000000L;

        Calendar utcCal = Calendar.getInstance();
        utcCal.setTimeZone(TimeZone.getTimeZone("GMT:0:00"));

        utcCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        utcCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        utcCal.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        utcCal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        utcCal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        utcCal.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        utcCal.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
        long time = utcCal.getTimeInMillis() * 10000;

        return unixTimeRefTicks + time;

    }

    /**
     * Inverse of calendarToTicks. It subtracts the reference, divides by 10000 (dropping
     * sub-millisecond ticks), reads the UTC fields and sets them on a calendar in the default
     * zone, so wall-clock time round-trips. Example: reference plus 36,000,000,000 gives 3,600,000
     * ms, which is 01:00:00 on 1970-01-01 local time. Milliseconds are not copied.
     */
    private static Calendar ticksToCalendar(long ticks) {

        long unixTimeRefTicks = 621355968000000000L;

        long time = (ticks - unixTimeRefTicks) / 10000;

        Calendar utcCal = GregorianCalendar.getInstance();
        utcCal.setTimeZone(TimeZone.getTimeZone("GMT:0:00"));
        utcCal.setTimeInMillis(time);

        Calendar cal = GregorianCalendar.getInstance();
        cal.set(Calendar.YEAR, utcCal.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, utcCal.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, utcCal.get(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, utcCal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, utcCal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, utcCal.get(Calendar.SECOND));

        return cal;

    }

    @Override
    public List<Archive> getArchives(String houseId, BaseIdentifier cameraId, Calendar startDateTicks, Calendar endDateTicks)
            throws BadParametersException {

        // Both bounds are required, and they are rejected before any request is sent.
        if (startDateTicks == null || endDateTicks == null) {
            throw new BadParametersException();
        }

        // Asks for the house's archives in the range, then keeps only those of cameraId strictly
        // inside it. An archive dated exactly at the start or end is dropped. On a JSON error the
        // entries collected so far are returned.
        List<Archive> archiveList = new ArrayList<Archive>();

        // count and filterMode are sent as strings, with the same values in every GetArchives call
        // here.
        String count = "2147483047";
        String filterMode = "3";

        JSONObject params = new JSONObject();

        try {

            params.put("filterMode", filterMode);
            params.put("count", count);
            params.put("startDateTicks", calendarToTicks(startDateTicks));
            params.put("endDateTicks", calendarToTicks(endDateTicks));
            params.put("houseId", houseId);

            JSONResult result = callWebService("GetArchives", null, params, securityToken, false);

            // A null result or a result without a body gives an empty list instead of an
            // exception.
            JSONArray jsonArray = (result == null || result.jsonObject == null) ? null : result.jsonObject.getJSONArray("Archives");

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject archiveJson = jsonArray.getJSONObject(i);

                    Archive archive = new Archive();
                    archive.archiveId = archiveJson.getString("Id");
                    archive.cameraURN = archiveJson.getString("CameraId");
                    archive.archiveDate = ticksToCalendar(archiveJson.getLong("Date")).getTime();

                    if (cameraId.objectIdentifier.equals(archive.cameraURN) && archive.archiveDate.after(startDateTicks.getTime())
                            && archive.archiveDate.before(endDateTicks.getTime())) {
                        archiveList.add(archive);
                    }
                }
            }

        } catch (JSONException e) {

            Log.e(TAG, "Error during archive loading", e);

        }

        return archiveList;

    }

    @Override
    public Archive getArchive(String houseId, BaseIdentifier cameraId, String notificationId) {

        // Requests the house's archives with no date range and returns the first one matching both
        // the camera and notificationId. Returns null when none matches, on an empty reply or on a
        // JSON error.
        String count = "2147483047";
        String filterMode = "3";

        JSONObject params = new JSONObject();

        try {

            params.put("filterMode", filterMode);
            params.put("count", count);
            params.put("houseId", houseId);

            JSONResult result = callWebService("GetArchives", null, params, securityToken, false);

            JSONArray archiveJsonArray = (result == null || result.jsonObject == null) ? null : result.jsonObject
                    .getJSONArray("Archives");

            if (archiveJsonArray != null) {
                for (int i = 0; i < archiveJsonArray.length(); i++) {

                    JSONObject archiveJson = archiveJsonArray.getJSONObject(i);

                    if (cameraId.objectIdentifier.equals(archiveJson.getString("CameraId"))
                            && notificationId.equals(archiveJson.getString("NotificationId"))) {

                        Archive archive = new Archive();
                        archive.archiveId = archiveJson.getString("Id");
                        archive.cameraURN = archiveJson.getString("CameraId");
                        archive.notificationId = archiveJson.getString("NotificationId");
                        archive.archiveDate = ticksToCalendar(archiveJson.getLong("Date")).getTime();
                        return archive;
                    }
                }
            }

        } catch (JSONException e) {

            Log.e(TAG, "Error during archive loading", e);

        }

        return null;

    }

    @Override
    protected List<Archive> loadAllArchives(String houseId) {

        // Start and end are both taken from the current time. Every returned entry is kept with no
        // camera or date filter, and notificationId is left unset.
        List<Archive> archiveList = new ArrayList<Archive>();

        String count = "2147483047";
        String filterMode = "3";

        JSONObject params = new JSONObject();

        try {

            params.put("filterMode", filterMode);
            params.put("count", count);
            params.put("startDateTicks", calendarToTicks(Calendar.getInstance()));
            params.put("endDateTicks", calendarToTicks(Calendar.getInstance()));
            params.put("houseId", houseId);

            JSONResult result = callWebService("GetArchives", null, params, securityToken, false);

            JSONArray jsonArray = (result == null || result.jsonObject == null) ? null : result.jsonObject.getJSONArray("Archives");

            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject archiveJson = jsonArray.getJSONObject(i);

                    Archive archive = new Archive();
                    archive.archiveId = archiveJson.getString("Id");
                    archive.cameraURN = archiveJson.getString("CameraId");
                    archive.archiveDate = ticksToCalendar(archiveJson.getLong("Date")).getTime();
                    archiveList.add(archive);
                }
            }

        } catch (JSONException e) {

            Log.e(TAG, "Error during archive loading", e);

        }

        return archiveList;

    }

    @Override
    public byte[] getArchiveImage(String houseId, String archiveId) {

        // Asks GetArchivesImages for one archive on the caller's thread and decodes the first
        // element of Images with Base64.DEFAULT. The literal text "null" or an empty reply gives
        // null.
        JSONObject params = new JSONObject();
        JSONArray ids = new JSONArray();
        ids.put(archiveId);
        byte[] ret = null;
        try {

            params.put("archiveIds", ids);
            params.put("houseId", houseId);

            JSONResult result = callWebService("GetArchivesImages", null, params, securityToken, true);

            if (result == null || result.jsonObject == null) {
                return null;
            }

            JSONObject imageJson = result.jsonObject.getJSONArray("Images").getJSONObject(0);

            if (imageJson.getString("Image").equals("null")) {
                return null;
            }

            ret = Base64.decode(imageJson.getString("Image"), Base64.DEFAULT);

        } catch (JSONException e) {

            Log.e(TAG, "Error during archive loading", e);

        }

        return ret;
    }

    @Override
    public void removeArchive(String houseId, Archive archive) {

        // The call's result is ignored. Only a failure to build the JSON is logged, and a
        // server-side error does not reach the caller.
        JSONObject params = new JSONObject();
        JSONArray ids = new JSONArray();
        ids.put(archive.archiveId);

        try {

            params.put("modeEnum", "1");
            params.put("ids", ids);
            params.put("houseId", houseId);

            callWebService("RemoveArchivesByID", null, params, securityToken, false);

        } catch (JSONException e) {

            Log.e(TAG, "Error during archive removing", e);

        }

    }

    @Override
    public byte[] getSnapshot(BaseIdentifier identifier) {

        // Uses the cached status of the camera when present. Otherwise it fetches GetStatuses for
        // this one item on the caller's thread and stores the reply in the cache. It then builds a
        // StatusCamera from the status and returns its snapshot. When this is not the current
        // connector, the factory receives a null status.
        Map<String, String> cameraStatus = null;

        RequestStatusesData requestStatuses = new RequestStatusesData();

        List<BaseIdentifier> ids = new ArrayList<BaseIdentifier>();

        ids.add(identifier);

        requestStatuses.identifiersByType.put(identifier.teItemType.name, ids);

        // 0 asks for the full state of the item, not a change since lastUptateTime.
        requestStatuses.timestamp = 0;

        if (ServicesContext.getInstance().currentConnector == this && !requestStatuses.identifiersByType.isEmpty()) {
            try {

                synchronized (statusCache) {
                    cameraStatus = statusCache.get(identifier);
                }

                if (cameraStatus == null) {

                    JSONObject json = parseRequestStatusesData(requestStatuses);

                    JSONResult result = callWebService("GetStatuses", null, json, securityToken, true);

                    if (!result.isError()) {

                        // Also moves the shared incremental date used by the periodic refresh.
                        lastUptateTime = Long.parseLong(result.jsonObject.getString("Date"));

                        JSONArray statuses = result.jsonObject.getJSONArray("Statuses");

                        // Reads only the first Statuses entry. Each States element replaces
                        // cameraStatus and its cache entry, so the last element wins.
                        JSONObject status = statuses.getJSONObject(0);

                        JSONArray statesList = status.getJSONArray("States");

                        for (int j = 0; j < statesList.length(); j++) {

                            JSONObject device = statesList.getJSONObject(j);

                            JSONArray states = device.getJSONArray("States");

                            Map<String, String> statesMap = new HashMap<String, String>();

                            for (int k = 0; k < states.length(); k++) {
                                JSONObject state = states.getJSONObject(k);
                                statesMap.put(state.getString("StateName"), state.getString("StateValue"));
                            }

                            cameraStatus = statesMap;

                            synchronized (statusCache) {
                                statusCache.put(identifier, statesMap);
                            }

                        }

                    }

                }

            } catch (JSONException e) {

                Log.e(TAG, "Error while rerieving items statuses", e);

            }
        }

        // The cast relies on the factory building a StatusCamera for this identifier's type.
        StatusCamera sc = (StatusCamera) StatusObjectFactory.build(identifier, cameraStatus, getServerType(), null);

        return sc.snapshot;

    }

    @Override
    public BaseIdentifier getSequenceIdForOccurence(SequenceOccurence occurence) {

        // Maps an occurrence back to its sequence by wrapping its identifier with type SEQUENCE.
        return new BaseIdentifier(occurence.identifier, ItemTypeEnum.SEQUENCE);
    }

    @Override
    public List<SequenceOccurence> getNextSequenceOccurence(int numberOfOccurence, List<BaseIdentifier> sequenceIdList) {

        // Works from cached statuses only and sends no request. The cache is copied under the lock
        // so the filtering below runs without holding it.
        Map<BaseIdentifier, Map<String, String>> infos = new HashMap<BaseIdentifier, Map<String, String>>();
        synchronized (statusCache) {
            for (BaseIdentifier id : sequenceIdList) {
                infos.put(id, statusCache.get(id));
            }
        }

        List<SequenceOccurence> occurenceList = new ArrayList<SequenceOccurence>();

        for (Map.Entry<BaseIdentifier, Map<String, String>> data : infos.entrySet()) {

            if (data.getValue() != null) {
                // A sequence is kept only in AUTO mode, with a NextLaunchDate present that does
                // not contain the text "01/01/0001 00:00:00".
                if (SequenceModeEnum.getByRemoteName(data.getValue().get("Mode")) == SequenceModeEnum.AUTO
                        && data.getValue().containsKey("NextLaunchDate")
                        && !data.getValue().get("NextLaunchDate").contains("01/01/0001 00:00:00")) {

                    SequenceOccurence occurence = new SequenceOccurence();
                    occurence.identifier = data.getKey().objectIdentifier;
                    occurence.originalDate = StatusObjectFactory.parseCalendar(data.getValue()
                            .get("NextLaunchDate"));
                    // scheduledDate starts equal to originalDate.
                    occurence.scheduledDate = occurence.originalDate;

                    occurenceList.add(occurence);
                }
            }
        }

        // Sorts in ascending order of scheduledDate, so the earliest launch comes first.
        Collections.sort(occurenceList, new Comparator<SequenceOccurence>() {

            @Override
            public int compare(SequenceOccurence lhs, SequenceOccurence rhs) {

                return lhs.scheduledDate.compareTo(rhs.scheduledDate);
            }

        });

        // Example: three candidates and numberOfOccurence 2 give the two earliest. No candidates
        // gives the immutable empty list, while zero or less with candidates gives an empty
        // ArrayList.
        List<SequenceOccurence> occurenceListReturn = Collections.emptyList();
        if (occurenceList.size() > 0) {
            occurenceListReturn = new ArrayList<SequenceOccurence>();

            int i = 0;
            while (occurenceListReturn.size() < numberOfOccurence && i < occurenceList.size()) {
                occurenceListReturn.add(occurenceList.get(i));
                i++;
            }
        }

        return occurenceListReturn;
    }

    @Override
    public List<Notification> getNotifications() {
        // Notifications are not served by this connector.
        return Collections.emptyList();
    }

    @Override
    public void sendNotificationResponse(String notificationId, NotificationButtonEnum clickedButton) {
    }

    @Override
    public List<TimeProgramItem> getTimeProgramItems() {

        // A new empty list is returned on each call.
        return new ArrayList<TimeProgramItem>();
    }

    @Override
    public void sendProgramExceptionRequests(List<ProgramException> programExceptionActions,
            List<Integer> exceptionsIdsToDelete) {

        // Throws for every call, whatever the arguments.
        throw new IllegalStateException("Not implemented");

    }

    @Override
    public byte[] getPresetImage(String houseId, Integer presetId) {
        return null;
    }

    @Override
    public List<MeasureHistoryHeader> getMeasureHistoryHeaders() {
        // Several measure and energy methods here return null rather than an empty list, so
        // callers must check for null.
        return null;
    }

    @Override
    public List<MeasureHistory> getMeasureHistory(MeasureHistoryHeader header) {
        return null;
    }

    @Override
    public MeasureConfiguration getMeasureConfiguration(int deviceUrn) {
        return null;
    }

    @Override
    public void setMeasureConfiguration(MeasureConfiguration configuration) {

    }

    @Override
    public List<Profile> getProfiles() {
        return Collections.emptyList();
    }

    private class HttpCall implements Callable<JSONResult> {

        /**
         * Holds one request's inputs. call sends them and turns the HTTP reply into a JSONResult,
         * mapping every caught failure to teResult_ERROR.
         */
        private final String method;
        private final String resultName;
        private final JSONObject params;
        private final String authHeader;

        public HttpCall(String method, String resultName, JSONObject params, String authHeader) {
            this.method = method;
            this.resultName = resultName;
            this.params = params;
            this.authHeader = authHeader;
        }

        @Override
        public JSONResult call() throws Exception {

            // Logs the method with a start timestamp in milliseconds.
            Log.i(TAG, "Start command : " + method + " - " + System.currentTimeMillis());

            JSONResult result = new JSONResult();

            HttpURLConnection conn = null;

            try {

                // The portal.url system property replaces the base address when it is set.
                URL url = new URL(System.getProperty("portal.url", WEB_SERVICES_URL) + method);

                conn = (HttpURLConnection) url.openConnection();

                conn.setRequestProperty("User-agent", userAgent);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("DataType", "json");
                conn.setConnectTimeout(connectTimeoutMs);
                conn.setReadTimeout(readTimeoutMs);
                // The header value is the Base64 of the token's ASCII bytes with no line breaks.
                // Login passes null, so no header is sent.
                if (authHeader != null) {
                    conn.setRequestProperty("Authorization",
                            Base64.encodeToString(EncodingUtils.getAsciiBytes(authHeader), Base64.NO_WRAP));
                }

                // setDoOutput makes HttpURLConnection send a POST. The body is the params JSON, or
                // an empty string when params is null.
                conn.setDoOutput(true);
                OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());

                String out;
                if (params == null) {
                    out = "";
                } else {
                    out = params.toString();
                }

                output.write(out);
                output.flush();

                // Reading the response code completes the request. Only 200 is treated as a reply
                // to parse.
                int responseCode = conn.getResponseCode();

                if (responseCode == 200) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer();

                    String line = "";

                    // readLine drops the line breaks, so a multi-line body is joined into one
                    // string before parsing.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    String responseText = sb.toString();

                    // A blank body is an error even with status 200.
                    if (responseText == null || responseText.trim().length() == 0) {

                        result = Result.createErrorResult(ResultEnum.teResult_ERROR, JSONResult.class);

                    } else {

                        // A logout reply or a body of exactly "0" is not parsed. The result then
                        // has no jsonObject and keeps whatever resultEnum a new JSONResult has.
                        if (!method.equals("logout") && !responseText.trim().equals("0")) {

                            JSONObject json = new JSONObject(responseText);
                            result.jsonObject = json;
                            result.resultEnum = ResultEnum.teResult_NOERROR;

                            int error;
                            // With resultName set, the code comes from the nested object (for
                            // login, loginResult.Error). Otherwise ErrorResult is read, or Error
                            // when ErrorResult is absent. A missing key throws and ends in an
                            // error result.
                            if (resultName != null) {
                                error = json.getJSONObject(resultName).getInt("Error");
                            } else {

                                if (json.has("ErrorResult")) {
                                    error = json.getInt("ErrorResult");
                                } else {
                                    error = json.getInt("Error");
                                }
                            }

                            // Codes 0 and -9999 both count as success and keep the parsed JSON
                            // with teResult_NOERROR.
                            if (error == ErrorResultEnum.NoError || error == -9999) {
                                // Good, nothing to do
                            } else {

                                Log.e(TAG, "Error during getHouses : " + json.toString());

                                // SessionExpired notifies the listener and marks the result as an
                                // error. With no listener it falls through to the
                                // generic ERROR branch.
                                if (error == ErrorResultEnum.SessionExpired && connectionListener != null) {

                                    // Tells the listener the session is gone.
                                    connectionListener.fireConnectionLose();
                                    result.resultEnum = ResultEnum.teResult_ERROR;

                                } else if (error == ErrorResultEnum.InvalidUserNameOrPassword) {
                                    // Replaces the result, so BAD_CREDENTIALS carries none of the
                                    // parsed JSON.
                                    result = Result.createErrorResult(ResultEnum.teResult_BAD_CREDENTIALS, JSONResult.class);
                                } else {
                                    // Other codes keep the parsed JSON but mark the result ERROR,
                                    // which is why sendCommand can still read the details.
                                    result.resultEnum = ResultEnum.teResult_ERROR;
                                }
                            }
                        }
                    }

                } else {

                    // Any status other than 200 is an error, and the body is not read.
                    Log.w(TAG, "HTTP error number " + responseCode);
                    result = Result.createErrorResult(ResultEnum.teResult_ERROR, JSONResult.class);
                }
            } catch (org.json.JSONException ex) {
                result = Result.createErrorResult(ResultEnum.teResult_ERROR, JSONResult.class);

            } catch (UnsupportedEncodingException e) {
                result = Result.createErrorResult(ResultEnum.teResult_ERROR, JSONResult.class);

            } catch (ParseException e) {
                result = Result.createErrorResult(ResultEnum.teResult_ERROR, JSONResult.class);

            } catch (SocketTimeoutException e) {

                // This catch comes before IOException because SocketTimeoutException is a subclass
                // of it. Only timeouts also call the inherited timeout().
                result = Result.createErrorResult(ResultEnum.teResult_ERROR, JSONResult.class);
                timeout();

            } catch (IOException e) {

                result = Result.createErrorResult(ResultEnum.teResult_ERROR, JSONResult.class);

            } finally {
                if (conn != null) {
                    // Runs on every path, including exceptions this method does not catch, so the
                    // connection is always released.
                    conn.disconnect();
                }
            }
            return result;

        }
    }

    /**
     * Numeric codes read from Error or ErrorResult. HttpCall handles 0, 1 and 2 specially; every
     * other code falls into the generic ERROR branch.
     */
    private class ErrorResultEnum {
        public static final int NoError = 0;
        public static final int InvalidUserNameOrPassword = 1;
        public static final int SessionExpired = 2;
        public static final int InvalidToken = 3;
        public static final int InvalidParameter = 4;
        public static final int UnkonwnError = 5;
        public static final int ItemDoesNotExist = 6;
        public static final int NoHouseFound = 7;
        public static final int WrongCode = 8;
    }

    @Override
    public List<FavoriteIdentifier> getFavoriteElementsId(int favoriteId) {

        // The favourite, schedule, profile and subscription methods below are stubs: the getters
        // return null and the setters do nothing.
        return null;
    }

    @Override
    public void addFavoriteElement(int favoriteId, DataObject dataObject) {

    }

    @Override
    public void removeFavoriteElement(int favoriteId, DataObject dataObject) {

    }

    @Override
    public List<Trigger> getSchedulationDefinition(DataObject dataObject) {
        return null;
    }

    @Override
    public void deleteSchedulationDefinition(Trigger trigger) {
    }

    @Override
    public void createSchedulationDefinition(Trigger trigger) {
    }

    @Override
    public EphemerideInfoData getEphemeridInfoData() {
        return null;
    }

    @Override
    public void updateSchedulationDefinition(Trigger futureTrigger) {

    }

    @Override
    public void updateProfile(Profile profile) {

    }

    @Override
    public Profile getProfile(int id) {

        return null;
    }

    @Override
    public List<SubscriptionHistory> getSubscriptionTarifHistory(SparseArray<List<TariffChange>> tariffsHistory,
            Subscription subscription) {

        return null;
    }

    @Override
    public List<SubscriptionHistory> getSubscriptionTarifHistoryFast(SparseArray<List<TariffChange>> tariffsHistory,
            Subscription subscription, Long beginDate) {

        return null;
    }

    @Override
    public List<MeasureEnergyRawHistory> getMeasureEnergyHistory(MeasureHistoryHeader header) {

        return null;
    }

    @Override
    public HashMap<GatheringType, HashMap<MultiEnergySynthesis.EnergyTypeEnum, List<GatheringEnergy>>> getGatheringsHistoryDevicesByEnergyTypes() {

        return null;
    }

    @Override
    public boolean isEnergySynthesisCompatible() {

        // Reports that energy synthesis is not supported by this connector.
        return false;
    }

    @Override
    public String getMeasureVersions() {

        return null;
    }

}
