/*
 * Builds the list-cell, ribbon and detail views of an audio zone device by handing every command
 * configuration and the state indicator to one AudioZoneViewBuilderHelper created in the
 * constructor. The base builder calls the overridden prepare methods with view stubs, and each
 * method fills its stub with either the state part or a set of command rows. The ribbon gets power
 * and volume-step buttons. The detail view adds a volume slider, a mute toggle and source
 * switching.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.other;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;

public class AudioZoneViewBuilder extends BasicDataObjectViewBuilder<Device> {

    private static final String TAG = AudioZoneViewBuilder.class.getSimpleName();

    /**
     * Shared by every prepare method. It holds the device and the services, so each command it
     * returns acts on this builder's device.
     */
    private final AudioZoneViewBuilderHelper audioZoneViewBuilderHelper;

    public AudioZoneViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        // commandService, statusService, itemsService, statusListener, imageWorker and resources
        // are not declared here and come from the base class. They are passed only after
        // super(...) has run.
        audioZoneViewBuilderHelper = new AudioZoneViewBuilderHelper(dataObject,
                commandService,
                statusService,
                itemsService,
                statusListener,
                imageWorker,
                resources);
    }

    @Override
    protected void prepareSmallStatePart(View baseView, ViewStub statePart, boolean currentlyVisible) {
        // false selects the small layout and the generic small off/on indicator drawables inside
        // the helper.
        audioZoneViewBuilderHelper.prepareStatePartForCellView(statePart, false);
    }

    @Override
    protected void prepareBigStatePart(View baseView, ViewStub statePart) {
        // true selects the big layout and the muted/unmuted indicator drawables, which the helper
        // still picks by power state.
        audioZoneViewBuilderHelper.prepareStatePartForCellView(statePart, true);
    }

    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
        // Prepare 1st module with basic ON OFF commands
        RibbonCommandLineViewBuilder viewBuilder = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());
        // Off is added before on. Each button runs its CommandAudioZone call through the helper
        // when clicked.
        viewBuilder.addButtonCommand(audioZoneViewBuilderHelper.getSwitchOffCommand());
        viewBuilder.addButtonCommand(audioZoneViewBuilderHelper.getSwitchOnCommand());
        viewBuilder.render(commandPart, commandParentContainer, true);
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
        // Prepare 2nd module with basic up and down volume commands
        RibbonCommandLineViewBuilder viewBuilder = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());
        // Each press steps the volume with one volumeDown or volumeUp call instead of sending a
        // value. The detail slider is where an absolute volume target is sent.
        viewBuilder.addButtonCommand(audioZoneViewBuilderHelper.getVolumeMinusCommand());
        viewBuilder.addButtonCommand(audioZoneViewBuilderHelper.getVolumePlusCommand());
        viewBuilder.render(commandPart, commandParentContainer, true);
    }

    @Override
    protected void prepareCommandForDetail(View baseView, ViewStub commandPart) {
        // build commands
        DetailCommandViewBuilder viewBuilder = new DetailCommandViewBuilder(context, dataObject);

        // Four rows are added in order: power on/off, the volume slider fed by the zone status,
        // the mute toggle whose text, icon and action follow the mute flag, then source down/up.
        viewBuilder.addLine(DetailCommandViewBuilder.TWO_BIG_BUTTONS, audioZoneViewBuilderHelper.getSwitchOnCommand(), audioZoneViewBuilderHelper.getSwitchOffCommand());
        viewBuilder.addLine(DetailCommandViewBuilder.SLIDER, audioZoneViewBuilderHelper.getSetVolumeCommand());
        viewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, audioZoneViewBuilderHelper.getActivateCommand());
        viewBuilder.addLine(DetailCommandViewBuilder.TWO_BIG_BUTTONS, audioZoneViewBuilderHelper.getLessSourceCommand(), audioZoneViewBuilderHelper.getMoreSourceCommand());

        viewBuilder.render(commandPart, true);
    }

    @Override
    protected void prepareCommandBisForDetail(ViewStub commandPart) {

    }
}
