/*
 * A call state whose enableCallButtons disables all five SIP buttons, including light and door, so
 * none of them can be pressed.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

public class UnregisteredState extends AbstractCallState {
	
	public UnregisteredState(SIPGroupButtonsHelper sipGroupButtonsHelper) {
		super(sipGroupButtonsHelper);
	}

	@Override
	public void enableCallButtons() {
		// Overrides the call-button behaviour so that the door and light buttons are turned off as
		// well.
		sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.CALL).setEnabled(false);
		sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.HANGUP).setEnabled(false);
		sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.IGNORE).setEnabled(false);		
		sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.LIGHT).setEnabled(false);
		sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.OPEN_THE_DOOR).setEnabled(false);
	}

}
