/*
 * One state of the doorphone call buttons, used while no call is active. The Call button places an
 * outgoing call to the helper's SIP peer through the command service and switches the helper to
 * CALL_ON, while Hang up and Ignore stay disabled.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.view.View;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPContext;
import com.welvera.android.domovea.builtin.services.command.proxy.camera.CommandSIPCamera;

/**
 * No call in progress: the doorphone can be called, and the light and door used.
 */
public class CallOffState extends AbstractCallState {

    public CallOffState(SIPGroupButtonsHelper sipGroupButtonsHelper) {
        super(sipGroupButtonsHelper);
    }

    /**
     * Calls the doorphone and moves the state to CALL_ON.
     */
    @Override
    public View.OnClickListener onClickHangOnButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommandSIPCamera.doOutcomingCall(sipGroupButtonsHelper.getCommandService(),
                        BaseIdentifier.parse(sipGroupButtonsHelper.getCamera()), sipGroupButtonsHelper.getSipPeerNumber());
                // The state moves to CALL_ON as soon as the command is sent, without waiting for
                // any reply from the doorphone.
                sipGroupButtonsHelper.setState(SIPContext.DoorphoneStateEnum.CALL_ON);
            }
        };
    }

    @Override
    public void enableCallButtons() {
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.CALL).setEnabled(true);
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.HANGUP).setEnabled(false);
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.IGNORE).setEnabled(false);
    }
}
