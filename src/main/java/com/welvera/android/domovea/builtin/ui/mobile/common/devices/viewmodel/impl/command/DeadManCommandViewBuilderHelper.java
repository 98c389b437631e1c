/*
 * Builds the two button configurations for a dead-man device: a down button that sends close and
 * an up button that sends open, each paired with a second action that sends stop through the same
 * command service. The constructor reads optional custom labels from the device metadata once.
 * Each getter falls back to a string resource when its label is absent. Every action parses the
 * device identifier again when it runs.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.command;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.command.CommandDeadManButton;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIStoppableButtonCommandConf;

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

        // Both labels are captured here, once; a key missing from the metadata map yields null and
        // selects the resource default later, while an empty string is kept and shown as is.
        customLabelButtonUp = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_UP.id);
        customLabelButtonDown = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_DOWN.id);
    }

    /**
     * Returns a new configuration on each call; the first runnable sends close and the second
     * sends stop, both to the same device identifier.
     */
    public UIButtonCommandConf getDownCommand() {
        String s = customLabelButtonDown == null ? resources.getString(R.string.label_deadManButton_action_close) : customLabelButtonDown;
        return new UIStoppableButtonCommandConf(R.drawable.buttons_b_down,
                s,
                new Runnable() {
                    @Override
                    public void run() {
                        CommandDeadManButton.close(commandService, BaseIdentifier.parse(dataObject));
                    }
                }, new Runnable() {
            @Override
            public void run() {
                CommandDeadManButton.stop(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    public UIButtonCommandConf getUpCommand() {
        String s =customLabelButtonUp == null ? resources.getString(R.string.label_deadManButton_action_open) : customLabelButtonUp;
        return new UIStoppableButtonCommandConf(R.drawable.buttons_b_up,
                s,
                new Runnable() {
                    @Override
                    public void run() {
                        CommandDeadManButton.open(commandService, BaseIdentifier.parse(dataObject));
                    }
                }, new Runnable() {
            @Override
            public void run() {
                CommandDeadManButton.stop(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }
}
