/*
 * Builds the single clickable pulse button for a device. Its label comes from the
 * CUSTOM_BUTTON_LABEL_ON metadata, read once at construction, or from a string resource when that
 * entry is null. Its Runnable sends a pulse command for the device through the command service.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.command;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.command.CommandPulseButton;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;

public class PulseCommandViewBuilderHelper {
    private final Device dataObject;
    private final CommandService commandService;
    private final Resources resources;

    private final String customLabelButtonOn;

    public PulseCommandViewBuilderHelper(Device dataObject, CommandService commandService, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.resources = resources;

        // The label is captured once, so a later change to the device metadata does not alter
        // buttons this helper builds afterwards.
        this.customLabelButtonOn = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_ON.id);
    }

    public UIButtonCommandConf getPulseCommand() {
        String buttonText = this.customLabelButtonOn == null ? this.resources.getString(R.string.builtin_pu_b_custom_button_label_o_n) : this.customLabelButtonOn;

        // A new configuration is returned on each call, and the identifier is parsed from the
        // device only when the button's Runnable runs.
        return new UIClickableButtonCommandConf(R.drawable.builtin_turn_on_style, buttonText, new Runnable() {
            @Override
            public void run() {
                CommandPulseButton.pulse(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

}
