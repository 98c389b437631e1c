/*
 * Renders a binary output device: an on/off state indicator in small and big sizes, on and off
 * buttons in the ribbon, and a detail command area that can add timer buttons. The state display
 * and the on/off button configs are delegated to OutputViewBuilderHelper, which is created once in
 * the constructor from the services inherited from BasicDataObjectViewBuilder. Each prepare method
 * fills the ViewStub it is given. The detail area reads the timer activation metadata to decide
 * whether a timer line appears at all. It then checks the user's device-configuration right to
 * decide whether that line also offers a custom-duration popup.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.output;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.TimerActivationEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.output.CommandBinaryOutput;
import com.welvera.android.domovea.builtin.ui.builtin.devices.popup.TimerPopup;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;

public class OutputViewBuilder extends BasicDataObjectViewBuilder<Device> {
    private @SuppressWarnings("unused") static final String TAG = OutputViewBuilder.class.getSimpleName();

    /**
     * Shared by every prepare method, so the labels resolved in its constructor are reused.
     */
    private final OutputViewBuilderHelper outputViewBuilderHelper;

    public OutputViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // Built after super returns, so it receives the inherited services as they stand at that
        // point.
        this.outputViewBuilderHelper = new OutputViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    /**
     * The small indicator uses the light small layout with the small off and on drawables; the
     * visibility flag is not consulted.
     */
    @Override
    protected void prepareSmallStatePart(View baseView, ViewStub statePart, boolean currentlyVisible) {
        outputViewBuilderHelper.prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_light_small_statepart, R.drawable.builtin_stateindication_s_off, R.drawable.builtin_stateindication_s_on);
    }

    /**
     * Same as the small part, but with the big layout and the big drawables.
     */
    @Override
    protected void prepareBigStatePart(View baseView, ViewStub statePart) {
        outputViewBuilderHelper.prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_light_big_statepart, R.drawable.builtin_stateindication_s_off_big, R.drawable.builtin_stateindication_s_on_big);
    }

    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
        RibbonCommandLineViewBuilder viewBuilder = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());
        // The ribbon lists off before on, and render runs only after both buttons are added.
        viewBuilder.addButtonCommand(outputViewBuilderHelper.getTurnOffCommand());
        viewBuilder.addButtonCommand(outputViewBuilderHelper.getTurnOnCommand());
        viewBuilder.render(commandPart, commandParentContainer, true);
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
        // No second line for output
    }

    @Override
    protected void prepareCommandForDetail(View baseView, ViewStub commandPart) {
        // The detail view lists on before off, the reverse of the ribbon order.
        final DetailCommandViewBuilder viewBuilder = new DetailCommandViewBuilder(context, dataObject);
        viewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, outputViewBuilderHelper.getTurnOnCommand());
        viewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, outputViewBuilderHelper.getTurnOffCommand());


        // Timer commands are shown unless the timer activation is "DISABLED"
        TimerActivationEnum timeractivation = TimerActivationEnum.getByName(this.dataObject.metadata.get(MetadataEnum.TIMER_ACTIVATION.id));
        // Any activation value other than DISABLED shows a timer line, so only an explicit
        // DISABLED hides it.
        if (timeractivation != TimerActivationEnum.DISABLED) {

            // Computed once from the device metadata and shared by both timer line variants.
            String timerButtonLabel = LocalizationUtils.getTimerCommandLabel(resources, this.dataObject.metadata);

            // Both branches start the timer the same way; only the custom-duration popup button
            // depends on this right.
            if(settingsService.isDeviceConfigAllowed()) {
                // If device config is allowed to this user, display the timer line:
                // - a button to start the timer command for the predefined duration
                // - a button to display the timer popup for custom duration
                viewBuilder.addLine(DetailCommandViewBuilder.BIG_BUTTON_WITH_SMALL,
                        new UIClickableButtonCommandConf(R.drawable.builtin_timer_start_style, timerButtonLabel, new Runnable() {
                            @Override
                            public void run() {
                                // Starts the timer for the predefined duration; the identifier is
                                // parsed at click time.
                                CommandBinaryOutput.activateTimer(commandService, BaseIdentifier.parse((DataObject) dataObject));
                            }
                        }),
                        new UIClickableButtonCommandConf(R.drawable.builtin_set_timer_style, null, new Runnable() {
                            @Override
                            public void run() {
                                // Opens the popup for this device id on the inherited fragment
                                // manager, tagged LightTimerPopup.
                                TimerPopup.newInstance(dataObject.id).show(fragmentManager, "LightTimerPopup");
                            }
                        })
                );
            } else {
                // If the user doesn't have the right to set the custom delay
                viewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON,
                        new UIClickableButtonCommandConf(R.drawable.builtin_timer_start_style, timerButtonLabel, new Runnable() {
                            @Override
                            public void run() {
                                CommandBinaryOutput.activateTimer(commandService, BaseIdentifier.parse((DataObject) dataObject));
                            }
                        })
                );
            }
        }

        // Rendered once, after all lines, including the optional timer line, have been added.
        viewBuilder.render(commandPart, true);
    }
    /**
     * Output devices add no extra detail command area.
     */
    @Override
    protected void prepareCommandBisForDetail(ViewStub commandPart) {

    }
}
