/*
 * Button configuration that runs one Runnable when the button is pressed and another when it is
 * released, both through a single BackgroundOnTouchListener.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnTouchListener;

/**
 * Button for which the command can be independantly triggered on touch or untouch
 */
public class UIStoppableButtonCommandConf extends AbstractUIButtonCommandConf {

    public BackgroundOnTouchListener command;
    private static final String TAG = UIStoppableButtonCommandConf.class.getSimpleName();

    /**
     * Both runnables are needed: if either is null, no listener is created and bindCommand binds
     * nothing.
     */
    public UIStoppableButtonCommandConf(int buttonImageResource, String buttonText, Runnable downCommand, Runnable upCommand) {
        super(buttonImageResource, buttonText);
        if ((downCommand == null) || (upCommand == null)) {
            this.command = null;
        } else {
            command = new BackgroundOnTouchListener(downCommand, upCommand);
        }
    }

    @Override
    public void bindCommand(View view) {
        if (command != null) {
            view.setOnTouchListener(command);
        }
        else {
            // Setting null removes any touch listener the view already had, so a view bound
            // without a command never runs an earlier one.
            view.setOnTouchListener(null);
            Log.w(TAG, "view without command : " + view.toString());
        }
    }

}
