/*
 * One state of the doorphone call buttons, used while a call rings. Call answers it, Hang up
 * rejects it, and Ignore sends the ignore command and switches the helper to CALL_IGNORE. Unlike
 * CallOffState and CallOnState, it enables all three call buttons.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.view.View;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPContext;
import com.welvera.android.domovea.builtin.services.command.proxy.camera.CommandSIPCamera;

/**
 * An incoming call rings: it can be answered, rejected or ignored, and the light and door used.
 */
public class CallRingingState extends AbstractCallState {

    public CallRingingState(SIPGroupButtonsHelper sipGroupButtonsHelper) {
        super(sipGroupButtonsHelper);
    }

    @Override
    public View.OnClickListener onClickHangOnButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the Call button answers the ringing call through the base class's
                // acceptIncomingCall, instead of placing an outgoing call as CallOffState does.
                acceptIncomingCall();
            }
        };
    }

    @Override
    public View.OnClickListener onClickHangOffButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejecting goes through the same rejectIncomingCall that CallOnState's hang-up
                // uses.
                rejectIncomingCall();
            }
        };
    }

    /**
     * Ignores the call (it stops ringing here but can still be answered) and moves the state to
     * CALL_IGNORE.
     */
    @Override
    public View.OnClickListener onClickIgnoreButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is named by the identifier parsed from the helper's camera and the
                // peer by the helper's SIP number, as for the outgoing call in CallOffState.
                CommandSIPCamera.ignoreIncomingCall(sipGroupButtonsHelper.getCommandService(),
                        BaseIdentifier.parse(sipGroupButtonsHelper.getCamera()), sipGroupButtonsHelper.getSipPeerNumber());
                sipGroupButtonsHelper.setState(SIPContext.DoorphoneStateEnum.CALL_IGNORE);
            }
        };
    }

    @Override
    public void enableCallButtons() {
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.CALL).setEnabled(true);
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.HANGUP).setEnabled(true);
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.IGNORE).setEnabled(true);
    }
}
