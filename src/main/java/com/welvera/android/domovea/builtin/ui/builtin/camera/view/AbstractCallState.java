/*
 * Base class for the doorphone call states. Each state returns click listeners for the call-screen
 * buttons and decides which buttons are enabled, all through one shared SIPGroupButtonsHelper that
 * supplies the command service, camera, peer number and button views. The light and door listeners
 * send a camera command, with the door buttons turned off before it and back on after it through
 * the helper's flag, and both listeners share one click timestamp. Accepting or rejecting a call
 * sends the command and then records the new doorphone state on the helper.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.os.SystemClock;
import android.view.View;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPContext;
import com.welvera.android.domovea.builtin.services.command.proxy.camera.CommandSIPCamera;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Super class of all SIP state in this application
 */
public abstract class AbstractCallState implements CameraSIPState {

    private AtomicBoolean lockedButton = new AtomicBoolean();
    private int nbPushButton = 0;
    /**
     * Time of the last accepted light or door click, in elapsedRealtime milliseconds. Both
     * listeners of one state share it, so a light click also blocks the door for 5 seconds, and
     * the reverse. Because it starts at 0, the first click only passes once the device has been up
     * for 5 seconds.
     */
    private long mLastClickTime = 0;

    /**
     * Shared with the rest of the call screen; every command and every button change goes through
     * it.
     */
    protected SIPGroupButtonsHelper sipGroupButtonsHelper;

    protected AbstractCallState(SIPGroupButtonsHelper sipGroupButtonsHelper) {
        this.sipGroupButtonsHelper = sipGroupButtonsHelper;
    }

    /**
     * These return null unless a subclass supplies a listener for that button.
     */
    public View.OnClickListener onClickHangOnButton() { return null; };
    public View.OnClickListener onClickHangOffButton() { return null; };
    public View.OnClickListener onClickIgnoreButton() { return null; };


    public View.OnClickListener onClickLockButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks within 5 seconds of the previous door action
                if(SystemClock.elapsedRealtime() - mLastClickTime < 5000){
                    return;
                }
                // Stamped before the command is sent, with the time read again. For example, a
                // click at 10000 ms blocks clicks until 15000 ms, so a click at 13000 ms gives
                // 3000 < 5000 and is dropped.
                mLastClickTime = SystemClock.elapsedRealtime();

                // The flag is written first, and enableDoorButtons then applies it to the light
                // and door views. The same pair runs again with true once the command call
                // returns.
                sipGroupButtonsHelper.setEnabledDoorButtons(false);
                enableDoorButtons();
                // The camera identifier is read from the helper and parsed on each click, so a
                // change of camera on the helper is used by the next command.
                CommandSIPCamera.openTheDoor(
                        sipGroupButtonsHelper.getCommandService(), BaseIdentifier.parse(sipGroupButtonsHelper.getCamera()), sipGroupButtonsHelper.getSipPeerNumber());

                sipGroupButtonsHelper.setEnabledDoorButtons(true);
                enableDoorButtons();
            }
        };
    }


    @Override
    public View.OnClickListener onClickLightButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks within 5 seconds of the previous door action
                if(SystemClock.elapsedRealtime() - mLastClickTime < 5000){
                    return;
                }
                // This uses the same timestamp as the door listener, which is why the two actions
                // throttle each other.
                mLastClickTime = SystemClock.elapsedRealtime();

                sipGroupButtonsHelper.setEnabledDoorButtons(false);
                enableDoorButtons();
                CommandSIPCamera.turnOnTheLight(
                        sipGroupButtonsHelper.getCommandService(), BaseIdentifier.parse(sipGroupButtonsHelper.getCamera()), sipGroupButtonsHelper.getSipPeerNumber());
                sipGroupButtonsHelper.setEnabledDoorButtons(true);
                enableDoorButtons();

            }
        };
    }

    /**
     * Enables or disables the light and door buttons according to the helper's door buttons flag.
     */
    @Override
    public void enableDoorButtons() {
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.LIGHT).setEnabled(sipGroupButtonsHelper.isEnabledDoorButtons());
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.OPEN_THE_DOOR).setEnabled(sipGroupButtonsHelper.isEnabledDoorButtons());
    }

    /**
     * accept an incoming call.
     */
    protected void acceptIncomingCall() {
        // The command is sent first; only after it is CALL_ON recorded on the helper.
        CommandSIPCamera.acceptIncomingCall(
                sipGroupButtonsHelper.getCommandService(), BaseIdentifier.parse(sipGroupButtonsHelper.getCamera()), sipGroupButtonsHelper.getSipPeerNumber());
        sipGroupButtonsHelper.setState(SIPContext.DoorphoneStateEnum.CALL_ON);
    }

    /**
     * reject an incoming call.
     */
    protected void rejectIncomingCall() {
        // The peer's current doorphone state decides the path: any state other than ringing or
        // ignored is hung up directly.
        if(!sipGroupButtonsHelper.getStatusDoorphoneService().getStateDoorphoneService(sipGroupButtonsHelper.getSipPeerNumber())
                .equals(SIPContext.DoorphoneStateEnum.CALL_RINGING)
                && !sipGroupButtonsHelper.getStatusDoorphoneService().getStateDoorphoneService(sipGroupButtonsHelper.getSipPeerNumber())
                .equals(SIPContext.DoorphoneStateEnum.CALL_IGNORE)) {
            CommandSIPCamera.hangupCall(sipGroupButtonsHelper.getCommandService(), BaseIdentifier.parse(sipGroupButtonsHelper.getCamera()), sipGroupButtonsHelper.getSipPeerNumber());
        } else {
            // A ringing or ignored call is accepted first, then hung up
            CommandSIPCamera.acceptIncomingCall(sipGroupButtonsHelper.getCommandService(), BaseIdentifier.parse(sipGroupButtonsHelper.getCamera()), sipGroupButtonsHelper.getSipPeerNumber());
            // Waits 500 ms on the calling thread between accept and hang-up; an interrupt ends the
            // wait early, and the hang-up still follows.
            try { Thread.sleep(500); } catch (InterruptedException e) {}
            CommandSIPCamera.hangupCall(sipGroupButtonsHelper.getCommandService(), BaseIdentifier.parse(sipGroupButtonsHelper.getCamera()), sipGroupButtonsHelper.getSipPeerNumber());
        }
        // CALL_OFF is recorded on both paths, after the commands have been sent.
        sipGroupButtonsHelper.setState(SIPContext.DoorphoneStateEnum.CALL_OFF);
    }
}
