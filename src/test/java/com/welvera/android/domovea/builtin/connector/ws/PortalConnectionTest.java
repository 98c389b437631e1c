/*
 * Drives the remote connection end to end under Robolectric: setUp resets the house server, starts
 * the local portal and camera servers, builds the Manager service and saves the remote account,
 * and each test then works only through the Manager's business services. Logging in to the portal
 * has to come before listing or opening a house, and a house has to be opened before its
 * configuration, statuses, archives or cameras are reached. Statuses arrive on another thread, so
 * tests wait for them with a 10 second limit.
 */
package com.welvera.android.domovea.builtin.connector.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.builtin.services.connection.BadCredentialException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.StatusSubsetListener;
import com.welvera.android.domovea.builtin.services.status.lights.StatusLight;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HVACModeParamEnum;
import com.welvera.android.domovea.builtin.services.status.energy.StatusMixedElectricMeter;
import com.welvera.android.domovea.builtin.services.status.energy.StatusWaterMeter;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusATC;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusGlobalModeSelector;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.ZoneStateEnum;
import com.welvera.android.domovea.builtin.services.status.other.StatusGenericDevice;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.impl.StillImageInputStream;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;
import com.welvera.open.client.standin.HouseServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.portal.CameraServer;
import standin.portal.PortalServer;

/** The remote connection, through the Manager's services, against the stand-in portal and cameras. */
@RunWith(RobolectricTestRunner.class)
public class PortalConnectionTest {

    /**
     * Password the local portal accepts; the same value serves for the portal login and for
     * opening the house.
     */
    private static final String PASSWORD = "portal-1234";

    private Manager manager;
    private ConnectionService connection;
    private ServerService servers;

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each starts from the same house server; the light test relies
        // on the light reading off at first.
        HouseServer.reset();
        CameraServer.start();
        PortalServer.start();
        // The servers are started before the Manager is built, and the remote account is saved
        // before any test connects, since connectToPortal takes only the password.
        manager = Robolectric.buildService(Manager.class).create().get();
        connection = manager.getBusinessService(ConnectionService.class);
        servers = manager.getBusinessService(ServerService.class);
        servers.saveRemoteConfiguration("jane@example.com", PASSWORD, false);
    }

    @After
    public void tearDown() {
        // Closes the connection after every test, including those that never opened a house or
        // failed midway.
        connection.closeConnection();
    }

    /**
     * Portal login comes first because the house list is filled from it; the first house is then
     * opened with the same password.
     */
    private void openHouse() throws Exception {
        connection.connectToPortal(PASSWORD);
        connection.openConnection(servers.getRemoteHouses().get(0), PASSWORD, null);
    }

    @Test
    public void logsInWithTheRightPasswordOnly() throws Exception {
        // A wrong password must throw BadCredentialException and leave no connection; the right
        // one then succeeds and reports the WEB server type.
        try {
            connection.connectToPortal("wrong");
            fail();
        } catch (BadCredentialException expected) {
            assertFalse(connection.isConnected());
        }
        connection.connectToPortal(PASSWORD);
        assertEquals(ServerType.WEB, connection.getServerType());
    }

    @Test
    public void listsTheHousesOfTheAccount() throws Exception {
        connection.connectToPortal(PASSWORD);

        // The houses the portal returned for the saved account: one, with its friendly name and
        // GUID.
        List<Server> houses = servers.getRemoteHouses();

        assertEquals(1, houses.size());
        assertEquals("Family house", houses.get(0).friendlyName);
        assertEquals("urn:house:server:standin", houses.get(0).serverGUID);
    }

    @Test
    public void opensAHouseAndLoadsItsConfiguration() throws Exception {
        openHouse();

        // A named root group shows that opening the house loaded its configuration.
        ItemsService items = manager.getBusinessService(ItemsService.class);
        assertEquals("House", items.getRootGroup().objectName);
    }

    @Test
    public void aCommandComesBackAsTheNewStatusThroughThePolling() throws Exception {
        openHouse();
        final BaseIdentifier light = new BaseIdentifier("urn:house:dev:light-living", ItemTypeEnum.BINARY_LIGHT);
        // Filled from the polling thread; the blocking queue lets the test wait for each status in
        // arrival order.
        final BlockingQueue<AbstractStatusObject> seen = new LinkedBlockingQueue<AbstractStatusObject>();
        manager.getBusinessService(StatusService.class).subcribeToDeviceStatus(
                new StatusSubsetListener<BaseIdentifier, AbstractStatusObject>() {
                    @Override
                    public void statusChanged(AbstractStatusObject status) {
                        seen.add(status);
                    }

                    @Override
                    public List<BaseIdentifier> getListenedBaseIdentifierList() {
                        // Restricts the subscription to the light, which is why each queued status
                        // is cast to StatusLight.
                        return Collections.singletonList(light);
                    }

                    // Left empty: the test only needs statusChanged.
                    @Override
                    public void addStatusChangedBinder(StatusChangedBinder<BaseIdentifier, ? extends AbstractStatusObject> binder,
                                                       boolean ordered) {
                    }
                });
        // The first status is the light's state before any command, off; poll returns null after
        // 10 s without one, and reading its field then throws, failing the test rather than
        // blocking.
        assertFalse(((StatusLight) seen.poll(10, TimeUnit.SECONDS)).powerState);

        // After the command, the next status the polling delivers must show the light on.
        CommandBinaryLight.switchOn(manager.getBusinessService(CommandService.class), light);

        assertTrue(((StatusLight) seen.poll(10, TimeUnit.SECONDS)).powerState);
    }

    @Test
    public void thermostatsHeatingMetersAndOtherDevicesGetTheirStatesThroughThePolling() throws Exception {
        openHouse();
        // A concurrent map because statuses are written from the polling thread while this thread
        // reads its size; keyed by object identifier, so a newer status replaces an older one.
        final Map<String, AbstractStatusObject> seen = new ConcurrentHashMap<String, AbstractStatusObject>();
        final List<BaseIdentifier> ids = Arrays.asList(new BaseIdentifier("urn:house:dev:thermostat-living", ItemTypeEnum.THERMOSTAT),
                new BaseIdentifier("urn:house:dev:atc-bedroom", ItemTypeEnum.ATC_THERMOSTAT),
                new BaseIdentifier("urn:house:dev:gms-tech", ItemTypeEnum.GLOBAL_MODE_SELECTOR),
                new BaseIdentifier("urn:house:dev:meter-mixed", ItemTypeEnum.MIXED_ELECTRIC_METER),
                new BaseIdentifier("urn:house:dev:meter-water", ItemTypeEnum.WATER_METER),
                new BaseIdentifier("urn:house:dev:generic-kitchen", ItemTypeEnum.GENERIC_DEVICE));
        manager.getBusinessService(StatusService.class).subcribeToDeviceStatus(new StatusSubsetListener<BaseIdentifier, AbstractStatusObject>() {
            public void statusChanged(AbstractStatusObject status) {
                seen.put(status.identifier.objectIdentifier, status);
            }

            public List<BaseIdentifier> getListenedBaseIdentifierList() {
                return ids;
            }

            public void addStatusChangedBinder(StatusChangedBinder<BaseIdentifier, ? extends AbstractStatusObject> binder, boolean ordered) {
            }
        });
        // Waits at most 10 s until all six devices have reported; on timeout the missing entries
        // are null and reading them below fails.
        long end = System.currentTimeMillis() + 10000;
        while (seen.size() < ids.size() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        StatusThermostat thermostat = (StatusThermostat) seen.get("urn:house:dev:thermostat-living");
        // Temperature, mode and setpoint are compared as one list so a mismatch shows all three
        // values.
        assertEquals(Arrays.asList(20.5, HVACModeParamEnum.COMFORT, 21.0), Arrays.asList(thermostat.temperature, thermostat.hvacMode, thermostat.statusSetpoint));
        assertEquals(22.0, ((StatusATC) seen.get("urn:house:dev:atc-bedroom")).defaultComfortSetpoint, 0);
        StatusGlobalModeSelector heating = (StatusGlobalModeSelector) seen.get("urn:house:dev:gms-tech");
        // Zone 2 must be active in standby with its state skipped, while zone 3 is inactive.
        assertEquals(Arrays.asList(true, HVACModeParamEnum.STANDBY, ZoneStateEnum.SKIPPED, false),
                Arrays.asList(heating.zones[2].active, heating.zones[2].hvacMode, heating.zones[2].zoneState, heating.zones[3].active));
        // energies in Wh: today's and the meter's index
        StatusMixedElectricMeter meter = (StatusMixedElectricMeter) seen.get("urn:house:dev:meter-mixed");
        assertEquals(Arrays.asList(6000.0, 2210000.0), Arrays.asList(meter.volume, meter.totalVolume));
        assertEquals(120.0, ((StatusWaterMeter) seen.get("urn:house:dev:meter-water")).volume, 0);
        // The generic device state is kept as text, so it compares with "180", not a number.
        assertEquals("180", ((StatusGenericDevice) seen.get("urn:house:dev:generic-kitchen")).state);
    }

    @Test
    public void listsLoadsAndDeletesCameraArchives() throws Exception {
        openHouse();
        ResourceService resources = manager.getBusinessService(ResourceService.class);
        BaseIdentifier door = new BaseIdentifier("urn:house:cam:front-door", ItemTypeEnum.IP_CAMERA);
        // The window runs from three days ago to one day ahead, so archives stored up to now fall
        // inside it.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -3);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, 1);

        List<Archive> archives = resources.getArchivesByCamera(door, from, to);
        assertEquals(2, archives.size());
        // Loads the first archive's bytes by its id; the check reads index 1, so fewer than two
        // bytes also fails.
        byte[] image = resources.getArchiveBitmap(archives.get(0).archiveId);
        assertEquals((byte) 0xD8, image[1]);
        // Deleting the first archive must leave only one when the same window is listed again.
        resources.removeArchive(archives.get(0));

        assertEquals(1, resources.getArchivesByCamera(door, from, to).size());
    }

    @Test
    public void aCameraStillImageAndLiveStreamLoadFromTheCamera() throws Exception {
        openHouse();
        // The camera comes from the configuration loaded by openHouse, looked up by its URN.
        Camera garden = manager.getBusinessService(ItemsService.class).getCameraByUrn("urn:house:cam:garden");

        // Reads one frame with the camera's own login and password; the 320 width shows a real
        // image was decoded.
        Bitmap still = StillImageInputStream.read(garden.stillImageStream, garden.cameraLogin, garden.cameraPassword).readFrame();
        assertEquals(320, still.getWidth());

        // the live stream, as a screen's camera view opens it (the portal's stream address names the camera's own)
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the live stream the way a screen does: the view is set as an activity's content,
        // then the retryable init task runs with the camera, the view and the Manager's status
        // service.
        final CameraView view = new CameraView(screen);
        screen.setContentView(view);
        StatusService statuses = manager.getBusinessService(StatusService.class);
        new CameraViewInitAsyncTask.Retryable().execute(new CameraViewInitAsyncTask.CameraInitArgs(garden, view, null, statuses,
                new StatusSubsetListenerImpl(new ArrayList<BaseIdentifier>(), statuses), true));
        // Android creates the view's surface: the first frame drawn hides the waiting image
        SurfaceView surface = (SurfaceView) view.findViewById(R.id.camera_surface);
        ((SurfaceHolder.Callback) surface).surfaceCreated(surface.getHolder());
        // Idling the main looper runs the work posted to it by the task and stream; the loop ends
        // when the camera_state view is gone or after 10 s, and the assert fails if it is still
        // shown.
        long end = System.currentTimeMillis() + 10000;
        while (view.findViewById(R.id.camera_state).getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.GONE, view.findViewById(R.id.camera_state).getVisibility());
        // Wrong credentials for the still image must give no frame rather than an exception.
        assertNull(StillImageInputStream.read(garden.stillImageStream, "admin", "wrong").readFrame());
        // the camera without distant access comes through the portal's relay
        assertEquals((byte) 0xD8, manager.getBusinessService(ResourceService.class)
                .getCameraSnapshot(new BaseIdentifier("urn:house:cam:front-door", ItemTypeEnum.IP_CAMERA))[1]);
    }
}
