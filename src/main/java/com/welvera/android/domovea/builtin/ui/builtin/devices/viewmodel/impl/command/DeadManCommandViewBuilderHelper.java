/*
 * Turns a device into two button configurations, down and up. Each carries a motion Runnable and a
 * stop Runnable that send dead-man button commands through the command service. Custom labels are
 * read from the device metadata once, at construction. Each getter falls back to a string resource
 * when its label is absent, and builds a new UIStoppableDomoButtonCommandConf on every call.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.command;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.command.CommandDeadManButton;

public class DeadManCommandViewBuilderHelper {
    private final Device dataObject;
    private final CommandService commandService;
    private final Resources resources;

    private final String customLabelButtonUp;
    private final String customLabelButtonDown;

    public DeadManCommandViewBuilderHelper(Device dataObject, CommandService commandService, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.resources = resources;

        // The labels are read once, so later changes to the device metadata do not affect buttons
        // built by this helper.
        this.customLabelButtonUp = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_UP.id);
        this.customLabelButtonDown = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_DOWN.id);
    }

    public UIStoppableDomoButtonCommandConf getDownCommand() {
        // A null label means the metadata entry is missing, and any non-null value replaces the
        // default close text.
        String buttonText = this.customLabelButtonDown == null ? resources.getString(R.string.builtin_action_shutter_close) : this.customLabelButtonDown;
        return new UIStoppableDomoButtonCommandConf(R.drawable.builtin_command_down, buttonText, new Runnable() {
            @Override
            public void run() {
                // The identifier is parsed when the Runnable runs, not when the button is built.
                CommandDeadManButton.close(commandService, BaseIdentifier.parse(dataObject));
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The second Runnable is passed as upCommand and sends stop for the same device;
                // the up button uses the same stop command.
                CommandDeadManButton.stop(commandService, BaseIdentifier.parse(dataObject));
            }
        }, 0.95F);
    }

    public UIStoppableDomoButtonCommandConf getUpCommand() {
        String buttonText = this.customLabelButtonUp == null ? resources.getString(R.string.builtin_action_open) : this.customLabelButtonUp;
        return new UIStoppableDomoButtonCommandConf(R.drawable.builtin_command_up, buttonText, new Runnable() {
            @Override
            public void run() {
                CommandDeadManButton.open(commandService, BaseIdentifier.parse(dataObject));
            }
        }, new Runnable() {
            @Override
            public void run() {
                CommandDeadManButton.stop(commandService, BaseIdentifier.parse(dataObject));
            }
        }, 0.95F);
    }
}
