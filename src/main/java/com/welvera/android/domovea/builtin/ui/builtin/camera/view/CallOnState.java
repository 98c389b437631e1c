package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.view.View;

/**
 * A call in progress: it can be hung up, and the light and door used.
 */
public class CallOnState extends AbstractCallState {

    public CallOnState(SIPGroupButtonsHelper sipGroupButtonsHelper) {
        super(sipGroupButtonsHelper);
    }

    /**
     * Hangs the call up and moves the state to CALL_OFF.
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

    @Override
    public void enableCallButtons() {
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.CALL).setEnabled(false);
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.HANGUP).setEnabled(true);
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.IGNORE).setEnabled(false);
    }
}
