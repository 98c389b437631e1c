package com.welvera.android.domovea.builtin.connector.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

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
import com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.impl.MjpegInputStream;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.impl.StillImageInputStream;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;
import com.welvera.open.client.standin.HouseServer;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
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

/** The remote connection's jobs, through the Manager's services, against the stand-in portal and cameras. */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {

    private static final String PASSWORD = "portal-1234";

    private Manager manager;
    private ConnectionService connection;
    private ServerService servers;

    @Before
    public void setUp() throws Exception {
        HouseServer.reset();
        CameraServer.start();
        PortalServer.start();
        manager = Robolectric.buildService(Manager.class).create().get();
        connection = manager.getBusinessService(ConnectionService.class);
        servers = manager.getBusinessService(ServerService.class);
        servers.saveRemoteConfiguration("jane@example.com", PASSWORD, false);
    }

    @After
    public void tearDown() {
        connection.closeConnection();
    }

    private void openHouse() throws Exception {
        connection.connectToPortal(PASSWORD);
        connection.openConnection(servers.getRemoteHouses().get(0), PASSWORD, null);
    }

    @Test
    public void logsInWithTheRightPasswordOnly() throws Exception {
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

        List<Server> houses = servers.getRemoteHouses();

        assertEquals(1, houses.size());
        assertEquals("Family house", houses.get(0).friendlyName);
        assertEquals("urn:house:server:standin", houses.get(0).serverGUID);
    }

    @Test
    public void opensAHouseAndLoadsItsConfiguration() throws Exception {
        openHouse();

        ItemsService items = manager.getBusinessService(ItemsService.class);
        assertEquals("House", items.getRootGroup().objectName);
        assertEquals("http://127.0.0.1:" + CameraServer.PORT + "/cam/garden/video.mjpg", items.getCameraByUrn("urn:house:cam:garden").mjpegStream);
    }

    @Test
    public void aCommandComesBackAsTheNewStatusThroughThePolling() throws Exception {
        openHouse();
        final BaseIdentifier light = new BaseIdentifier("urn:house:dev:light-living", ItemTypeEnum.BINARY_LIGHT);
        final BlockingQueue<AbstractStatusObject> seen = new LinkedBlockingQueue<AbstractStatusObject>();
        manager.getBusinessService(StatusService.class).subcribeToDeviceStatus(
                new StatusSubsetListener<BaseIdentifier, AbstractStatusObject>() {
                    @Override
                    public void statusChanged(AbstractStatusObject status) {
                        seen.add(status);
                    }

                    @Override
                    public List<BaseIdentifier> getListenedBaseIdentifierList() {
                        return Collections.singletonList(light);
                    }

                    @Override
                    public void addStatusChangedBinder(StatusChangedBinder<BaseIdentifier, ? extends AbstractStatusObject> binder,
                                                       boolean ordered) {
                    }
                });
        assertFalse(((StatusLight) seen.poll(10, TimeUnit.SECONDS)).powerState);

        CommandBinaryLight.switchOn(manager.getBusinessService(CommandService.class), light);

        assertTrue(((StatusLight) seen.poll(10, TimeUnit.SECONDS)).powerState);
    }

    @Test
    public void listsLoadsAndDeletesCameraArchives() throws Exception {
        openHouse();
        ResourceService resources = manager.getBusinessService(ResourceService.class);
        BaseIdentifier door = new BaseIdentifier("urn:house:cam:front-door", ItemTypeEnum.IP_CAMERA);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -3);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, 1);

        List<Archive> archives = resources.getArchivesByCamera(door, from, to);
        assertEquals(2, archives.size());
        byte[] image = resources.getArchiveBitmap(archives.get(0).archiveId);
        assertEquals((byte) 0xD8, image[1]);
        resources.removeArchive(archives.get(0));

        assertEquals(1, resources.getArchivesByCamera(door, from, to).size());
    }

    @Test
    public void aCameraStillImageAndLiveStreamLoadFromTheCamera() throws Exception {
        openHouse();
        Camera garden = manager.getBusinessService(ItemsService.class).getCameraByUrn("urn:house:cam:garden");

        Bitmap still = StillImageInputStream.read(garden.stillImageStream, garden.cameraLogin, garden.cameraPassword).readFrame();
        MjpegInputStream live = MjpegInputStream.read(garden.mjpegStream, garden.cameraLogin, garden.cameraPassword);
        live.readFrame();
        Bitmap next = live.readFrame();
        live.closeStream();

        assertEquals(320, still.getWidth());
        assertEquals(240, next.getHeight());
        assertNull(StillImageInputStream.read(garden.stillImageStream, "admin", "wrong").readFrame());
        // the camera without distant access comes through the portal's relay
        assertEquals((byte) 0xD8, manager.getBusinessService(ResourceService.class)
                .getCameraSnapshot(new BaseIdentifier("urn:house:cam:front-door", ItemTypeEnum.IP_CAMERA))[1]);
    }
}
