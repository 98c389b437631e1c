/*
 * Runs WebServerConnector against an in-process JDK HTTP server that plays the portal: each
 * request's method name is the path after /WebApi.svc/, its body and Authorization header are
 * stored in requests, and the reply comes from replies, else an object with Error 0. setUp points
 * the portal.url property at that server, logs in and makes the connector the current one in
 * ServicesContext; tearDown undoes each step. Tests script replies, call the connector and assert
 * both the JSON sent and the objects read back.
 */
package com.welvera.android.domovea.builtin.connector.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.ConnectionListener;
import com.welvera.android.domovea.builtin.connector.RemoteHostSettings;
import com.welvera.android.domovea.builtin.connector.StatusListener;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.ResultEnum;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.connector.data.HouseConfigurationData;
import com.welvera.android.domovea.builtin.connector.data.HouseDataList;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.command.Command;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandParameterType;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The JSON that the connector sends and the replies it reads, against a scripted portal. */
@RunWith(RobolectricTestRunner.class)
public class WebServerConnectorTest {

    /**
     * Scripted reply bodies keyed by method name; a key of method plus ".http" makes the server
     * answer that method with HTTP 500, whatever the stored value.
     */
    private final Map<String, String> replies = new HashMap<String, String>();
    /**
     * Last body seen per method, each call overwriting the one before, plus the Authorization
     * header under method plus ".auth".
     */
    private final Map<String, String> requests = new HashMap<String, String>();
    /**
     * Properties handed to the status listener, keyed by item identifier.
     */
    private final Map<BaseIdentifier, Map<String, String>> statuses = new HashMap<BaseIdentifier, Map<String, String>>();
    private HttpServer portal;
    private WebServerConnector connector;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back when building portal.url.
        portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/WebApi.svc/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String method = exchange.getRequestURI().getPath().substring("/WebApi.svc/".length());
                // The \A delimiter makes the whole body one token; an empty body has no token and
                // is stored as "".
                Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                requests.put(method, body.hasNext() ? body.next() : "");
                requests.put(method + ".auth", exchange.getRequestHeaders().getFirst("Authorization"));
                byte[] reply = (replies.containsKey(method) ? replies.get(method) : "{\"Error\":0}").getBytes("UTF-8");
                // The reply length is sent up front, so the body written below must be exactly
                // those bytes.
                exchange.sendResponseHeaders(replies.containsKey(method + ".http") ? 500 : 200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        portal.start();
        // Set before the connector is built and logs in, so its requests reach this server.
        System.setProperty("portal.url", "http://127.0.0.1:" + portal.getAddress().getPort() + "/WebApi.svc/");
        connector = new WebServerConnector(RuntimeEnvironment.getApplication(), 2000, 2000);
        connector.setStatusListener(new StatusListener() {
            @Override
            public void statusChanged(BaseIdentifier id, Map<String, String> properties, ServerType type, boolean open,
                                      Map<String, String> metadata) {
                statuses.put(id, properties);
            }

            @Override
            public void nextSequenceOccurenceChanged() {
            }
        });
        // Scripted before connect so that the login made here succeeds.
        replies.put("login", "{\"loginResult\":{\"Error\":0,\"Token\":\"tk\",\"UserName\":\"Jane\",\"UserEmail\":\"j@x\"}}");
        connector.connect(new RemoteHostSettings("jane", "pw"));
        // Code that reaches the connector through ServicesContext sees this one; tearDown clears
        // it so no later test inherits it.
        ServicesContext.getInstance().currentConnector = connector;
    }

    @After
    public void tearDown() {
        ServicesContext.getInstance().currentConnector = null;
        connector.disconnect();
        portal.stop(0);
        System.clearProperty("portal.url");
    }

    @Test
    public void loginSendsTheCredentialsAndAWrongPasswordIsABadCredentialsResult() throws Exception {
        // Both sides are parsed and written again, so spacing in the sent body does not matter.
        assertEquals(new JSONObject("{\"username\":\"jane\",\"password\":\"pw\"}").toString(),
                new JSONObject(requests.get("login")).toString());
        replies.put("login", "{\"loginResult\":{\"Error\":1}}");

        // A second connector tries the failing logins, so the one from setUp stays logged in.
        WebServerConnector other = new WebServerConnector(RuntimeEnvironment.getApplication(), 2000, 2000);

        // Error 1 inside loginResult is read as bad credentials, while an HTTP 500 reply is a
        // generic error.
        assertEquals(ResultEnum.teResult_BAD_CREDENTIALS, other.connect(new RemoteHostSettings("jane", "bad")).resultEnum);
        replies.put("login.http", "");
        assertEquals(ResultEnum.teResult_ERROR, other.connect(new RemoteHostSettings("jane", "pw")).resultEnum);
    }

    @Test
    public void aCommandGoesUnderItsTypeWithTheTokenAndStatusesAreAskedPerType() throws Exception {
        // A set-target command on a binary light goes under the BinaryLight type with the web name
        // SetTarget and the boolean as "true".
        Command command = Command.commandOfType(CommandEnum.BINARYOUTPUT_SETTARGET, new BaseIdentifier("L1", ItemTypeEnum.BINARY_LIGHT));
        command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, true);

        assertTrue(connector.sendCommand(command).isExecuted);
        // The Authorization header the connector attaches to a command after the login in setUp.
        assertEquals("dGs=", requests.get("SendCommand.auth"));
        assertEquals("{\"command\":{\"Commands\":[{\"CommandName\":\"SetTarget\",\"ParameterValue\":\"true\",\"Ids\":[\"L1\"]}],"
                + "\"Type\":\"BinaryLight\"}}", requests.get("SendCommand"));

        replies.put("GetStatuses", "{\"Error\":0,\"Date\":\"42\",\"Statuses\":[]}");
        // The first status request sends Date 0 and files the group id under GroupedCommands; the
        // scripted reply then gives the date "42" as text.
        connector.loadAutomationItemsStatus(Arrays.asList(new BaseIdentifier("G1", ItemTypeEnum.GROUP)), false);
        assertEquals("{\"req\":{\"TypeStatuses\":[{\"Type\":\"GroupedCommands\",\"Ids\":[\"G1\"]}],\"Date\":0}}",
                requests.get("GetStatuses"));
        // the refresh that follows a command sends the date of the last reply
        Thread.sleep(1500);
        // The later request sends that reply's date back as the number 42.
        assertEquals(42, new JSONObject(requests.get("GetStatuses")).getJSONObject("req").getLong("Date"));
    }

    @Test
    public void housesTakeTheirOnlineFlagFromTheHouseInfosWhereOnlyTrueCounts() {
        // Houses come from GetHouses and their online flag from GetHousesInfo by house id; only
        // the exact text "true" counts, so "True" leaves the second house offline.
        replies.put("GetHouses", "{\"Error\":0,\"Houses\":[{\"HouseID\":\"h1\",\"HouseName\":\"One\"},{\"HouseID\":\"h2\",\"HouseName\":\"Two\"}]}");
        replies.put("GetHousesInfo", "{\"Error\":0,\"Infos\":[" + info("h1", "true") + "," + info("h2", "True") + "]}");

        HouseDataList houses = connector.getHouses();

        assertEquals("One", houses.datas.get(0).houseName);
        assertTrue(houses.datas.get(0).online);
        assertFalse(houses.datas.get(1).online);
        // VersionConfiguration comes from the same info; it has no server URN field, so serverUrn
        // is empty text.
        assertEquals("7", connector.getHouseInfo("h1").versionConfiguration);
        assertEquals("", connector.getHouseInfo("h1").serverUrn);
    }

    /**
     * One Infos entry with fixed fields where only the house id and the online text vary.
     */
    private static String info(String id, String online) {
        return "{\"HouseId\":\"" + id + "\",\"VersionConfiguration\":\"7\",\"IsOnline\":\"" + online + "\",\"RemoteAccess\":\"true\","
                + "\"CameraUrl\":\"\",\"CurrencySymbol\":\"E\",\"Longitude\":\"2\",\"Latitude\":\"48\",\"VersionWS\":\"1\",\"Date\":1}";
    }

    @Test
    public void configurationMapsDevicesGroupsAndCamerasWithTheirMetadata() {
        // Fields shared by every item; an empty Description is read as a null description.
        String item = "\"Icon\":\"\",\"Description\":\"\",\"EnumRights\":7,\"ParentsId\":[\"2\"]";
        // The MetaData attributes are XML inside a JSON string; this reply holds one group, one
        // light and two cameras, all under the group with id 2.
        replies.put("GetHouseConfiguration", "{\"Error\":0,\"HouseStatus\":[],\"Sequences\":[],"
                + "\"Groups\":[{\"Id\":\"2\",\"Name\":\"Living\"," + item + "}],"
                + "\"Devices\":[{\"Id\":\"L1\",\"Type\":\"BinaryLight\",\"Name\":\"Lamp\"," + item + ",\"UniqueId\":\"u1\","
                + "\"MetaData\":\"<Data GroupAggregationExclusion='True'/>\"}],"
                + "\"Cameras\":[{\"Id\":\"C1\",\"Type\":\"PTZCamera\",\"Name\":\"Cam\"," + item + ",\"MetaData\":\"<Data IsZoomEnabled='True' "
                + "IsPanEnabled='true' DistantAccessActivated='TRUE' Login='' Password='pw' DistantStreamUrl='http://c/v'/>\"},"
                + "{\"Id\":\"C2\",\"Type\":\"IPCamera\",\"Name\":\"Door\"," + item + ",\"MetaData\":\"<Data Login='admin'/>\"}]}");

        HouseConfigurationData conf = connector.getHouseConfiguration("h1");

        Device lamp = conf.deviceList.get(0);
        assertEquals(ItemTypeEnum.BINARY_LIGHT.id, lamp.objectType);
        assertNull(lamp.objectDescription);
        assertEquals(Collections.singletonList("2"), lamp.parentsId);
        // GroupAggregationExclusion='True' marks the lamp as excluded from group aggregation.
        assertTrue(lamp.excludedFromGroup);
        assertEquals("u1", lamp.uniqueId);
        // The group gets the GROUP type id, though the reply gives it no Type.
        assertEquals(ItemTypeEnum.GROUP.id, conf.groupList.get(0).objectType);
        Camera ptz = conf.cameraList.get(0);
        // Zoom is on from IsZoomEnabled='True', an empty Login gives a null login, and
        // DistantStreamUrl becomes the MJPEG stream.
        assertTrue(ptz.zoom);
        assertFalse(ptz.pan);
        assertNull(ptz.cameraLogin);
        assertEquals("pw", ptz.cameraPassword);
        assertEquals("http://c/v", ptz.mjpegStream);
        assertNull(conf.cameraList.get(1).cameraLogin);
    }

    @Test
    public void anItemOfAnUnknownTypeIsSkippedAndTheRestOfTheConfigurationLoads() {
        String item = "\"Icon\":\"\",\"Description\":\"\",\"EnumRights\":7,\"ParentsId\":[],\"MetaData\":\"<Data/>\"";
        // The unknown type Toaster appears once among devices and once among cameras; each such
        // item is dropped while the lamp still loads.
        replies.put("GetHouseConfiguration", "{\"Error\":0,\"HouseStatus\":[],\"Sequences\":[],\"Groups\":[],"
                + "\"Devices\":[{\"Id\":\"X1\",\"Type\":\"Toaster\",\"Name\":\"T\"," + item + "},"
                + "{\"Id\":\"L1\",\"Type\":\"BinaryLight\",\"Name\":\"Lamp\"," + item + "}],"
                + "\"Cameras\":[{\"Id\":\"X2\",\"Type\":\"Toaster\",\"Name\":\"T\"," + item + "}]}");

        HouseConfigurationData conf = connector.getHouseConfiguration("h1");

        assertEquals(1, conf.deviceList.size());
        assertEquals("L1", conf.deviceList.get(0).objectId);
        assertTrue(conf.cameraList.isEmpty());
    }

    @Test
    public void statusesAreReadPerItemWithGroupedCommandsAsGroupsAndAnErrorTwoLosesTheConnection() {
        // Statuses of type GroupedCommands are reported under GROUP identifiers, and each
        // StateValue is passed on as text.
        replies.put("GetStatuses", "{\"Error\":0,\"Date\":\"5\",\"Statuses\":[{\"Type\":\"GroupedCommands\",\"States\":[{\"ObjID\":\"G1\","
                + "\"States\":[{\"StateName\":\"status_Light\",\"StateValue\":\"True\"}]}]}]}");

        connector.loadAutomationItemsStatus(Collections.singletonList(new BaseIdentifier("G1", ItemTypeEnum.GROUP)), false);

        assertEquals("True", statuses.get(new BaseIdentifier("G1", ItemTypeEnum.GROUP)).get("status_Light"));
        final boolean[] lost = new boolean[1];
        // A dynamic proxy implements ConnectionListener and records only whether
        // fireConnectionLose was called, ignoring every other call.
        connector.setConnectionListener((ConnectionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { ConnectionListener.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        lost[0] |= method.getName().equals("fireConnectionLose");
                        return null;
                    }
                }));
        // Error 2 makes the reply an error result and reports the connection as lost.
        replies.put("GetHouseConfiguration", "{\"Error\":2}");
        assertTrue(connector.getHouseConfiguration("h1").isError());
        assertTrue(lost[0]);
        // Error 2 on SendCommand means the command is not executed.
        replies.put("SendCommand", "{\"Error\":2}");
        assertFalse(connector.sendCommand(Command.commandOfType(CommandEnum.BINARYOUTPUT_SETTARGET,
                new BaseIdentifier("L1", ItemTypeEnum.BINARY_LIGHT))).isExecuted);
    }
}
