/*
 * State used while the doorphone is busy. It keeps the base class's null call listeners and its
 * light and door listeners, and its enableCallButtons disables all five action buttons, light and
 * door included.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

/**
 * The class that manages busy state: all buttons are disabled.
 */
public class BusyState extends AbstractCallState {


    public BusyState(SIPGroupButtonsHelper sipGroupButtonsHelper) {
        super(sipGroupButtonsHelper);
    }

    @Override
    public void enableCallButtons() {
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.CALL).setEnabled(false);
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.HANGUP).setEnabled(false);
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.IGNORE).setEnabled(false);
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.LIGHT).setEnabled(false);
        sipGroupButtonsHelper.getButton(SIPGroupButton.SIPActionEnum.OPEN_THE_DOOR).setEnabled(false);
    }

}
