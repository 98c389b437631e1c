/*
 * Produces the start and stop button configurations for a push-button device. Both labels are read
 * from the device metadata once, at construction. Each getter uses its label, or a string resource
 * when the entry is null. It then returns a new clickable configuration whose Runnable sends start
 * or stop through the command service.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.command;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.command.CommandPushButton;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;

public class PushCommandViewBuilderHelper {
    private final Device dataObject;
    private final CommandService commandService;
    private final Resources resources;

    private final String customLabelButtonOn;
    private final String customLabelButtonOff;

    public PushCommandViewBuilderHelper(Device dataObject, CommandService commandService, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.resources = resources;

        // The labels are captured once, so metadata edits made on the device after construction do
        // not reach them.
        this.customLabelButtonOn = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_ON.id);
        this.customLabelButtonOff = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_OFF.id);
    }

    public UIButtonCommandConf getStopCommand() {
        // Only null triggers the default text, and any other metadata value is shown as it is.
        String buttonText = this.customLabelButtonOff == null ? this.resources.getString(R.string.builtin_p_b_custom_button_label_o_f_f) : this.customLabelButtonOff;
        return new UIClickableButtonCommandConf(R.drawable.builtin_turn_off_style, buttonText, new Runnable() {
            @Override
            public void run() {
                // The identifier is parsed from the device each time the button runs, not when the
                // configuration is built.
                CommandPushButton.stop(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    public UIButtonCommandConf getStartCommand() {
        String buttonText = this.customLabelButtonOn == null ? this.resources.getString(R.string.builtin_p_b_custom_button_label_o_n) : this.customLabelButtonOn;
        // Follows the same pattern as the stop button, using the ON label, the turn-on drawable
        // and a start command.
        return new UIClickableButtonCommandConf(R.drawable.builtin_turn_on_style, buttonText, new Runnable() {
            @Override
            public void run() {
                CommandPushButton.start(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }
}
