package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.view.View;

/**
 * State of an ignored incoming call: the call can still be accepted or rejected.
 */
public class CallIgnoreState extends AbstractCallState {

    public CallIgnoreState(SIPGroupButtonsHelper sipGroupButtonsHelper) {
        super(sipGroupButtonsHelper);
    }

    /**
     * Accepting an ignored call issues the accept command and moves the state to CALL_ON.
     */
    @Override
    public View.OnClickListener onClickHangOnButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptIncomingCall();
            }
        };
    }

    /**
     * When the doorphone service reports CALL_IGNORE, rejecting goes through the
     * accept-then-hang-up path with a 500 ms wait.
     */
    @Override
    public View.OnClickListener onClickHangOffButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectIncomingCall();
            }
        };
    }

    /**
     * Call, hang-up, light and door are enabled. Ignore is off while the call is ignored.
     */
    @Override
    public void enableCallButtons() {
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.CALL).setEnabled(true);
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.HANGUP).setEnabled(true);
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.IGNORE).setEnabled(false);
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.LIGHT).setEnabled(true);
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.OPEN_THE_DOOR).setEnabled(true);
    }


}
