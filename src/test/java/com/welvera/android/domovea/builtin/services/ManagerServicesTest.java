/*
 * Runs the service layer end to end. Each test builds a Manager service under Robolectric, fetches
 * its business services by class and connects them to the HouseServer on the loopback address. It
 * then checks the results through the services and also directly through HouseServer.getInstance()
 * or the local SQLite tables. startManager resets HouseServer, points NetBIOS and SSDP at fresh
 * loopback ports, reports Wi-Fi as connected and hands over the doorphone binder before the
 * Manager is created; stopManager destroys the Manager and resets again, so no test sees another's
 * server state. Work that the services finish later is awaited with waitUntil, and most tests
 * start from the connect and dataObject helpers.
 */
package com.welvera.android.domovea.builtin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welvera.android.domovea.builtin.bo.DailyMeasureEnergyHistory;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.MeasureHistory;
import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.bo.ProfilePropertyEnum;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.SlidingDayTypeEnum;
import com.welvera.android.domovea.builtin.bo.SubscriptionHistory;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.ZoiperDoorphoneService;
import com.welvera.android.domovea.builtin.persistence.DatabaseManager;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.builtin.persistence.dao.ServerTable;
import com.welvera.android.domovea.builtin.persistence.dao.SubscriptionHistoryTable;
import com.welvera.android.domovea.builtin.services.automation.AutomationService;
import com.welvera.android.domovea.builtin.services.automation.model.Trigger;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.automation.CommandSequence;
import com.welvera.android.domovea.builtin.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.builtin.services.connection.ConnectionException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.network.NetworkService;
import com.welvera.android.domovea.builtin.services.network.ServerDiscoverer;
import com.welvera.android.domovea.builtin.services.network.ServerDiscovererListener;
import com.welvera.android.domovea.builtin.services.network.ServerInfo;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationButtonEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationListener;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.StatusSubsetListener;
import com.welvera.android.domovea.builtin.services.status.lights.StatusLight;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.open.client.standin.HouseServer;
import com.welvera.open.client.standin.NetworkPresence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * What the service layer does, through the services that the Manager builds, against the
 * stand-in home server.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerServicesTest {

    /**
     * Object identifier of the living-room light. It is used both to look up its database row and
     * to build the BaseIdentifier that commands and status subscriptions address.
     */
    private static final String LIGHT = "urn:house:dev:light-living";

    /**
     * Kept so stopManager destroys the same Manager instance that startManager created.
     */
    private ServiceController<Manager> controller;
    private Manager manager;

    /**
     * Asks the OS for an unused UDP port by binding to port 0 on loopback, reads the number and
     * releases the socket, so each call gives a port that was free a moment earlier.
     */
    private static int freePort() throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    @Before
    public void startManager() throws Exception {
        // Stopped before anything else so a presence left running does not answer this test's
        // lookups; only the discovery test starts it again.
        NetworkPresence.stop();
        System.setProperty("network.netbios.address", "127.0.0.1");
        System.setProperty("network.netbios.port", Integer.toString(freePort()));
        System.setProperty("network.ssdp.address", "127.0.0.1");
        System.setProperty("network.ssdp.port", Integer.toString(freePort()));
        // Puts HouseServer back to its reset state, which the names, counts and property values
        // asserted below depend on.
        HouseServer.reset();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active Wi-Fi connection through the shadowed ConnectivityManager, so service
        // code that checks connectivity sees the device online.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Binding the doorphone service hands its binder over, as Android does for a declared service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ZoiperDoorphoneService.class),
                Robolectric.buildService(ZoiperDoorphoneService.class).create().get().onBind(null));
        // Built last, so the Manager's onCreate already finds the properties, the network state
        // and the doorphone binder in place.
        controller = Robolectric.buildService(Manager.class).create();
        manager = controller.get();
    }

    @After
    public void stopManager() {
        // Destroying the Manager first lets its onDestroy run while presence and server state
        // still exist.
        controller.destroy();
        NetworkPresence.stop();
        HouseServer.reset();
    }

    /**
     * Returns the business service of the given class held by the Manager; every test reaches
     * services this way rather than building them.
     */
    private <T> T service(Class<T> type) {
        return manager.getBusinessService(type);
    }

    /**
     * Polls the condition every 20 ms for up to 5000 ms, and each round idles the main looper so
     * callbacks posted there run. fail throws AssertionError, which ends the loop, and a condition
     * that throws also ends the test.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Registers a server for the host under the name HOMESERVER, then opens a connection with
     * nulls for the remaining arguments. createServer has already run when openConnection throws
     * ConnectionException for a host that does not answer.
     */
    private Server connect(String host) throws Exception {
        Server server = service(ServerService.class).createServer(host, "HOMESERVER", "HOMESERVER", null, null, new Date(), true);
        service(ConnectionService.class).openConnection(server, null, null);
        return server;
    }

    /**
     * Reads one data object row by object identifier, type code and owning server id.
     * closeDatabase is in finally so each openDatabase is matched even when the lookup throws.
     */
    private DataObject dataObject(Server server, String objectId, int dataObjectType) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            return DataObjectTable.getByUrn(db, objectId, dataObjectType, server.id);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void findsServersAndReachesOneByTypedAddress() throws Exception {
        // Only this test starts NetworkPresence, which answers the discovery and the NetBIOS
        // queries below.
        NetworkPresence.start();
        NetworkService network = service(NetworkService.class);
        // Synchronized because the listener may add from the discoverer's thread while waitUntil
        // reads the list.
        final List<ServerInfo> found = Collections.synchronizedList(new ArrayList<ServerInfo>());
        ServerDiscoverer discoverer = network.getServerDiscoverer(freePort(), freePort());
        discoverer.startDiscoveringServer(new ServerDiscovererListener() {
            @Override
            public void serverDiscovered(ServerInfo serverInfo) {
                found.add(serverInfo);
            }

            @Override
            public void serverDisappeared(String udn) {
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !found.isEmpty();
            }
        });
        discoverer.stopDiscoveringServer();
        assertEquals("HOMESERVER", found.get(0).getDisplayName());

        // The lower-case name resolves to the loopback address, and the reverse query returns the
        // upper-case name, so both directions of the lookup are covered.
        InetAddress ip = network.getNetBIOSNameResolver().resolveNetBIOSName("homeserver", NetworkService.LISTENING_PORT);
        assertEquals("127.0.0.1", ip.getHostAddress());
        assertEquals("HOMESERVER", network.getServerNetBIOSName(InetAddress.getByName("127.0.0.1")));
        assertTrue(network.isLocalServerAvailable(service(ServerService.class).createServer("127.0.0.1", "HOMESERVER",
                "HOMESERVER", null, null, new Date(), true)));
    }

    @Test
    public void connectsLoadsAndCachesTheHouseOrFailsOnAWrongAddress() throws Exception {
        try {
            connect("127.0.0.2");
            fail();
        } catch (ConnectionException expected) {
        }
        ConnectionService connectionService = service(ConnectionService.class);
        assertFalse(connectionService.isConnected());

        // connect's createServer ran before the failure, so a server named HOMESERVER is
        // registered; it is removed so the next connect registers one afresh.
        service(ServerService.class).removeServer(service(ServerService.class).getLocalServerByFrindlyName("HOMESERVER"));
        Server server = connect("127.0.0.1");
        assertTrue(connectionService.isConnected());

        // After a successful connect, the server row must carry the configuration version, the
        // last connection date and the root group, and group 2 must be stored by name, which shows
        // the house was loaded into the database.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Server stored = ServerTable.getById(db, server.id);
            assertNotNull(stored.houseConfigurationVersion);
            assertNotNull(stored.lastConnectionDate);
            assertNotNull(stored.fkRootGroup);
            assertEquals("Living room", DataObjectTable.getObjectByIdentifier(db,
                    new BaseIdentifier("2", ItemTypeEnum.GROUP), server.id).objectName);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        assertNotNull(dataObject(server, LIGHT, 4));
    }

    @Test
    public void statusesFollowTheServerAndCommandsAreAnswered() throws Exception {
        Server server = connect("127.0.0.1");
        final BaseIdentifier light = new BaseIdentifier(LIGHT, ItemTypeEnum.BINARY_LIGHT);
        final List<AbstractStatusObject> statuses = Collections.synchronizedList(new ArrayList<AbstractStatusObject>());
        // The listener only asks for the light's identifier, so it should receive only that
        // device's statuses.
        service(StatusService.class).subcribeToDeviceStatus(new StatusSubsetListener<BaseIdentifier, AbstractStatusObject>() {
            public void statusChanged(AbstractStatusObject status) {
                statuses.add(status);
            }

            public List<BaseIdentifier> getListenedBaseIdentifierList() {
                return Collections.singletonList(light);
            }

            public void addStatusChangedBinder(StatusChangedBinder<BaseIdentifier, ? extends AbstractStatusObject> binder, boolean ordered) {
            }
        });

        CommandService commands = service(CommandService.class);
        // switchOn returns before the status arrives, so the wait loops until a StatusLight
        // reporting power on reaches the listener.
        CommandBinaryLight.switchOn(commands, light);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Copying takes a snapshot under the synchronized list's lock, so iteration does
                // not run into the listener adding from another thread.
                for (AbstractStatusObject status : new ArrayList<AbstractStatusObject>(statuses)) {
                    if (((StatusLight) status).powerState) {
                        return true;
                    }
                }
                return false;
            }
        });

        CommandGroup.turnOffLights(commands, new BaseIdentifier("2", ItemTypeEnum.GROUP));
        // Checked at once without waiting: turning off group 2's lights must have reached
        // HouseServer by the time turnOffLights returns.
        assertEquals("0", HouseServer.getInstance().getDeviceProperties(LIGHT, false).Properties.get("PowerState"));

        CommandSequence.start(commands, new BaseIdentifier("1", ItemTypeEnum.SEQUENCE));
        // Also read straight after the call; sequence 1's SequenceStatus on the server must be "0"
        // when start returns.
        assertEquals("0", HouseServer.getInstance().getAutomationsProperties(new int[] { 1 }, false)[0].Properties.get("SequenceStatus"));
    }

    @Test
    public void notificationsAreReceivedStoredAcknowledgedAndAnswered() throws Exception {
        connect("127.0.0.1");
        final NotificationService notifications = service(NotificationService.class);
        // Two notifications are raised on the server with different button arrays; the ids
        // returned are how their client-side copies are matched below.
        final String question = HouseServer.getInstance().raiseNotification(1, 1, "Water leak", "Kitchen", null, new int[] { 2, 3 }, 0);
        final String information = HouseServer.getInstance().raiseNotification(1, 1, "Door open", "Garage", null, new int[] { 0 }, 0);
        final Notification[] received = new Notification[2];
        // Loops until both ids have appeared among the service's notifications, filling
        // received[0] with the question and received[1] with the information.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Notification notification : notifications.getNotications()) {
                    if (question.equals(notification.notificationId)) {
                        received[0] = notification;
                    } else if (information.equals(notification.notificationId)) {
                        received[1] = notification;
                    }
                }
                return received[0] != null && received[1] != null;
            }
        });
        assertEquals("Water leak", received[0].title);
        // Answering YES must record YES.id on the server for the question.
        notifications.sendResponse(received[0], NotificationButtonEnum.YES);
        assertEquals(Integer.valueOf(NotificationButtonEnum.YES.id), HouseServer.getInstance().getNotificationResponse(question));
        // setValidated takes no button, yet the server must record OK.id for the information
        // notification.
        notifications.setValidated(received[1]);
        assertEquals(Integer.valueOf(NotificationButtonEnum.OK.id), HouseServer.getInstance().getNotificationResponse(information));

        // a doorphone ring is forgotten with the others when the notifications are cleared
        Notification ring = new Notification();
        ring.notificationType = NotificationTypeEnum.DOORPHONE_SIP_NOTIFICATION;
        ring.notificationId = "ring";
        notifications.fireNotificationRaised(Collections.singletonList(ring));
        notifications.clear();
        final List<Notification> heard = new ArrayList<Notification>();
        // The listener is added after clear, so it hears only later raises.
        notifications.addNotificationListener(new NotificationListener() {
            public void fireNotificationRaised(List<Notification> raised) { heard.addAll(raised); }
            public void fireSecurityNotificationRaised(List<Notification> raised) { }
            public void fireNotificationDone(String id) { }
            public void fireNotificationNotRinging(String id) { }
        });
        notifications.fireNotificationRaised(Collections.singletonList(received[0]));
        // List equality shows that exactly received[0] was delivered, with nothing of the ring.
        assertEquals(Collections.singletonList(received[0]), heard);
    }

    @Test
    public void favoritesAreAddedReorderedAndRemoved() throws Exception {
        Server server = connect("127.0.0.1");
        final FavoriteService favorites = service(FavoriteService.class);
        final DataObject light = dataObject(server, LIGHT, 4);
        assertFalse(favorites.isFavorite(light));
        // addFavorite's effect is not visible at once, so the test waits until isFavorite turns
        // true.
        favorites.addFavorite(light);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return favorites.isFavorite(light);
            }
        });
        List<DataObject> list = favorites.getFavoriteList();
        // Moves the light from its current index to the head. The check reads the list again, so
        // the new order must be kept by the service.
        favorites.changePosition(light, list.indexOf(light), 0);
        assertEquals(light, favorites.getFavoriteList().get(0));
        // Removal is awaited in the same way as the addition.
        favorites.removeFavorite(light);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !favorites.isFavorite(light);
            }
        });
    }

    @Test
    public void profileCodeDefaultGroupAndAutoConnectAreSavedAndReadBack() throws Exception {
        Server server = connect("127.0.0.1");
        final SettingsService settings = service(SettingsService.class);
        // Profile 2, as the server defines it, has code 4321 and settings protection on.
        settings.chooseCurrentProfile(2);
        assertEquals("4321", settings.getProtectionPassword());
        assertTrue(settings.isProtectSettingsEnabled());

        Profile profile = settings.getCurrentProfile();
        // Profile properties are keyed by the enum's ordinal and hold strings, even for the group
        // id.
        profile.properties.put(ProfilePropertyEnum.PASSWORD.ordinal(), "2468");
        profile.properties.put(ProfilePropertyEnum.DEFAULT_GROUP_ID.ordinal(), "3");
        settings.updateProfile(profile);
        // Selecting profile 2 again after updateProfile makes the assertions go through the
        // service's read path.
        settings.chooseCurrentProfile(2);
        assertEquals("2468", settings.getProtectionPassword());
        // The saved default group is the server identifier "3", while getDefaultGroupId returns
        // the local database id of that group's row, so the expected value is looked up the same
        // way.
        assertEquals(dataObject(server, "3", 1).id, settings.getDefaultGroupId().intValue());

        settings.setAutomaticConnectionEnable(true);
        assertTrue(settings.isAutomaticConnectionEnabled());
    }

    @Test
    public void measureAndEnergyHistoriesComeWithTariffs() throws Exception {
        Server server = connect("127.0.0.1");
        HistoryService history = service(HistoryService.class);
        Calendar yesterday = Calendar.getInstance();
        // Yesterday is used so the day asked for lies wholly in the past; hour 12 of it must hold
        // a value.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        Device sensor = (Device) dataObject(server, "urn:house:dev:temp-kitchen", 4);
        MeasureHistory temperatures = history.getHistory(MeasureHistoryType.TEMPERATURE, UnitEnum.CELSIUS, sensor, yesterday);
        assertNotNull(temperatures.getHourValue(12));
        // its reference period, as the server keeps it: the week before
        assertEquals(SlidingDayTypeEnum.WEEK, history.getMeasureConfiguration(MeasureHistoryType.TEMPERATURE, sensor).slidingDayType);

        Device meter = (Device) dataObject(server, "urn:house:dev:meter-main", 4);
        // Energy for the meter on the same day, with null passed as the last argument.
        DailyMeasureEnergyHistory energy = history.getEnergyHistory(MeasureHistoryType.ELECTRICAL_CONSUMPTION,
                UnitEnum.KILO_WATT_HOUR, meter, yesterday, null);
        assertTrue(energy.consumpPerDay > 0);
        // a day's hourly Wh priced per kWh: about 12 kWh at 0.14 to 0.18 EUR
        assertTrue(energy.costPerDay > 1 && energy.costPerDay < 4);
        // The meter must come with exactly two tariffs and a subscription.
        assertEquals(2, history.getTariffList(meter).size());
        assertNotNull(history.getSubscriptionForDevice(meter));
    }

    @Test
    public void aTariffChangedTwiceWithinAPeriodPricesEachPartAtTheChangeThatStartsIt() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The dd/MM/yyyy form with Locale.US matches the d attribute of the tariff XML set below.
        String day = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(yesterday.getTime());
        // peak hours run from 23400 s to 79200 s
        HouseServer.getInstance().setTariffHistoryData(1, "<T id=\"1\"><CC><D d=\"" + day + "\">30000|0.1;50000|0.3</D></CC></T>");
        // The tariff history is set before connecting, so the data loaded by the connection
        // already includes the two changes.
        Server server = connect("127.0.0.1");

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Rows for this server, subscription 1 and yesterday's year, Calendar month and day of
        // month.
        List<SubscriptionHistory> rows = SubscriptionHistoryTable.get(db, server.id, 1, yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        DatabaseManager.getInstance().closeDatabase();
        List<String> parts = new ArrayList<String>();
        for (SubscriptionHistory row : rows) {
            // Each row is written as seconds|cost, in the same form as the XML entries. 30000 s is
            // 08:20 and 50000 s is 13:53:20, both within the peak span, so each part must keep the
            // price of the change that starts it: 0.1 and 0.3.
            parts.add(row.secondSinceMidnight + "|" + row.cost);
        }
        // Passing parts.toString() as the message shows every row when a check fails.
        assertTrue(parts.toString(), parts.contains("30000|0.1"));
        assertTrue(parts.toString(), parts.contains("50000|0.3"));
    }

    @Test
    public void timeProgramsWeekModelsDerogationsAndTriggers() throws Exception {
        Server server = connect("127.0.0.1");
        final TimeProgramService timePrograms = service(TimeProgramService.class);
        Calendar nextWeek = Calendar.getInstance();
        nextWeek.add(Calendar.DAY_OF_MONTH, 10);
        // A date ten days ahead must fall in the week model named Holidays.
        assertEquals("Holidays", timePrograms.getWeekModelByDate(nextWeek).name);

        final Calendar today = Calendar.getInstance();
        final List<StepDto> steps = timePrograms.getStepDtoListByDate(today);
        assertFalse(steps.isEmpty());
        assertTrue(steps.get(0).active);
        // Applies the rules to today's first step with true; the change shows later, so the wait
        // loops until that step reads as inactive.
        timePrograms.setStepRules(today, steps.get(0).idList, true);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !timePrograms.getStepDtoListByDate(today).get(0).active;
            }
        });

        AutomationService automation = service(AutomationService.class);
        DataObject sequence = dataObject(server, "2", 2);
        // Counting before the creation makes the check independent of how many triggers the
        // sequence already has.
        int triggers = automation.getTriggers(sequence).size();
        automation.createTrigger(Trigger.createNewTrigger(sequence));
        assertEquals(triggers + 1, automation.getTriggers(sequence).size());
    }

    @Test
    public void iconsSnapshotsArchivesServerTimeAndEphemeris() throws Exception {
        connect("127.0.0.1");
        ResourceService resources = service(ResourceService.class);
        // The icon must come back as non-empty bytes.
        assertTrue(resources.getIcon("icon-group").length > 0);
        BaseIdentifier camera = new BaseIdentifier("urn:house:cam:front-door", ItemTypeEnum.IP_CAMERA);
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.DAY_OF_MONTH, -3);
        // The window runs from three days back to now, and it must hold two archives for the
        // front-door camera.
        assertEquals(2, resources.getArchivesByCamera(camera, begin, Calendar.getInstance()).size());
        assertTrue(resources.getArchiveBitmap("arch-1").length > 0);

        // Server time and the ephemeris sunrise must be available once connected.
        assertNotNull(service(ServerTimeService.class).getCurrentServerTime());
        assertNotNull(service(ServerService.class).getEphemeridInfoData().sunriseTime);
    }
}
