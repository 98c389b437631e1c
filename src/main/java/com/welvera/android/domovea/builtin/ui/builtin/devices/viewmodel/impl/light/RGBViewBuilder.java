/*
 * Builds the views for an RGB light device and keeps them in step with its status. The small and
 * big state parts fill a swatch with the light's color and show its load level. The ribbon and
 * detail command lines send on/off, level and step commands. The detail screen adds timer buttons,
 * a color picker that switches between a wheel and three sliders, and six color presets. Incoming
 * StatusRGBLight updates arrive through StatusHandlerPattern handlers bound to statusService. User
 * actions leave as CommandRGBLight calls, mostly on background threads. The fields below are
 * filled while the detail view is prepared and must exist before the status handler or any button
 * listener runs. The flags isInPresetMode, isInEditingMode and currentColorPickerMode decide which
 * buttons and icons are shown.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.light;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.TimerActivationEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandRGBLight;
import com.welvera.android.domovea.builtin.services.settings.FavoriteButtonModeEnum;
import com.welvera.android.domovea.builtin.services.status.common.TimerStateEnum;
import com.welvera.android.domovea.builtin.services.status.lights.StatusRGBLight;
import com.welvera.android.domovea.builtin.ui.builtin.devices.popup.TimerPopup;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ProgressFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommand;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.ColorPresetView;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.ColorWheelPicker;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.PercentColorSeekBar;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.android.domovea.builtin.utils.async.AsyncThreadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewBuilder for an RGB light {@link Device}: state parts showing the current color and load level, ribbon and
 * detail commands, a color wheel / slider picker and color presets.
 */

public class RGBViewBuilder extends BasicDataObjectViewBuilder<Device> implements PercentColorSeekBar.PercentColorSeekBarListener, ColorPresetView.ColorPresetViewListener {

    private static final String TAG = RGBViewBuilder.class.getSimpleName();

    /**
     * Number of color presets. Preset views are looked up as preset_1 to preset_N and mapped to
     * the RGB_PRESET1..6 metadata ids. loadColorPresets indexes presetList from 0 to N-1, so the
     * list must hold at least this many views.
     */
    public static final int NUMBER_PRESET = 6;

    /**
     * Created in prepareCommandForDetail; its rendered first line becomes firstLineCommand.
     */
    private DetailCommandViewBuilder commandViewBuilder;
    /**
     * The wheel and the slider block share the same spot; at any time one is VISIBLE and the other
     * INVISIBLE, depending on currentColorPickerMode.
     */
    private ColorWheelPicker colorWheelPicker;
    private View colorSeekBarView;

    /**
     * These bars mirror the status percentages. colorPresetDidChose also reads them back as the
     * color to save into a preset.
     */
    private PercentColorSeekBar redValueSeekBar;
    private PercentColorSeekBar greenValueSeekBar;
    private PercentColorSeekBar blueValueSeekBar;

    /**
     * All five buttons come from the custom detail layout inflated in prepareCommandPartCustom.
     * Their visibility and images are rewritten on each preset-mode change.
     */
    private DomoImageButton activateTimerButton;
    private DomoImageButton settingsTimerButton;
    private DomoImageButton colorPickerModeButton;
    private DomoImageButton presetModeButton;
    private DomoImageButton presetEditButton;

    /**
     * Hidden while presets are being edited and restored when that mode ends.
     */
    private ImageView iconDeviceImageView;
    private ImageView favoriteButton;

    /**
     * Index i holds the view for preset number i + 1. Filled once by prepareColorPresets.
     */
    private List<ColorPresetView> presetList;
    private LinearLayout presetLayout;

    /**
     * isInPresetMode is true while the preset row replaces the on/off line. isInEditingMode is
     * true when a preset click should save the current color instead of playing the preset.
     */
    private boolean isInEditingMode = false;
    private boolean isInPresetMode = false;

    /**
     * Starts on the wheel, matching the activateColorWheelPickerMode call made during setup.
     */
    private RGBMode currentColorPickerMode = RGBMode.COLOR_WHEEL_PICKER;

    /**
     * The on/off line (line_1) of the detail commands. It is hidden while presets are shown, so it
     * must be set by prepareCommandForDetail before any preset button is clicked.
     */
    private View firstLineCommand;


    public RGBViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

    }

    // ----
    // STATE PART
    // ----

    @Override
    protected void prepareSmallStatePart(View baseView, ViewStub statePart, boolean currentlyVisible) {
        // The small and big state parts differ only in the layout they inflate into the stub.
        prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_rgb_small_statepart);
    }

    // ----
    // BIG STATE PART
    // ----

    @Override
    protected void prepareBigStatePart(View baseView, ViewStub statePart) {
        prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_rgb_big_statepart);
    }

    /**
     * The detail view has no secondary command part for this device.
     */
    @Override
    protected void prepareCommandBisForDetail(ViewStub commandPart) {
        // do nothing
    }

    @Override
    protected int getDetailViewResourceId() {
        return R.layout.builtin_devices_viewmodel_impl_abstr_basicdataobject_rgb_detail;
    }

    /**
     * Prepare the state part
     */
    private void prepareStatePart(ViewStub statePart, int layoutResourceId) {

        // The layout has to be set before inflate. A ViewStub can be inflated only once, so each
        // stub can go through this method a single time.
        statePart.setLayoutResource(layoutResourceId);
        View view = statePart.inflate();

        StatusPartViewHolder holder = new StatusPartViewHolder();
        // The handlers below cast this view's background to GradientDrawable, so the layout must
        // give it a gradient/shape background.
        holder.status = view.findViewById(R.id.status);
        holder.statusText = (TextView) view.findViewById(R.id.status_text);
        holder.timerRunning = (ImageView) view.findViewById(R.id.timer_status);

        StatusHandlerPattern<StatusRGBLight, StatusPartViewHolder, BaseIdentifier> statusHandler;
        statusHandler = new StatusHandlerPattern<StatusRGBLight, StatusPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {
                // No ressource to recycle here
            }

            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusRGBLight status) {
                // The swatch color is changed on the existing drawable rather than by creating a
                // new one.
                GradientDrawable gradientDrawable = (GradientDrawable) holder.status.getBackground();

                // When powered, the swatch takes the color built from the percentages, e.g. red
                // 100, green 50, blue 0 gives rgb(255, 127, 0). When off, it uses the fixed
                // rgbLightOff color whatever the stored values are.
                if (status.powerState) {
                    int newColor = getColorByPercent(status.redValue, status.greenValue, status.blueValue);
                    gradientDrawable.setColor(newColor);
                } else {
                    int color = resources.getColor(R.color.rgbLightOff);
                    gradientDrawable.setColor(color);
                }
                // Reapplies the mutated drawable and invalidates the view so the new color is
                // drawn immediately.
                CompatibilityHelper.setBackground(holder.status, gradientDrawable);
                holder.status.invalidate();

                // Load level
                if (status.loadLevel != null) {
                    // The Integer load level is widened to Double for formatUnit. The null branch
                    // casts null to Double so the same overload is chosen.
                    holder.statusText.setText(UnitUtils.formatUnit(Double.valueOf(status.loadLevel), UnitEnum.PERCENTAGE));
                } else {
                    holder.statusText.setText(UnitUtils.formatUnit((Double) null, UnitEnum.PERCENTAGE));
                }

                // Update metadata when changed
                if (status.metadatasChanged) {
                    // Keeps the device's metadata current. getColorPreset(int) and the
                    // timer-button visibility read from it.
                    dataObject.metadata.putAll(status.newMetadata);
                }

                // Hide/visible the led to show that the timer is activated or not
                if (holder.timerRunning != null) {
                    if (status.timerState == TimerStateEnum.RUNNING) {
                        holder.timerRunning.setVisibility(View.VISIBLE);
                    } else {
                        holder.timerRunning.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // Used when no status is available: the swatch shows the off color and the text
                // shows the placeholder for a missing percentage.
                int color = resources.getColor(R.color.rgbLightOff);
                GradientDrawable gradientDrawable = (GradientDrawable) holder.status.getBackground();
                gradientDrawable.setColor(color);
                holder.status.invalidate();

                holder.statusText.setText(UnitUtils.formatNullValueForUnit(UnitEnum.PERCENTAGE));
            }

        };
        // Binds the handler to the device identifier, with holder.status as the view the binding
        // is attached to.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.status, holder);
    }

    // ----
    // COMMAND PART
    // ----

    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
        // The ribbon shows just two buttons, off then on, each sending its command for this
        // device.
        RibbonCommandLineViewBuilder viewBuilder = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());

        viewBuilder.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_turn_off_style, resources.getString(R.string.builtin_action_light_off),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandRGBLight.switchOff(commandService, BaseIdentifier.parse(dataObject));
                    }
                }));
        viewBuilder.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_turn_on_style, resources.getString(R.string.builtin_action_light_on),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandRGBLight.switchOn(commandService, BaseIdentifier.parse(dataObject));
                    }
                }));

        viewBuilder.render(commandPart, commandParentContainer, true);
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
        // do nothing
    }

    @Override
    protected void prepareCommandForDetail(View baseView, ViewStub commandPart) {
        // Two detail lines: big off/on buttons, then a level slider.
        commandViewBuilder = new DetailCommandViewBuilder(context, dataObject);
        commandViewBuilder.addLine(DetailCommandViewBuilder.TWO_BIG_BUTTONS,
                // Line 1 : simple command turn on/off
                new UIClickableButtonCommandConf(R.drawable.builtin_turn_off_style, resources.getString(R.string.builtin_action_light_off), new Runnable() {
                    @Override
                    public void run() {
                        CommandRGBLight.switchOff(commandService, BaseIdentifier.parse(dataObject));
                    }
                }),
                new UIClickableButtonCommandConf(R.drawable.builtin_turn_on_style, resources.getString(R.string.builtin_action_light_on), new Runnable() {
                    @Override
                    public void run() {
                        CommandRGBLight.switchOn(commandService, BaseIdentifier.parse(dataObject));
                    }
                }));

        // The slider sends setLevel with the dragged percentage, repositions from
        // status.loadLevel, and its less/more buttons send stepDown/stepUp. The label argument is
        // null.
        commandViewBuilder.addLine(DetailCommandViewBuilder.SLIDER,
                new UISliderCommandConf(
                        R.drawable.builtin_buttons_b_less,
                        R.drawable.builtin_buttons_b_more,
                        null,
                        new UISliderCommand() {
                            public void run(int progressAsPourcent) {
                                CommandRGBLight.setLevel(commandService, BaseIdentifier.parse(dataObject), progressAsPourcent);
                            }
                        }, new ProgressFromStatus<StatusRGBLight>() {
                    @Override
                    public Integer getProgressFromStatus(StatusRGBLight status) {
                        return status.loadLevel;
                    }
                }, new Runnable() {
                    // Step down : command to Step Down
                    @Override
                    public void run() {
                        CommandRGBLight.stepDown(commandService, BaseIdentifier.parse(dataObject));
                    }
                }, new Runnable() {
                    // Step up : command to step Up
                    @Override
                    public void run() {
                        CommandRGBLight.stepUp(commandService, BaseIdentifier.parse(dataObject));
                    }
                }, statusService, statusListener));

        // Render the lines and keep the first one
        firstLineCommand = commandViewBuilder.render(commandPart, true).findViewById(R.id.line_1);
    }

    /**
     * Adding RGBCommand Custom Detail Buttons
     */
    @Override
    public View prepareDetailView(LayoutInflater inflater, ViewStub viewStub, boolean currentlyVisible) {

        // The superclass builds the detail view first. The custom part is then inflated into its
        // custom_part_view_stub, and the icon and favorite views are captured for preset editing.
        View view = super.prepareDetailView(inflater, viewStub, currentlyVisible);

        iconDeviceImageView = (ImageView) view.findViewById(R.id.device_image);
        favoriteButton = (ImageView) view.findViewById(R.id.favorite_button_image);

        ViewStub commandSpecificPart = (ViewStub) view.findViewById(R.id.custom_part_view_stub);
        prepareCommandPartCustom(commandSpecificPart);

        return view;

    }

    private void prepareCommandPartCustom(ViewStub commandCustomPart) {

        // Inflates the custom layout and wires timer buttons, both color pickers, the preset row
        // and a status handler that drives them.
        commandCustomPart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_abstr_rgb_custom_detail);

        View commandCustomView = commandCustomPart.inflate();

        activateTimerButton = (DomoImageButton) commandCustomView.findViewById(R.id.activate_timer_button);
        settingsTimerButton = (DomoImageButton) commandCustomView.findViewById(R.id.settings_timer_button);
        colorPickerModeButton = (DomoImageButton) commandCustomView.findViewById(R.id.color_mode_button);
        presetModeButton = (DomoImageButton) commandCustomView.findViewById(R.id.preset_button);
        presetLayout = (LinearLayout) commandCustomView.findViewById(R.id.preset_layout);
        // Initial state: presets hidden, settings and edit buttons invisible until the checks
        // below or preset mode enable them.
        presetLayout.setVisibility(View.GONE);
        settingsTimerButton.setVisibility(View.INVISIBLE);
        presetEditButton = (DomoImageButton) commandCustomView.findViewById(R.id.preset_edit_button);
        presetEditButton.setVisibility(View.INVISIBLE);

        // Timer activation is read from the device metadata. Any value other than DISABLED shows
        // the activate button.
        TimerActivationEnum timeractivation = TimerActivationEnum.getByName(dataObject.metadata.get(MetadataEnum.TIMER_ACTIVATION.id));

        // Set custom buttons
        // activate timer mechanism
        if (timeractivation != TimerActivationEnum.DISABLED) {
            activateTimerButton.setVisibility(View.VISIBLE);
            activateTimerButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                @Override
                public void run() {
                    // The timer is activated through the binary-light command proxy with this
                    // device's identifier.
                    CommandBinaryLight.activateTimer(commandService, BaseIdentifier.parse(dataObject));
                }
            }));
            // The timer settings popup is offered only when device configuration is allowed by
            // settings.
            if (settingsService.isDeviceConfigAllowed()) {
                settingsTimerButton.setVisibility(View.VISIBLE);
                settingsTimerButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                    @Override
                    public void run() {
                        TimerPopup.newInstance(dataObject.id).show(fragmentManager, "LightTimerPopup");
                    }
                }));
            }
        } else {
            activateTimerButton.setVisibility(View.INVISIBLE);
        }

        // Order matters: activateColorWheelPickerMode touches both the wheel and the slider block,
        // so both must exist first. The status handler is bound last because handleStatus writes
        // to the wheel, the sliders and presetList.
        prepareColorWheelPicker(commandCustomView);
        prepareColorSeekBar(commandCustomView);

        preparePresetButton();

        activateColorWheelPickerMode();
        configureColorPickerModeButton();
        prepareColorPresets(commandCustomView);

        // This handler has no holder (Void). It updates the fields directly.
        StatusHandlerPattern<StatusRGBLight, Void, BaseIdentifier> statusHandler = createStatusHandlerPatternForDetailView();
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));

    }

    private void preparePresetButton() {
        presetModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preset button toggles preset mode; entering it always starts outside editing
                // mode.
                if (isInPresetMode) {
                    hidePresetRGBMode();
                } else {
                    showPresetRGBMode(false);
                }
            }
        });

        presetEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips editing on or off while staying in preset mode.
                showPresetRGBMode(!isInEditingMode);
            }
        });

        // When presets cannot be changed, the button that opens the preset row is hidden.
        if (!itemsService.rgbPresetsCanBeChanged()) {
            presetModeButton.setVisibility(View.INVISIBLE);
        }
    }

    private StatusHandlerPattern<StatusRGBLight, Void, BaseIdentifier> createStatusHandlerPatternForDetailView() {
        return new StatusHandlerPattern<StatusRGBLight, Void, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(Void holder) {
                // No ressource to recycle here
            }

            @Override
            protected void handleStatus(Void holder, StatusRGBLight status) {
                int saturationValue;
                // A missing hue counts as zero saturation. Example: hue null, saturation 80 gives
                // 0, so the wheel goes to no saturation and all sliders show 100.
                if (status.hueValue == null || status.saturationValue == 0) {
                    saturationValue = 0;
                } else {
                    saturationValue = status.saturationValue;
                }

                // The hue is applied only for a saturated color. With zero saturation the wheel
                // keeps its previous hue angle.
                if (saturationValue > 0) {
                    colorWheelPicker.setHueAngle(status.hueValue);
                }

                // A saturated, non-zero hue with no positive red, green or blue value is shown as
                // unsaturated at hue 0.
                if (saturationValue > 0 && status.hueValue > 0 && !hasRGBValueDefined(status)) {
                    saturationValue = 0;
                    colorWheelPicker.setHueAngle(0);
                }

                colorWheelPicker.setSaturationValue(saturationValue);

                // Sliders show the status percentages only for a saturated color with a value
                // present. Otherwise they show 100. Example: saturation 0 with red 40 puts the red
                // slider at 100.
                redValueSeekBar.setPercentageInt(status.redValue != null && saturationValue > 0 ? status.redValue : 100);
                greenValueSeekBar.setPercentageInt(status.greenValue != null && saturationValue > 0 ? status.greenValue : 100);
                blueValueSeekBar.setPercentageInt(status.blueValue != null && saturationValue > 0 ? status.blueValue : 100);

                // Update metadata when changed
                if (status.metadatasChanged) {
                    // New metadata may carry changed presets, so the preset swatches are recolored
                    // from it.
                    dataObject.metadata.putAll(status.newMetadata);
                    loadColorPresets(presetList, status);
                }
            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                colorWheelPicker.setSaturationValue(0);
            }
        };
    }

    /**
     * True when at least one channel is non-null and above zero. Example: red 0, green null, blue
     * 0 gives false.
     */
    private boolean hasRGBValueDefined(StatusRGBLight status) {
        return ((status.redValue != null && status.redValue > 0) || (status.greenValue != null && status.greenValue > 0)
                || (status.blueValue != null && status.blueValue > 0));
    }

    /**
     * Reads the preset strings from status.newMetadata rather than from the device metadata.
     */
    private void loadColorPresets(List<ColorPresetView> presetList, StatusRGBLight status) {
        for (int i = 0; i < NUMBER_PRESET; i++) {
            presetList.get(i).setColor(getColorPreset(i + 1, status));
        }
    }

    private void prepareColorPresets(View view) {
        presetList = new ArrayList<>();
        // Preset numbers are 1-based and match the preset_N view ids and the RGB_PRESET metadata
        // keys.
        for (int i = 1; i <= NUMBER_PRESET; i++) {
            ColorPresetView presetView = prepareColorPreset(i, view);
            presetList.add(presetView);
        }
    }

    private ColorPresetView prepareColorPreset(int presetNumber, View view) {
        // Resolves the id from its resource name. Registering this as listener routes clicks to
        // colorPresetDidChose, and the first color comes from the device's stored metadata.
        int presetViewId = ResourceHelper.getRessourceIdByName("preset_" + presetNumber, view.getContext());
        ColorPresetView presetView = (ColorPresetView) view.findViewById(presetViewId);
        presetView.setPresetNumber(presetNumber);
        presetView.setColorPresetListener(this);
        presetView.setColor(getColorPreset(presetNumber));
        return presetView;
    }

    /**
     * Same lookup as getColorPreset(int), but against the metadata carried by a status update.
     */
    private int getColorPreset(int presetNumber, StatusRGBLight status) {
        int rgbPresetId = getMetadaRgbPresetId(presetNumber);
        return colorPresetFromString(status.newMetadata.get(rgbPresetId));
    }

    public int getColorPreset(int presetNumber) {
        int rgbPresetId = getMetadaRgbPresetId(presetNumber);
        return colorPresetFromString(dataObject.metadata.get(rgbPresetId));
    }

    /**
     * Converts a "red;green;blue" percentage string into an opaque color, or a transparent color when malformed.
     */
    private static Integer colorPresetFromString(String stringColor) {
        // Each part is a percentage scaled to 0..255 and truncated. Example: "100;50;0" gives 255,
        // 127 (from 127.5), 0. Any split size other than 3 gives fully transparent. A non-numeric
        // part makes Float.valueOf throw NumberFormatException.
        String[] rgb = stringColor.split(";");

        Integer integer;
        if (rgb.length == 3) {
            int red = (int) (Float.valueOf(rgb[0]) * 255 / 100);
            int green = (int) (Float.valueOf(rgb[1]) * 255 / 100);
            int blue = (int) (Float.valueOf(rgb[2]) * 255 / 100);

            integer = Color.argb(255, red, green, blue);
        } else {
            integer = Color.argb(0, 0, 0, 0);
        }

        return integer;
    }

    private int getMetadaRgbPresetId(int presetNumber) {
        int rgbPresetId;
        // Maps preset numbers 1 to 6 to their metadata ids. Any other number falls back to preset
        // 1.
        switch (presetNumber) {
            case 1:
                rgbPresetId = MetadataEnum.RGB_PRESET1.id;
                break;
            case 2:
                rgbPresetId = MetadataEnum.RGB_PRESET2.id;
                break;
            case 3:
                rgbPresetId = MetadataEnum.RGB_PRESET3.id;
                break;
            case 4:
                rgbPresetId = MetadataEnum.RGB_PRESET4.id;
                break;
            case 5:
                rgbPresetId = MetadataEnum.RGB_PRESET5.id;
                break;
            case 6:
                rgbPresetId = MetadataEnum.RGB_PRESET6.id;
                break;
            default:
                rgbPresetId = MetadataEnum.RGB_PRESET1.id;
                break;
        }
        return rgbPresetId;
    }

    /**
     * Integer arithmetic truncates: 50 percent becomes 50 * 255 / 100 = 127.
     */
    private int getColorByPercent(int redPercent, int greenPercent, int bluePercent) {
        int newRed = redPercent * 255 / 100;
        int newGreen = greenPercent * 255 / 100;
        int newBlue = bluePercent * 255 / 100;

        return Color.rgb(newRed, newGreen, newBlue);
    }

    private void configureColorPickerModeButton() {
        // Each click flips to the other picker mode and then shows it.
        colorPickerModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentColorPickerMode = getColorPickerRgbModeToSwitch();
                setRgbMode();
            }
        });
    }

    private void showPresetRGBMode(boolean editingMode) {
        // Shows the preset row and sets each preset view's editing flag to match.
        isInPresetMode = true;
        isInEditingMode = editingMode;
        presetLayout.setVisibility(View.VISIBLE);

        for (ColorPresetView colorPresetView : presetList) {
            colorPresetView.setEditingMode(editingMode);
        }

        // The preset row takes the on/off line's place, and the edit button becomes available.
        firstLineCommand.setVisibility(View.GONE);
        presetEditButton.setVisibility(View.VISIBLE);

        // In editing mode, the mode button, device icon and favorite star are hidden, and the edit
        // button shows the first-screen image used to leave editing. Otherwise the mode button
        // shows that image to leave preset mode, and the edit button shows the image from
        // getImgResPresetRgbMode.
        if (editingMode) {
            presetModeButton.setVisibility(View.INVISIBLE);
            presetEditButton.setImageResource(R.drawable.builtin_device_first_screen);
            iconDeviceImageView.setVisibility(View.INVISIBLE);
            favoriteButton.setVisibility(View.GONE);
        } else {
            presetModeButton.setVisibility(View.VISIBLE);
            presetModeButton.setImageResource(R.drawable.builtin_device_first_screen);
            presetEditButton.setImageResource(getImgResPresetRgbMode());
            iconDeviceImageView.setVisibility(View.VISIBLE);
            // The favorite star comes back only when the favorite-button setting is SHOW_ALL.
            if (settingsService.getFavoriteButtonMode() == FavoriteButtonModeEnum.SHOW_ALL) {
                favoriteButton.setVisibility(View.VISIBLE);
            } else {
                favoriteButton.setVisibility(View.GONE);
            }
        }

        // Timer buttons are always hidden in preset mode. hidePresetRGBMode restores them using
        // the same metadata and settings checks as the initial setup.
        activateTimerButton.setVisibility(View.INVISIBLE);
        settingsTimerButton.setVisibility(View.INVISIBLE);

    }

    private void hidePresetRGBMode() {
        // isInEditingMode is left unchanged here; showPresetRGBMode always overwrites it on the
        // next entry.
        isInPresetMode = false;

        presetLayout.setVisibility(View.GONE);
        firstLineCommand.setVisibility(View.VISIBLE);

        // Show the timer buttons again when the timer is enabled
        TimerActivationEnum timeractivation = TimerActivationEnum.getByName(dataObject.metadata.get(MetadataEnum.TIMER_ACTIVATION.id));
        if (timeractivation != TimerActivationEnum.DISABLED) {
            activateTimerButton.setVisibility(View.VISIBLE);
            if (settingsService.isDeviceConfigAllowed()) {
                settingsTimerButton.setVisibility(View.VISIBLE);
            }
        }

        // Reset presetModeButton image and hide presetEditButton
        presetModeButton.setImageResource(R.drawable.builtin_b_rgbpresets);
        presetEditButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Sets the mode button to the icon of the other mode: the bar icon while on the wheel, the
     * circle icon otherwise.
     */
    private void setEditingModeColorPickerModeButton() {
        int imgId = R.drawable.b_rgb_modecircle;
        if (currentColorPickerMode == RGBMode.COLOR_WHEEL_PICKER) {
            imgId = R.drawable.b_rgb_modebar;
        }
        colorPickerModeButton.setImageResource(imgId);
    }

    private void setRgbMode() {
        // Any mode other than the slider falls back to the wheel.
        switch (currentColorPickerMode) {
            case COLOR_SLIDER_PICKER:
                activateColorSliderPickerMode();
                break;
            default:
                activateColorWheelPickerMode();
                break;
        }
    }

    /**
     * The mode button shows the icon of the mode a click would switch to, here the bar/slider
     * icon.
     */
    private void activateColorWheelPickerMode() {
        colorWheelPicker.setVisibility(View.VISIBLE);
        colorSeekBarView.setVisibility(View.INVISIBLE);
        colorPickerModeButton.setImageResource(R.drawable.b_rgb_modebar);
    }

    private void activateColorSliderPickerMode() {
        colorWheelPicker.setVisibility(View.INVISIBLE);
        colorSeekBarView.setVisibility(View.VISIBLE);
        colorPickerModeButton.setImageResource(R.drawable.b_rgb_modecircle);
    }

    private RGBMode getColorPickerRgbModeToSwitch() {
        // Toggles between the two picker modes.
        return currentColorPickerMode == RGBMode.COLOR_WHEEL_PICKER ? RGBMode.COLOR_SLIDER_PICKER : RGBMode.COLOR_WHEEL_PICKER;
    }

    // ---
    // Color Wheel Picker
    // ---

    private void prepareColorWheelPicker(View view) {
        // Each color change starts a new thread, so the command call runs off the UI thread.
        colorWheelPicker = (ColorWheelPicker) view.findViewById(R.id.color_wheelpicker);
        colorWheelPicker.setColorListener(new ColorWheelPicker.OnColorChangedListener() {
            @Override
            public void colorChanged(final int color) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Pure white is sent with saturation 0. Any other color is sent with
                        // saturation 100.
                        if (color == Color.WHITE) {
                            CommandRGBLight.setHSVTarget(commandService, BaseIdentifier.parse(dataObject), Color.WHITE, 0, Color.WHITE);
                        } else {
                            CommandRGBLight.setHSVTarget(commandService, BaseIdentifier.parse(dataObject), color, 100, Color.WHITE);
                        }
                    }
                });

                thread.start();
            }
        });
    }

    // --
    // Color SeekBar Slider Picker
    // --

    private void prepareColorSeekBar(View view) {
        ViewStub colorPart = (ViewStub) view.findViewById(R.id.colorSlider_part);
        // The slider block is inflated from its stub here; activateColorWheelPickerMode then hides
        // it.
        colorPart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_abstr_rgb_percentcolor_);
        colorSeekBarView = colorPart.inflate();

        redValueSeekBar = preparePercentColorSeekBar(colorSeekBarView, R.id.red_seekbar);
        greenValueSeekBar = preparePercentColorSeekBar(colorSeekBarView, R.id.green_seekbar);
        blueValueSeekBar = preparePercentColorSeekBar(colorSeekBarView, R.id.blue_seekbar);
    }

    private PercentColorSeekBar preparePercentColorSeekBar(View view, int idSeekBar) {
        PercentColorSeekBar seekBar = (PercentColorSeekBar) view.findViewById(idSeekBar);
        // All three bars report to this builder; percentHasChanged tells them apart by identity.
        seekBar.setPercentColorSeekBarListener(this);
        return seekBar;
    }

    // --
    // PercentColorSeekBar listener
    // --

    @Override
    public void percentHasChanged(PercentColorSeekBar percentColorSeekBar, final int percent) {

        // Each bar sends setRGBTarget on its own thread, with its percentage in its own channel
        // slot and Color.WHITE in the other two slots.
        if (percentColorSeekBar == redValueSeekBar) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    CommandRGBLight.setRGBTarget(commandService, BaseIdentifier.parse(dataObject), percent, Color.WHITE, Color.WHITE);
                }
            });

            thread.start();
        }

        if (percentColorSeekBar == greenValueSeekBar) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    CommandRGBLight.setRGBTarget(commandService, BaseIdentifier.parse(dataObject), Color.WHITE, percent, Color.WHITE);
                }
            });

            thread.start();
        }

        if (percentColorSeekBar == blueValueSeekBar) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    CommandRGBLight.setRGBTarget(commandService, BaseIdentifier.parse(dataObject), Color.WHITE, Color.WHITE, percent);
                }
            });

            thread.start();
        }

    }

    /**
     * Outside editing mode this returns the color-picker image. In editing mode it returns the bar
     * image for the slider mode, or the circle image otherwise. Its only caller runs with
     * isInEditingMode false, so the color-picker image is what gets shown.
     */
    private int getImgResPresetRgbMode() {
        int i = R.drawable.b_rgb_colorpicker;
        switch (currentColorPickerMode) {
            case COLOR_SLIDER_PICKER:
                if (isInEditingMode) {
                    i = R.drawable.b_rgb_modebar;
                }
                break;
            default:
                if (isInEditingMode) {
                    i = R.drawable.b_rgb_modecircle;
                }
                break;
        }

        return i;
    }

    // --
    // ColorPresetViewListener
    // --

    @Override
    public void colorPresetDidChose(final int presetNumber) {

        // In editing mode, the current slider percentages are saved into the clicked preset and
        // preset mode stays open without editing. Otherwise the preset is played. Both commands
        // run through AsyncThreadHelper, and the slider values are read inside that runnable.
        final int preset = presetNumber;

        if (isInEditingMode) {
            AsyncThreadHelper.launch(new Runnable() {
                @Override
                public void run() {
                    CommandRGBLight.setPreset(commandService, BaseIdentifier.parse(dataObject), preset, redValueSeekBar.getPercentageInt(), greenValueSeekBar.getPercentageInt(),
                            blueValueSeekBar.getPercentageInt());

                }
            });

            showPresetRGBMode(false);
        } else {
            AsyncThreadHelper.launch(new Runnable() {
                @Override
                public void run() {
                    CommandRGBLight.playPreset(commandService, BaseIdentifier.parse(dataObject), preset);
                }
            });
        }

    }

    /**
     * Builds a level slider like the detail one, but with null step-down and step-up commands, so
     * no step buttons act.
     */
    private UISliderCommandConf getSetLevelCommand(int leftImageResource, int rightImageResource) {

        return new UISliderCommandConf(leftImageResource, rightImageResource,
                null,
                // OnProgressChanged : command to set level
                new UISliderCommand() {
                    @Override
                    public void run(int progressAsPourcent) {
                        CommandRGBLight.setLevel(commandService, BaseIdentifier.parse(dataObject), progressAsPourcent);
                    }
                }, // end of 'OnProgressChanged'
                // getProgressFromStatus
                new ProgressFromStatus<StatusRGBLight>() {
                    @Override
                    public Integer getProgressFromStatus(StatusRGBLight status) {
                        return status.loadLevel;
                    }
                },
                null, // Deactivated : Step Down : command to Step Down
                null, // Deactivated : Step Up : command to step Up
                statusService, statusListener);
    }

    /**
     * The two color picker layouts the mode button switches between.
     */
    public enum RGBMode {
        COLOR_WHEEL_PICKER, COLOR_SLIDER_PICKER;
    }

    /**
     * Views of one inflated state part, filled in prepareStatePart and passed to the status
     * handler.
     */
    public static class StatusPartViewHolder {
        public View status;
        public TextView statusText;
        public ImageView timerRunning;
    }

}
