package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.view.View;

/**
 * One state of a SIP doorphone call, as the SIP buttons show it: which buttons are enabled and
 * what each of them does.
 */
public interface CameraSIPState {

    /** Enables or disables the call, hang-up and ignore buttons (and the door buttons where the state says so). */
    void enableCallButtons();

    /** Enables or disables the light and door buttons. */
    void enableDoorButtons();

    View.OnClickListener onClickHangOnButton();

    View.OnClickListener onClickHangOffButton();

    View.OnClickListener onClickIgnoreButton();

    View.OnClickListener onClickLockButton();

    View.OnClickListener onClickLightButton();
}
