package com.welvera.android.domovea.builtin.doorphoneserver.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPConnectionState;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPContext.DoorphoneStateEnum;
import com.welvera.android.domovea.builtin.doorphoneserver.ZoiperDoorphoneService;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.camera.CommandSIPCamera;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationListener;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationSeverityEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.ui.DeviceHost;
import com.welvera.android.domovea.builtin.ui.builtin.settings.SipPreferences;
import com.welvera.open.client.standin.HouseServer;
import com.zoiper.base.Context.Call;
import com.zoiper.base.Context.CallState;
import com.zoiper.base.Context.User;
import com.zoiper.base.SipDoorphone;
import com.zoiper.common.definition.DtmfBand;
import com.zoiper.common.definition.DtmfCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the doorphone client does, from the Manager's services on a connection to the stand-in home server, whose front door
 * camera is a SIP doorphone (number 100, call list 201/panel201 and 202/tablet202, door code 5, light code 6), to
 * the SIP SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.AudioOutput.class)
public class DoorphoneSIPClientServiceTest {

    /**
     * Number the SipDoorphone rings from; the client's state is read per number, so every lookup
     * uses this key.
     */
    private static final String DOORPHONE = "100";
    /**
     * Camera that notifications are expected to name and that every command targets.
     */
    private static final BaseIdentifier CAMERA = new BaseIdentifier("urn:house:cam:front-door", ItemTypeEnum.IP_CAMERA);

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<Manager> manager;
    private ServiceController<ZoiperDoorphoneService> sip;
    private DoorphoneSIPClientService client;
    private CommandService commands;
    /**
     * Doorphone notifications appended by the listener and read by the polling conditions, hence a
     * synchronized list; ring empties it so each wait sees only its own ring.
     */
    private final List<Notification> shown = Collections.synchronizedList(new ArrayList<Notification>());
    /**
     * Ids passed to fireNotificationDone, in the same string form as the call id.
     */
    private final List<String> done = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void connect() throws Exception {
        // Starts each test, and ends it in disconnect, with a fresh HouseServer so no call or
        // registration carries over.
        HouseServer.reset();
        // Android creates the declared service for bindService and hands its binder over.
        sip = Robolectric.buildService(ZoiperDoorphoneService.class).create();
        // The binder is registered before the Manager exists, so when the client binds to
        // ZoiperDoorphoneService it reaches the instance created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZoiperDoorphoneService.class),
                sip.get().onBind(null));
        manager = Robolectric.buildService(Manager.class).create();
        client = manager.get().getBusinessService(DoorphoneSIPClientService.class);
        commands = manager.get().getBusinessService(CommandService.class);
        // Only DOORPHONE_SIP_NOTIFICATION entries are kept, so other notification types cannot
        // satisfy ring's non-empty check.
        manager.get().getBusinessService(NotificationService.class).addNotificationListener(new NotificationListener() {
            public void fireNotificationRaised(List<Notification> notifications) {
                for (Notification notification : notifications) {
                    if (notification.notificationType == NotificationTypeEnum.DOORPHONE_SIP_NOTIFICATION) {
                        shown.add(notification);
                    }
                }
            }

            public void fireSecurityNotificationRaised(List<Notification> securityNotifications) {
            }

            public void fireNotificationDone(String notificationId) {
                done.add(notificationId);
            }

            public void fireNotificationNotRinging(String notificationId) {
            }
        });
        // Loopback address; the registered SIP realm checked later is this host on port 5060.
        Server server = manager.get().getBusinessService(ServerService.class).createServer("127.0.0.1", "HOMESERVER",
                "HOMESERVER", null, null, new Date(), true);
        manager.get().getBusinessService(ConnectionService.class).openConnection(server, null, null);
        // The client asks Android to start the doorphone service with an intent carrying
        // "DomoveaConnectIp". The test takes that intent and delivers it itself with startCommand
        // (flags 0, start id 1).
        sip.withIntent(nextStart()).startCommand(0, 1);
        // Tests begin only once the client reports FREE.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return client.getClientDoorphoneState() == SIPConnectionState.FREE;
            }
        });
    }

    @After
    public void disconnect() {
        // Destroying the SIP service unregisters its user, as the identity test asserts.
        sip.destroy();
        manager.destroy();
        HouseServer.reset();
    }

    /** Android runs the doorphone service that the client starts: the start intent it was given. */
    private Intent nextStart() throws Exception {
        // One-element array so the anonymous Callable can hand the found intent back.
        final Intent[] start = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each call consumes one started intent. Intents without the extra are dropped,
                // and polling continues until one with it arrives.
                Intent intent = shadowOf(app).getNextStartedService();
                if (intent != null && intent.hasExtra("DomoveaConnectIp")) {
                    start[0] = intent;
                }
                return start[0] != null;
            }
        });
        return start[0];
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Five-second deadline; fail throws AssertionError, which is what ends the loop when the
        // condition never holds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Condition not met in time");
            }
            // Runs work posted to the main looper so callbacks delivered there can change the
            // polled state; the sleep gives other threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns only after both the notification and the CALL_RINGING state for DOORPHONE are seen,
     * so callers can act on the ring at once.
     */
    private int ring() throws Exception {
        shown.clear();
        final int callId = SipDoorphone.ring(DOORPHONE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !shown.isEmpty() && client.getStateDoorphoneService(DOORPHONE) == DoorphoneStateEnum.CALL_RINGING;
            }
        });
        return callId;
    }

    private static Call call(int callId) {
        // Call ids are taken as 1-based positions in the first panel's call list: id 1 is element
        // 0.
        return SipDoorphone.getPanels().get(0).getCalls().get(callId - 1);
    }

    private void waitForState(final DoorphoneStateEnum state) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return client.getStateDoorphoneService(DOORPHONE) == state;
            }
        });
    }

    @Test
    public void registersTheSipIdentityOfTheDoorphoneSettings() throws Exception {
        // The first panel's first user is the identity the client registered from the doorphone
        // settings.
        User user = SipDoorphone.getPanels().get(0).getUsers().get(0);
        assertEquals(Arrays.asList("201", "panel201", "127.0.0.1:5060", DtmfBand.E_DTMF_MEDIA_OUTBAND),
                Arrays.asList(user.login, user.password, user.realm, user.dtmfBand));
        assertTrue(user.registered);

        // The doorphone settings save another identity and reinitialise the connection.
        SipPreferences.setAuthentification(app, 202, "tablet202");
        // Reinitialising makes the client issue a new start intent. The old service is destroyed,
        // unregistering user 201, and a new one built from that intent registers the saved
        // identity.
        client.reinitSipConnection();
        Intent restart = nextStart();
        sip.destroy();
        assertFalse(user.registered);
        sip = Robolectric.buildService(ZoiperDoorphoneService.class, restart).create().startCommand(0, 1);
        // Re-read from the panel so the new service's user is checked rather than the old
        // reference.
        user = SipDoorphone.getPanels().get(0).getUsers().get(0);
        assertEquals("202", user.login);
        assertEquals("tablet202", user.password);
        assertTrue(user.registered);
    }

    @Test
    public void anIncomingCallRingsAndShowsItsNotification() throws Exception {
        int callId = ring();
        // The newest entry belongs to this ring because ring cleared the list first.
        Notification notification = shown.get(shown.size() - 1);
        // The notification id is the call id as a string, the same form used when checking done.
        assertEquals(String.valueOf(callId), notification.notificationId);
        assertEquals(DOORPHONE, notification.peerNumber);
        assertEquals(CAMERA.objectIdentifier, notification.cameraUrn);
        assertEquals(NotificationSeverityEnum.RING, notification.notificationSeverity);
        assertEquals(CallState.RINGING, call(callId).state);
    }

    @Test
    public void answersHangsUpAndIgnores() throws Exception {
        int callId = ring();
        CommandSIPCamera.acceptIncomingCall(commands, CAMERA, DOORPHONE);
        waitForState(DoorphoneStateEnum.CALL_ON);
        assertEquals(CallState.ACCEPTED, call(callId).state);
        assertEquals(SIPConnectionState.BUSY, client.getClientDoorphoneState());
        assertEquals(DOORPHONE, client.getPeerNumberOfDoorphoneInCall());
        // Accepting does not end the notification; done gets the id only when the call ends.
        assertFalse(done.contains(String.valueOf(callId)));

        CommandSIPCamera.hangupCall(commands, CAMERA, DOORPHONE);
        waitForState(DoorphoneStateEnum.CALL_OFF);
        assertEquals(CallState.HUNG_UP, call(callId).state);

        callId = ring();
        // Ignoring changes only the client's state and is checked without waiting, while the
        // panel's call keeps ringing.
        CommandSIPCamera.ignoreIncomingCall(commands, CAMERA, DOORPHONE);
        assertEquals(DoorphoneStateEnum.CALL_IGNORE, client.getStateDoorphoneService(DOORPHONE));
        assertEquals(CallState.RINGING, call(callId).state);
    }

    @Test
    public void opensTheDoorAndSwitchesTheLightByDtmf() throws Exception {
        // Out of a call the panel calls the doorphone for the code and hangs up.
        CommandSIPCamera.openTheDoor(commands, CAMERA, DOORPHONE);
        // Out of a call the door code goes out on a new call, the first in the fresh panel, hence
        // call(1). It is already recorded when the command returns; only the hang-up needs waiting
        // for.
        assertEquals(Arrays.asList(DtmfCode.DTMF_5), call(1).dtmfSent);
        waitForState(DoorphoneStateEnum.CALL_OFF);
        assertEquals(CallState.HUNG_UP, call(1).state);

        int callId = ring();
        CommandSIPCamera.acceptIncomingCall(commands, CAMERA, DOORPHONE);
        waitForState(DoorphoneStateEnum.CALL_ON);
        // During an accepted call the light code is sent on that call, which stays ACCEPTED.
        CommandSIPCamera.turnOnTheLight(commands, CAMERA, DOORPHONE);
        assertEquals(Arrays.asList(DtmfCode.DTMF_6), call(callId).dtmfSent);
        assertEquals(CallState.ACCEPTED, call(callId).state);
    }

    @Test
    public void theEndOfACallClearsItsNotification() throws Exception {
        final int callId = ring();
        // Hang-up from the doorphone side rather than by command; the client must report done with
        // the call id and fall back to CALL_OFF.
        SipDoorphone.hangUp(callId);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done.contains(String.valueOf(callId));
            }
        });
        assertEquals(DoorphoneStateEnum.CALL_OFF, client.getStateDoorphoneService(DOORPHONE));
    }
}
