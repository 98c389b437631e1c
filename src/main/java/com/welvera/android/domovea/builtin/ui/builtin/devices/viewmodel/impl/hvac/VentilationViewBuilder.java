/*
 * Builds the status and command views for a ventilation device and keeps them in step with the
 * device's reported status. Each state part inflates a layout into a ViewStub and fills a
 * StatusPartViewHolder with a helix gauge, a text label and an optional timer icon. A
 * StatusHandlerPattern then updates that holder from each StatusVentilation. The detail command
 * part stacks off/on buttons, an optional timer line and a speed knob. Knob moves send speed
 * commands on a background thread, and incoming status moves the knob back. The gauge and the knob
 * both take their upper bound from the device's maximum-speed metadata.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.TimerActivationEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandVentilation;
import com.welvera.android.domovea.builtin.services.status.common.TimerStateEnum;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusVentilation;
import com.welvera.android.domovea.builtin.ui.builtin.devices.popup.FanTimerPopup;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ScrollListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ScrollListenerAdapter;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.view.ventilation.HelixGaugeView;
import com.welvera.android.domovea.builtin.ui.common.support.view.ventilation.KnobView;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.ventilation.KnobValueListener;
import com.welvera.android.domovea.builtin.utils.async.AsyncThreadHelper;

public class VentilationViewBuilder extends BasicDataObjectViewBuilder<Device> {

    /**
     * Lower bound of the knob range, and the step the knob shows when no status is available yet.
     */
    private final static int MIN_KNOB_STEP = 0;
    /**
     * Lower bound of the gauge range; a reported speed equal to this value is displayed as the
     * stop label rather than as a speed.
     */
    private final static int MIN_GAUGE_STEP = 0;

    //******** Constructor

    public VentilationViewBuilder(Device dataObject, ViewBuilderArgs params) {
        super(dataObject, params);
    }

    //******** State Part

    @Override
    protected void prepareSmallStatePart(View baseView, ViewStub smallStatePart, boolean currentlyVisible) {
        // The small part passes the caller's visibility through, so the gauge animation only
        // starts at once if the card is already on screen.
        doPrepareStatePart(baseView, smallStatePart, R.layout.builtin_devices_viewmodel_impl_hvac_ventilation_small_statepart, false, currentlyVisible);
    }

    @Override
    protected void prepareBigStatePart(View baseView, ViewStub bigStatePart) {
        // The big part is treated as visible, so its gauge starts animating as soon as it is
        // inflated.
        doPrepareStatePart(baseView, bigStatePart, R.layout.builtin_devices_viewmodel_impl_hvac_ventilation_big_statepart, true, true);
    }

    //******** Command Part

    // *** Ribbon version
    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub first, View forRatio, boolean currentlyVisible) {
        // The ribbon gets a single line with the off and on buttons, added in that order; the
        // second ribbon line stays empty.
        RibbonCommandLineViewBuilder commandBuilder = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());

        commandBuilder.addButtonCommand(getSwitchOffCommand());
        commandBuilder.addButtonCommand(getSwitchOnCommand());

        commandBuilder.render(first, forRatio, true);
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub second, View forRatio, boolean currentlyVisible) {
        // Nothing to do
    }

    // *** Detailed version

    @Override
    protected void prepareCommandForDetail(View baseView, ViewStub commandContent) {
        DetailCommandViewBuilder builder = new DetailCommandViewBuilder(
                context, dataObject);

        // The power line goes first and the timer line second, and both must be added before
        // render builds the view.
        addPowerManagementToDetail(builder);
        addTimerToCommandDetail(builder);

        View rootView = builder.render(commandContent, true);
        // The knob has to come after render, because it is inflated into the command list
        // container found inside the rendered view.
        final KnobView knobView = addKnobToCommandDetail(rootView);

        // Binds the knob to live status so it follows the speed reported by the device, including
        // changes made from other places.
        StatusHandlerPattern<StatusVentilation, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusVentilation, StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleStatus(StatusPartViewHolder viewHolder, StatusVentilation status) {
                knobView.setCurrentSpeedStep(status.speed);
            }

            @Override
            protected void handleHolderRecycling(StatusPartViewHolder viewHolder) {
                // Nothing to do
            }

            protected void handleDefaultStatus(StatusPartViewHolder viewHolder) {
                // With no status yet the knob rests at the lowest step.
                knobView.setCurrentSpeedStep(MIN_KNOB_STEP);
            }
        };

        // Bound without a view holder; the callbacks use the knobView captured from the enclosing
        // method instead.
        statusHandler.bind(this.statusService, statusListener, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void prepareCommandBisForDetail(ViewStub commandContent) {
        // Nothing to do
    }

    //******** Private internal

    private void doPrepareStatePart(View baseView, ViewStub statePart, int layoutId,
                                    boolean detailedView, boolean currentlyVisible) {
        // A ViewStub inflates only once and then leaves its parent, so each stub can pass through
        // here a single time.
        View rootView = getViewFromLayoutId(statePart, layoutId);
        final StatusPartViewHolder viewHolder = new StatusPartViewHolder();

        viewHolder.statusGauveView = (HelixGaugeView) rootView.findViewById(R.id.status_helixgauveview);
        viewHolder.statusTextView = (TextView) rootView.findViewById(R.id.status_textview);
        // The timer icon may be missing from a layout; hasTimerStatus guards every access to it.
        viewHolder.timerStatusImageView = (ImageView) rootView.findViewById(R.id.timer_status_imageview);

        // Animation is started here only when visible; otherwise it waits for a scroll-in event.
        if (currentlyVisible) {
            viewHolder.statusGauveView.startAnimation();
        }
        // Scroll callbacks start and stop the gauge animation as the card enters and leaves the
        // screen; a base view without this adapter gets no such control.
        if (baseView instanceof ScrollListenerAdapter) {
            ((ScrollListenerAdapter) baseView).setListener(new ScrollListener() {
                @Override
                public void onScrollIn() {
                    viewHolder.statusGauveView.startAnimation();
                }

                @Override
                public void onScrollOut() {
                    viewHolder.statusGauveView.stopAnimation();
                }

                @Override
                public void onParentDestroyed() {
                    // Nothing to do
                }
            });
        }

        // The gauge range is set once from metadata; when the metadata is absent, setStepsInfos is
        // not called.
        setGaugeViewMaxSpeed(dataObject, viewHolder);

        StatusHandlerPattern<StatusVentilation, VentilationViewBuilder.StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusVentilation, StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusVentilation status) {
                // The callbacks use the captured viewHolder, which is the same object passed to
                // bind below.
                setTimerStatusImageViewVisibility(viewHolder, status);
                // Speed 0 shows the stop label; any other value is formatted into the speed
                // string, e.g. speed 3 gives fan_speed_status_key filled with 3.
                if (status.speed == MIN_GAUGE_STEP) {
                    viewHolder.statusTextView.setText(R.string.builtin_ventilation_stop_label);
                } else {
                    viewHolder.statusTextView.setText(context.getString(R.string.fan_speed_status_key, status.speed));
                }

                setGaugeViewVisibility(viewHolder, status);
            }

            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {
                // DO nothing
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // Without a status, the timer icon is hidden and the gauge and label are reset to
                // the stopped state.
                if (viewHolder.hasTimerStatus()) {
                    viewHolder.timerStatusImageView.setVisibility(View.INVISIBLE);
                }
                viewHolder.statusGauveView.setStep(MIN_GAUGE_STEP);
                viewHolder.statusTextView.setText(R.string.builtin_ventilation_stop_label);
            }
        };

        // Bound with the holder so the handler callbacks receive this viewHolder.
        statusHandler.bind(this.statusService, statusListener,
                BaseIdentifier.parse(dataObject), null, viewHolder);
    }

    private KnobView addKnobToCommandDetail(View rootView) {
        // Container created by DetailCommandViewBuilder's layout; the knob layout is appended to
        // it.
        LinearLayout knobContent = (LinearLayout) rootView.findViewById(R.id.command_list_viewbuilder);

        // On size 7 builtins the 3rd line is removed.
        if (PlatformInfo.getBuiltinSize(this.context) == BuiltinSizeEnum.SEVEN) {
            boolean isPortrait = (PlatformInfo.getOrientation(context)
                    == Configuration.ORIENTATION_PORTRAIT);
            if (!isPortrait) {
                View LightLine2 = rootView.findViewById(R.id.line_2);
                LightLine2.setPadding(
                        LightLine2.getPaddingLeft(),
                        LightLine2.getPaddingTop(),
                        LightLine2.getPaddingRight(),
                        LightLine2.getPaddingBottom() / 2);
            }
            rootView.findViewById(R.id.line_3).setVisibility(View.GONE);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to knobContent and returns
        // knobContent, so the knob lookup below searches the whole container.
        View knobFullView = inflater.inflate( R.layout.builtin_devices_viewmodel_impl_hvac_ventilation_detail, knobContent);

        KnobView knobView = (KnobView) knobFullView.findViewById(R.id.knobview);

        // The knob is hidden unless the metadata gives more than one speed step.
        setKnobViewMaxSpeed(dataObject, knobView);

        // Each knob value change dispatches its own setSpeed command off the UI thread.
        knobView.setKnobValueListener(new KnobValueListener() {
            @Override
            public void valueChanged(int value) {
                setVentilationSpeedAsync(value);
            }
        });
        return knobView;
    }

    private void addPowerManagementToDetail(DetailCommandViewBuilder builder) {
        builder.addLine(DetailCommandViewBuilder.TWO_BIG_BUTTONS, getSwitchOffCommand(), getSwitchOnCommand());
    }

    private void addTimerToCommandDetail(DetailCommandViewBuilder builder) {
        // The whole timer line is skipped when the TIMER_ACTIVATION metadata resolves to DISABLED.
        if (isTimerDisabled(dataObject)) {
            return;
        }
        String customTimerLabel = getTimerButtonLabel(context, dataObject);
        // When device configuration is allowed, a small button that opens the timer value popup
        // sits beside the start button.
        if (this.settingsService.isDeviceConfigAllowed()) {
            builder.addLine(DetailCommandViewBuilder.BIG_BUTTON_WITH_SMALL,
                    getActivateTimerCommand(customTimerLabel),
                    getSetTimerValueCommand());
        } else {
            builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getActivateTimerCommand(customTimerLabel));
        }
    }

    private UIClickableButtonCommandConf getSwitchOffCommand() {
        // The identifier is parsed from dataObject at click time, so the button does not keep a
        // fixed identifier.
        return new UIClickableButtonCommandConf(R.drawable.builtin_turn_off_style, resources.getString(R.string.builtin_action_light_off),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandVentilation.switchOff(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    private UIClickableButtonCommandConf getSwitchOnCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_turn_on_style, resources.getString(R.string.builtin_action_light_on),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandVentilation.switchOn(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }


    private UIClickableButtonCommandConf getActivateTimerCommand(String label) {
        return new UIClickableButtonCommandConf(R.drawable.builtin_timer_start_style, label,
                new Runnable() {
                    @Override
                    public void run() {
                        // Starts the device's timer.
                        CommandVentilation.activateTimer(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }



    private UIClickableButtonCommandConf getSetTimerValueCommand() {
        // A null label leaves this button with only its drawable.
        return new UIClickableButtonCommandConf(R.drawable.builtin_set_timer_style, null,
                new Runnable() {
                    @Override
                    public void run() {
                        // The popup receives only the device id; the tag names the fragment in the
                        // fragment manager.
                        FanTimerPopup.newInstance(dataObject.id).show(fragmentManager, "VentilationTimerPopup");
                    }
                });
    }


    private void setVentilationSpeedAsync(final int quantity) {
        // quantity is final so the Runnable can capture it; the command runs through
        // AsyncThreadHelper rather than on the calling thread.
        AsyncThreadHelper.launch(new Runnable() {
            public void run() {
                CommandVentilation.setSpeed(commandService, BaseIdentifier.parse(dataObject), quantity);
            }
        });
    }

    private static void setGaugeViewMaxSpeed(Device dataObject, StatusPartViewHolder statusPartViewHolder) {
        Integer maxSpeed = getMaxSpeed(dataObject);
        if (maxSpeed != null) {
            // Unlike the knob, the gauge accepts any maxSpeed value here, including 1.
            statusPartViewHolder.statusGauveView.setStepsInfos(MIN_GAUGE_STEP, maxSpeed);
        }
    }

    private static void setKnobViewMaxSpeed(Device dataObject, KnobView knobView) {
        Integer maxSpeed = getMaxSpeed(dataObject);
        // For example, a metadata value of "1" or none hides the knob while keeping its space
        // (INVISIBLE, not GONE), and "4" shows it with steps 0 to 4.
        if ((maxSpeed == null) || (maxSpeed <= 1)) {
            knobView.setVisibility(View.INVISIBLE);
        } else {
            knobView.setVisibility(View.VISIBLE);
            knobView.setStepsInfos(MIN_KNOB_STEP, maxSpeed);  //Set Max Step
        }
    }

    private static void setTimerStatusImageViewVisibility(StatusPartViewHolder viewHolder, StatusVentilation status) {
        if (viewHolder.hasTimerStatus()) {
            // The icon is shown only while the timer state is RUNNING; any other state hides it.
            viewHolder.timerStatusImageView.setVisibility((status.timerState == TimerStateEnum.RUNNING) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private static void setGaugeViewVisibility(StatusPartViewHolder viewHolder, StatusVentilation status) {
        // The gauge step is set straight from the reported speed.
        int maxStep = status.speed;
        viewHolder.statusGauveView.setStep(maxStep);
    }

    private static View getViewFromLayoutId(ViewStub viewStub, int layoutId) {
        // The layout has to be set before inflate, which replaces the stub with the new view.
        viewStub.setLayoutResource(layoutId);
        return viewStub.inflate();
    }

    private static Integer getMaxSpeed(Device dataObject) {
        // Metadata values are strings; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        String maxSpeed = dataObject.metadata.get(MetadataEnum.VENTILATION_MAXIMUM_SPEED.id);
        return (maxSpeed != null) ? Integer.valueOf(maxSpeed) : null;
    }

    private static String getTimerButtonLabel(Context context, Device dataObject) {
        String defaultTimerLabel = context.getString(R.string.builtin_c_l_boost_timer_label_start);
        String customTimerLabel = dataObject.metadata.get(MetadataEnum.VENTILATION_CUSTOM_BOOST_TIMER_LABEL.id);

        // A null or empty custom label falls back to the default boost timer string.
        return ((customTimerLabel == null) || (customTimerLabel.length() <= 0)) ? defaultTimerLabel : customTimerLabel;
    }

    private static boolean isTimerDisabled(Device dataObject) {
        // Only a DISABLED result turns the timer off; any other result keeps the timer line.
        TimerActivationEnum status = TimerActivationEnum.getByName(dataObject.metadata.get(MetadataEnum.TIMER_ACTIVATION.id));
        return (status == TimerActivationEnum.DISABLED);
    }

    /**
     * Holds the views of one inflated state part; timerStatusImageView stays null when the layout
     * has no timer icon.
     */
    private static class StatusPartViewHolder {
        public HelixGaugeView statusGauveView;
        public TextView statusTextView;
        public ImageView timerStatusImageView;

        public boolean hasTimerStatus() {
            return this.timerStatusImageView != null;
        }
    }
}
