/*
 * Builds the single pulse button for a device and wires it to send a pulse command through the
 * command service; its label is the device's custom ON label when the metadata holds one,
 * otherwise a string resource.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.command;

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

        // Read once at construction; it is null when the metadata has no such key, which makes
        // getPulseCommand use the default resource label.
        customLabelButtonOn = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_ON.id);
    }

    public UIButtonCommandConf getPulseCommand() {

        String s = customLabelButtonOn == null ? resources.getString(R.string.label_pulseButton_action_on) : customLabelButtonOn;
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_on,
                s,
                new Runnable() {
                    @Override
                    public void run() {
                        // The identifier is parsed from the device each time the button fires, not
                        // when the configuration is built.
                        CommandPulseButton.pulse(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }
}
