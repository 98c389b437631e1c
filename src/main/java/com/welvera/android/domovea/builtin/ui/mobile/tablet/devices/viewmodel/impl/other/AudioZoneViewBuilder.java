/*
 * Builds the tablet cell and detail views for an audio zone device. The constructor creates a
 * helper from the base class services; the helper supplies the switch on/off and source commands
 * and the state part, while this class builds the mute and volume commands itself. The cell view
 * gets an inline command bar with buttons in slots 1, 2, 4, 5 and 6. The detail view inflates a
 * middle layout holding three button groups (turn, volume, source), and the cell state part is
 * reused as the detail top. Every button group is rendered with the result of the command-right
 * check for the device.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.other.CommandAudioZone;
import com.welvera.android.domovea.builtin.services.status.other.StatusAudioZone;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.other.AudioZoneViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;

public class AudioZoneViewBuilder extends AbstractGeneratedDeviceViewBuilder {

    /**
     * Built once per builder and reused by both the cell and the detail view, so both show the
     * same switch, source and state handling.
     */
    private final AudioZoneViewBuilderHelper audioZoneViewBuilderHelper;

    public AudioZoneViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // The helper takes services and resources inherited from the base class, so it can only be
        // created after super(...) has run.
        audioZoneViewBuilderHelper = new AudioZoneViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.AUDIOZONE_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareCommandPartForCellView(View commandPart) {
        // Only a ViewStub is inflated here; an already inflated view is used as it is. The
        // returned view, not the argument, is the one the caller must keep.
        if (commandPart instanceof ViewStub) {
            commandPart = InlineCommandViewBuilder.inflate((ViewStub) commandPart);
        }

        // A new builder is created on every call, so the buttons below are attached fresh each
        // time the command part is prepared.
        InlineCommandWithStateViewBuilder inlineCommandWithStateViewBuilder = new InlineCommandWithStateViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        // The first argument is the slot the button takes in the inline bar, so the positions here
        // decide the on-screen order.
        inlineCommandWithStateViewBuilder.addButtonCommand(1, audioZoneViewBuilderHelper.getSwitchOffCommand());
        inlineCommandWithStateViewBuilder.addButtonCommand(2, audioZoneViewBuilderHelper.getSwitchOnCommand());
        inlineCommandWithStateViewBuilder.addButtonCommand(4, getActivateCommand());
        inlineCommandWithStateViewBuilder.addButtonCommand(5, getLessVolumeCommand());
        inlineCommandWithStateViewBuilder.addButtonCommand(6, getMoreVolumeCommand());
        // Buttons are attached to commandPart only at render time, after all slots are filled.
        // Whether the device grants the command right is decided once per render.
        inlineCommandWithStateViewBuilder.render(commandPart, RightsUtils.hasCommandRight(dataObject));

        return commandPart;
    }

    @Override
    protected View prepareStatePartForCellView(View statePart) {
        return audioZoneViewBuilderHelper.prepareStatePartForCellView(statePart);
    }

    @Override
    protected boolean hasSpecificDetailPart() {
        return true;
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(ViewStub detailTopPart) {
        // The top of the detail view shows the same state content as the cell, built by the helper
        // from the stub.
        return audioZoneViewBuilderHelper.prepareStatePartForCellView(detailTopPart);
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub detailMiddlePart) {
        // The layout resource has to be set before inflate(); a ViewStub can be inflated only
        // once, so this method must not run twice on the same stub.
        detailMiddlePart.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_audiozone_detailpart_viewmodel);
        View view = detailMiddlePart.inflate();

        View turnPart = view.findViewById(R.id.turn_button_part);
        View volumePart = view.findViewById(R.id.volume_button_part);
        View sourcePart = view.findViewById(R.id.source_button_part);

        // Each found view is cast to ViewStub, so the layout must declare these ids as stubs. The
        // count passed to inflate matches the commands added later: 2 for turn (off, on), 3 for
        // volume (mute, down, up) and 2 for source (less, more).
        turnPart = ButtonCommandViewBuilder.inflate((ViewStub) turnPart, 2);
        volumePart = ButtonCommandViewBuilder.inflate((ViewStub) volumePart, 3);
        sourcePart = ButtonCommandViewBuilder.inflate((ViewStub) sourcePart, 2);

        // Each group gets its own ButtonCommandViewBuilder. Inside a group, buttons follow the
        // order of the addCommand calls.
        prepareTurnPartDetailView(turnPart);
        prepareVolumePartDetailView(volumePart);
        prepareSourcePartDetailView(sourcePart);

        return view;
    }

    private void prepareTurnPartDetailView(View view) {
        ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
        buttonCommandViewBuilder.addCommand(audioZoneViewBuilderHelper.getSwitchOffCommand());
        buttonCommandViewBuilder.addCommand(audioZoneViewBuilderHelper.getSwitchOnCommand());
        buttonCommandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
    }

    private void prepareVolumePartDetailView(View view) {
        ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
        buttonCommandViewBuilder.addCommand(getActivateCommand());
        buttonCommandViewBuilder.addCommand(getLessVolumeCommand());
        buttonCommandViewBuilder.addCommand(getMoreVolumeCommand());
        buttonCommandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
    }

    private void prepareSourcePartDetailView(View view) {
        ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
        buttonCommandViewBuilder.addCommand(audioZoneViewBuilderHelper.getLessSourceCommand());
        buttonCommandViewBuilder.addCommand(audioZoneViewBuilderHelper.getMoreSourceCommand());
        buttonCommandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
    }

    /**
     * Mute toggle button. The first runnable only mutes; after that, each StatusAudioZone update
     * recomputes the label, icon and command. The zone counts as muted only when itemsService
     * reports it mutable and status.mute is true. Example: mutable zone with mute=true gives the
     * unmute label, the muteoff icon and a click that sends unmute. A non-mutable zone with
     * mute=true still shows mute and sends mute.
     */
    private UIButtonCommandConf getActivateCommand() {
        return new UIClickableButtonWithStateCommandConf<>(R.drawable.buttons_b_mute, resources.getString(R.string.label_audioZone_label_mute), new Runnable() {
            @Override
            public void run() {
                CommandAudioZone.mute(commandService, (BaseIdentifier.parse((DataObject) dataObject)));
            }
        }, new ButtonStateFromStatus<StatusAudioZone>() {
            @Override
            public String getTextFromStatus(StatusAudioZone status) {
                return itemsService.isMutable(dataObject) && status.mute ? resources.getString(R.string.label_audioZone_label_unmute) : resources.getString(R.string.label_audioZone_label_mute);
            }

            @Override
            public int getImageResourceFromStatus(StatusAudioZone status) {
                return itemsService.isMutable(dataObject) && status.mute ? R.drawable.buttons_b_muteoff : R.drawable.buttons_b_mute;
            }

            @Override
            public boolean isEnableFromStatus(StatusAudioZone status) {
                // The button stays enabled for every status; only its label, icon and action
                // change.
                return true;
            }

            @Override
            public Runnable getCommandFromStatus(StatusAudioZone status) {
                // A new runnable is built for each status, so a click sends the command that
                // matches the state last received.
                return (itemsService.isMutable(dataObject) && status.mute) ? new Runnable() {
                    @Override
                    public void run() {
                        CommandAudioZone.unmute(commandService, (BaseIdentifier.parse((DataObject) dataObject)));
                    }
                } : new Runnable() {
                    @Override
                    public void run() {
                        CommandAudioZone.mute(commandService, (BaseIdentifier.parse((DataObject) dataObject)));
                    }
                };
            }
        }, statusService, statusListener);
    }

    /**
     * Volume down is stateless, with no status binding. It reuses the thermostat less/more
     * drawables as its icons.
     */
    private UIButtonCommandConf getLessVolumeCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_less, resources.getString(R.string.label_audioZone_action_vol_minus), new Runnable() {
            @Override
            public void run() {
                CommandAudioZone.volumeDown(commandService, (BaseIdentifier.parse((DataObject) dataObject)));
            }
        });
    }

    /**
     * Mirror of getLessVolumeCommand, sending volumeUp instead of volumeDown.
     */
    private UIButtonCommandConf getMoreVolumeCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_more, resources.getString(R.string.label_audioZone_action_vol_plus), new Runnable() {
            @Override
            public void run() {
                CommandAudioZone.volumeUp(commandService, (BaseIdentifier.parse((DataObject) dataObject)));
            }
        });
    }

}
