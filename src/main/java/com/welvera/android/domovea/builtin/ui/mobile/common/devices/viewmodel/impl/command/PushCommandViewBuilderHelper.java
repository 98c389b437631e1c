/*
 * Builds the start and stop buttons of a push-button device as two independent clickable
 * configurations, each sending one command through the command service. Custom ON and OFF labels
 * are taken from the device metadata at construction. Either one that is missing falls back to its
 * own string resource, so a device can override one label and keep the other default.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.command;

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

        // The ON label belongs to the start button and the OFF label to the stop button; both stay
        // fixed for the life of this helper.
        customLabelButtonOn = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_ON.id);
        customLabelButtonOff = dataObject.metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_OFF.id);
    }

    /**
     * Uses the off indicator icon and sends stop; the identifier is parsed from the device when
     * the button fires.
     */
    public UIButtonCommandConf getStopCommand() {
        String s = customLabelButtonOff == null ? resources.getString(R.string.label_pushButton_action_off) : customLabelButtonOff;
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_off,
                s,
                new Runnable() {
                    @Override
                    public void run() {
                        CommandPushButton.stop(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    /**
     * Mirror of getStopCommand, with the on icon, the ON label and the start command.
     */
    public UIButtonCommandConf getStartCommand() {
        String s = customLabelButtonOn == null ? resources.getString(R.string.label_pushButton_action_on) : customLabelButtonOn;
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_on,
                s,
                new Runnable() {
                    @Override
                    public void run() {
                        CommandPushButton.start(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }
}
