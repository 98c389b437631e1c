/*
 * Extends the stoppable button configuration so that, when both Runnables are given, its command
 * becomes a BackgroundDomoTouchListener built from them and the reduction ratio.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.command;

import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.BackgroundDomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIStoppableButtonCommandConf;

public class UIStoppableDomoButtonCommandConf extends UIStoppableButtonCommandConf {

    public UIStoppableDomoButtonCommandConf(int buttonImageResource, String buttonText, Runnable downCommand, Runnable upCommand, float reductionRatio) {
        super(buttonImageResource, buttonText, downCommand, upCommand);

        // If either Runnable is null, the command field keeps whatever value the superclass
        // constructor assigned.
        if (downCommand != null && upCommand != null) {
            this.command = new BackgroundDomoTouchListener(downCommand, upCommand, reductionRatio);
        }
    }
}
