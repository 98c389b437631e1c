/*
 * Tests SIPGroupButtonsHelper with hand-built collaborators: a dynamic-proxy CommandService that
 * records the command of each sendCommand call, and an anonymous StatusDoorphoneService whose
 * answers come from the mutable fields state, clientState and peerInCall. Each test builds a
 * helper over one plain View per SIPActionEnum value. It drives the helper by clicking those
 * views, then checks the enabled flags and the order of recorded commands. Assigning a field
 * between taps changes what the helper sees on its next query.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPConnectionState;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPContext;
import com.welvera.android.domovea.builtin.services.command.Command;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.doorphone.StatusDoorphoneService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The SIP doorphone buttons of the camera views: which are enabled in each call state, and what
 * a tap sends and where it leads.
 */
@RunWith(RobolectricTestRunner.class)
public class SIPGroupButtonsHelperTest {

    /**
     * Filled in call order and read by position (0, 1, 2, 3), so a tap that sends no command or
     * two would shift every later assertion.
     */
    private final List<CommandEnum> sent = new ArrayList<CommandEnum>();
    /**
     * One View per action value, so the helper finds a button for every action it looks up.
     */
    private final Map<SIPGroupButton.SIPActionEnum, View> buttons = new EnumMap<SIPGroupButton.SIPActionEnum, View>(SIPGroupButton.SIPActionEnum.class);
    /**
     * Returned for any peer number; tests reassign it to move the doorphone from ringing to an
     * active call.
     */
    private SIPContext.DoorphoneStateEnum state = SIPContext.DoorphoneStateEnum.CALL_RINGING;
    private SIPConnectionState clientState = SIPConnectionState.FREE;
    /**
     * Stays null until a test sets it; compared by the helper against its own peer number "101".
     */
    private String peerInCall;
    private CommandService commandService;
    private StatusDoorphoneService doorphone;
    private Camera camera;

    @Before
    public void setUp() {
        for (SIPGroupButton.SIPActionEnum action : SIPGroupButton.SIPActionEnum.values()) {
            buttons.put(action, new View(RuntimeEnvironment.getApplication()));
        }
        // Only sendCommand is recorded; every other CommandService method does nothing and yields
        // null.
        commandService = (CommandService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CommandService.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("sendCommand")) {
                            // Takes the first argument as the Command and keeps only its
                            // teCommand.
                            sent.add(((Command) args[0]).teCommand);
                        }
                        return null;
                    }
                });
        // The peerNumber argument is ignored and fields are read at each call, so assignments made
        // after the helper is built are still seen.
        doorphone = new StatusDoorphoneService() {
            public SIPContext.DoorphoneStateEnum getStateDoorphoneService(String peerNumber) {
                return state;
            }

            public void cleanCommunication() {
            }

            public SIPConnectionState getClientDoorphoneState() {
                return clientState;
            }

            public String getPeerNumberOfDoorphoneInCall() {
                return peerInCall;
            }
        };
        camera = new Camera();
        camera.objectId = "urn:house:dev:doorphone";
        camera.objectType = ItemTypeEnum.SIP_CAMERA.id;
    }

    /**
     * Checks the call, hangup and ignore buttons in that order, so the tests' boolean triples read
     * left to right.
     */
    private void assertEnabled(boolean call, boolean hangup, boolean ignore) {
        assertEquals(call, buttons.get(SIPGroupButton.SIPActionEnum.CALL).isEnabled());
        assertEquals(hangup, buttons.get(SIPGroupButton.SIPActionEnum.HANGUP).isEnabled());
        assertEquals(ignore, buttons.get(SIPGroupButton.SIPActionEnum.IGNORE).isEnabled());
    }

    private void tap(SIPGroupButton.SIPActionEnum action) {
        // A click only sends a command once the helper has installed its listeners, as the first
        // test does through setOnClickListenerSIPButtonsFromState.
        buttons.get(action).performClick();
    }

    @Test
    public void aRingingCallIsIgnoredThenAnsweredThenHungUp() {
        SIPGroupButtonsHelper helper = new SIPGroupButtonsHelper(camera, commandService, doorphone, buttons, "101");
        helper.setOnClickListenerSIPButtonsFromState();
        helper.enableCallButtons();
        helper.enableDoorButtons();
        assertEnabled(true, true, true);
        assertTrue(buttons.get(SIPGroupButton.SIPActionEnum.OPEN_THE_DOOR).isEnabled());

        // Ignoring sends the command at index 0 and disables only the ignore button; call and
        // hangup stay enabled.
        tap(SIPGroupButton.SIPActionEnum.IGNORE);
        assertEquals(CommandEnum.DOORPHONE_SIP_CALL_IGNORE, sent.get(0));
        assertEnabled(true, true, false);

        tap(SIPGroupButton.SIPActionEnum.CALL);
        assertEquals(CommandEnum.DOORPHONE_SIP_ACCEPT_CALL, sent.get(1));
        assertEnabled(false, true, false);

        // Switched to CALL_ON before the hangup tap, so the helper treats the hangup as ending a
        // call in progress.
        state = SIPContext.DoorphoneStateEnum.CALL_ON;
        tap(SIPGroupButton.SIPActionEnum.HANGUP);
        assertEquals(CommandEnum.DOORPHONE_SIP_CALL_HANGUP, sent.get(2));
        assertEnabled(true, false, false);

        // with no call, the call button calls the doorphone
        tap(SIPGroupButton.SIPActionEnum.CALL);
        assertEquals(CommandEnum.DOORPHONE_SIP_OUTCOMING_CALL, sent.get(3));
        assertEnabled(false, true, false);
    }

    @Test
    public void whileTheClientTalksToAnotherDoorphoneEveryButtonIsOff() {
        // The client is busy with peer "102", not with this helper's "101".
        clientState = SIPConnectionState.BUSY;
        peerInCall = "102";
        SIPGroupButtonsHelper helper = new SIPGroupButtonsHelper(camera, commandService, doorphone, buttons, "101");
        helper.enableCallButtons();
        assertEnabled(false, false, false);
        // The light button is off as well, even though enableDoorButtons was never called in this
        // test.
        assertFalse(buttons.get(SIPGroupButton.SIPActionEnum.LIGHT).isEnabled());

        // the same doorphone's own call is not busy
        peerInCall = "101";
        // refreshState runs before enableCallButtons so the buttons are worked out again from the
        // new peer.
        helper.refreshState();
        helper.enableCallButtons();
        assertEnabled(true, true, true);
    }
}
