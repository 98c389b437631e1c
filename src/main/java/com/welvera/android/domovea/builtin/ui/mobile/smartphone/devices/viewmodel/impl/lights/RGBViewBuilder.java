/*
 * Builds the smartphone views for an RGB light: a cell whose expandable part holds an on/off
 * control, and a detail view with a brightness slider, a color wheel, red/green/blue percentage
 * sliders and numbered color presets. Input from the wheel, the sliders and the presets arrives
 * through the three listener interfaces this class implements, and each input is sent as a light
 * command on a newly started thread. Status updates, bound through a StatusHandlerPattern, move
 * the wheel and the sliders to match the light. Two flags shared by all the callbacks, preset
 * editing mode and the visible picker mode, are flipped by two buttons.
 * prepareDetailPartForDetailView must run before any picker or preset callback, because it assigns
 * every view those callbacks touch.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.lights;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandRGBLight;
import com.welvera.android.domovea.builtin.services.status.lights.StatusRGBLight;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceHelper;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.ColorPresetView;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.ColorPresetView.ColorPresetViewListener;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.ColorWheelPicker;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.ColorWheelPicker.OnColorChangedListener;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.PercentColorSeekBar;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.PercentColorSeekBar.PercentColorSeekBarListener;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.lights.RGBLightViewBuilderhelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.lights.RGBLightViewBuilderhelper.RGBMode;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.RgbSliderCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

import java.util.ArrayList;
import java.util.List;

public class RGBViewBuilder extends DeviceViewBuilder implements PercentColorSeekBarListener,
        OnColorChangedListener, ColorPresetViewListener {

    /**
     * Keeps the inflated on/off sub-view and is stored as the tag of the expandable part, so a
     * reused cell finds the sub-view without inflating it again.
     */
    public static class ExpandablePartViewHolder {
        public View onOffPart;
    }

    /**
     * Brightness slider view, kept so that entering or leaving editing mode can update it through
     * the helper.
     */
    private View sliderAlphaView;
    /**
     * On/off part returned by the helper; it is assigned only in prepareExpandablePartForCellView
     * and is used when editing mode changes.
     */
    private View onOnffPartView;
    private ColorWheelPicker colorWheelPicker;
    private View colorSliderPickerView;
    private PercentColorSeekBar redValueSeekBar, greenValueSeekBar, blueValueSeekBar;
    private GreyedImageButton presetButton, colorPickerModeButton;
    private List<ColorPresetView> presetList;
    /**
     * True while presets are being edited; a tap on a preset then stores the current slider values
     * instead of playing the preset.
     */
    private boolean isInEditingMode = false;
    /**
     * Which picker, wheel or sliders, is shown; it starts on the wheel, and rgbChangeMode applies
     * it to the views.
     */
    private RGBMode currentColorPickerMode = RGBMode.COLOR_WHEEL_PICKER;
    /**
     * Shared with the cell and detail parts for on/off, state, level command, presets and RGB
     * checks; built once in the constructor.
     */
    private final RGBLightViewBuilderhelper rgbLightViewBuilderhelper;

    public RGBViewBuilder(Device dataObject,
            ViewBuilderArgs args) {
        super(dataObject, args);
        // The helper receives the same service, listener and resource instances as this builder,
        // so its commands and status bindings use the same objects as the rest of this class.
        this.rgbLightViewBuilderhelper = new RGBLightViewBuilderhelper(dataObject,
                this.commandService,
                this.statusService,
                this.statusListener,
                this.imageWorker,
                this.resources,
                this.resourceService);
    }

    @Override
    protected boolean hasExpandablePart() {
        return true;
    }

    @Override
    protected View prepareExpandablePartForCellView(View expandablePartView) {
        final ExpandablePartViewHolder expandablePartViewHolder;
        // On the first call the part is still a ViewStub: the RGB layout is inflated, the on/off
        // stub inside it is inflated, and the holder is saved as the tag. A later call receives
        // the already inflated view and reads the holder back from its tag.
        if (expandablePartView instanceof ViewStub) {
            ((ViewStub) expandablePartView)
                    .setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_rgblight_expandablepart_viewmodel);
            expandablePartView = ((ViewStub) expandablePartView).inflate();
            expandablePartViewHolder = new ExpandablePartViewHolder();
            expandablePartViewHolder.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePartView.findViewById(R.id.on_off_part),
                    2);
            expandablePartView.setTag(expandablePartViewHolder);
        } else {
            expandablePartViewHolder = (ExpandablePartViewHolder) expandablePartView.getTag();
        }
        // Runs on both paths, so the on/off part is prepared again for this device even when the
        // view is reused.
        this.onOnffPartView = this.rgbLightViewBuilderhelper.prepareOnOffPart(expandablePartViewHolder.onOffPart);
        return expandablePartView;
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.RGB_LIGHT_DEVICE_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub) {
        // The layout is inflated first because every prepare call below looks up its views inside
        // detailPartView.
        viewStub.setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_rgblight_detailpart_viewmodel);
        View detailPartView = viewStub.inflate();

        View slidePartView = RgbSliderCommandViewBuilder.inflate((ViewStub) detailPartView.findViewById(R.id.slide_part), false);

        this.prepareSlidePart(slidePartView);
        this.prepareColorPickerModePart(detailPartView);
        this.prepareColorSliderPickerMode(detailPartView);
        this.prepareCommandSwitchMode(detailPartView);
        this.prepareColorPresets(detailPartView);
        // Must follow the prepare calls: it reads colorWheelPicker, colorSliderPickerView and
        // colorPickerModeButton, which those calls assign.
        this.rgbChangeMode();

        StatusHandlerPattern<StatusRGBLight, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusRGBLight, Void, BaseIdentifier>() {

            @Override
            protected void handleStatus(Void holder, StatusRGBLight statusRGBLight) {
                // A missing hue or zero saturation gives an effective saturation of 0, and later
                // steps test only this local value.
                int saturationValue = statusRGBLight.saturationValue;
                if (statusRGBLight.hueValue == null || statusRGBLight.saturationValue == 0) {
                    saturationValue = 0;
                }
                // The hue is applied only for a saturated color; with saturation 0 the wheel keeps
                // its previous angle.
                if (saturationValue > 0) {
                    RGBViewBuilder.this.colorWheelPicker.setHueAngle(statusRGBLight.hueValue);
                }
                // Without a defined RGB value, show the light as unsaturated
                if (saturationValue > 0 && statusRGBLight.hueValue > 0
                        && ! RGBViewBuilder.this.rgbLightViewBuilderhelper.hasRGBValueDefined(statusRGBLight)){
                    saturationValue = 0;
                    RGBViewBuilder.this.colorWheelPicker.setHueAngle(0);
                }
                RGBViewBuilder.this.colorWheelPicker.setSaturationValue(saturationValue);

                // Each slider shows its reported channel only when that channel is present and the
                // effective saturation is above 0; otherwise it shows 100, so an unsaturated light
                // shows all three channels at 100.
                RGBViewBuilder.this.redValueSeekBar.setPercentageInt(statusRGBLight.redValue != null && saturationValue > 0 ?
                        statusRGBLight.redValue : 100);
                RGBViewBuilder.this.greenValueSeekBar.setPercentageInt(statusRGBLight.greenValue != null && saturationValue > 0 ?
                        statusRGBLight.greenValue : 100);
                RGBViewBuilder.this.blueValueSeekBar.setPercentageInt(statusRGBLight.blueValue != null && saturationValue > 0 ?
                        statusRGBLight.blueValue : 100);

                // The new metadata is merged into the device before the presets are reloaded, so
                // the reload runs after the device has the updated metadata.
                if (statusRGBLight.metadatasChanged) {
                    RGBViewBuilder.this.dataObject.metadata.putAll(statusRGBLight.newMetadata);
                    RGBViewBuilder.this.rgbLightViewBuilderhelper.loadColorPresets(RGBViewBuilder.this.presetList, statusRGBLight);
                }
            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                // With no status available, only the wheel is reset to zero saturation; the
                // sliders keep their last values.
                RGBViewBuilder.this.colorWheelPicker.setSaturationValue(0);

            }

            @Override
            protected void handleHolderRecycling(Void holder) {
                // Nothing to do
            }
        };

        // Binds the handler to this device's identifier, so later status for it reaches
        // handleStatus.
        statusHandler.bind(this.statusService, this.statusListener, BaseIdentifier.parse(this.dataObject));

        return detailPartView;
    }

    /**
     * Presets are numbered from 1 to NUMBER_PRESET, and the list keeps that order; rgbModePreset
     * and the status handler walk this list.
     */
    private void prepareColorPresets(View detailPartView) {
        this.presetList = new ArrayList<ColorPresetView>();
        for (int i = 1; i <= RGBLightViewBuilderhelper.NUMBER_PRESET; i++) {
            ColorPresetView colorPresetView = this.prepareColorPreset(i, detailPartView);
            this.presetList.add(colorPresetView);
        }
    }

    /**
     * The index both selects the layout view named "preset_" plus the index and becomes the preset
     * number that colorPresetDidChose later receives. Example: index 3 looks up "preset_3" and
     * reports 3 when tapped.
     */
    private ColorPresetView prepareColorPreset(int index, View detailPartView) {
        int viewId = ResourceHelper.getRessourceIdByName("preset_" + index, detailPartView.getContext());

        ColorPresetView colorPresetView = (ColorPresetView) detailPartView.findViewById(viewId);
        colorPresetView.setPresetNumber(index);
        colorPresetView.setColorPresetListener(this);
        colorPresetView.setColor(this.rgbLightViewBuilderhelper.getColorPreset(index));
        if (!RightsUtils.hasCommandRight(this.dataObject)) {
            colorPresetView.setEnabled(false);
        }
        return colorPresetView;
    }

    @Override
    protected View prepareStatePartForCellView(View statePartView) {
        return this.rgbLightViewBuilderhelper.prepareStatePartForCellView(statePartView);
    }

    /**
     * The slider sends the helper's level command, with the less and more drawables for its two
     * ends, and is rendered as usable only with a command right.
     */
    private void prepareSlidePart(View slidePartView) {
        RgbSliderCommandViewBuilder rgbSliderCommandViewBuilder = new RgbSliderCommandViewBuilder(
                this.statusService,
                this.statusListener,
                this.dataObject);
        rgbSliderCommandViewBuilder.setCommand(this.rgbLightViewBuilderhelper.getSetLevelCommand(R.drawable.buttons_b_less,
                R.drawable.buttons_b_more));
        
        rgbSliderCommandViewBuilder.render(slidePartView, RightsUtils.hasCommandRight(this.dataObject));

        this.sliderAlphaView = slidePartView;
    }

    /**
     * The wheel reports picks through colorChanged and is disabled when the user lacks a command
     * right.
     */
    private void prepareColorPickerModePart(View detailPartView) {
        this.colorWheelPicker = (ColorWheelPicker) detailPartView.findViewById(R.id.color_Wheel_part);
        this.colorWheelPicker.setColorListener(this);
        if (!RightsUtils.hasCommandRight(this.dataObject)) {
            this.colorWheelPicker.setEnabled(false);
        }
    }

    /**
     * Inflates the slider layout into its stub; all three bars report to percentHasChanged, which
     * tells them apart by identity.
     */
    private void prepareColorSliderPickerMode(View detailPartView) {
        ViewStub viewStub = (ViewStub) detailPartView.findViewById(R.id.colorSlider_part);
        viewStub.setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_rgblight_detailpart_slidercolorpicker_viewmodel);
        this.colorSliderPickerView = viewStub.inflate();
        this.redValueSeekBar = (PercentColorSeekBar) this.colorSliderPickerView.findViewById(R.id.red_seekbar);
        this.redValueSeekBar.setPercentColorSeekBarListener(this);
        this.greenValueSeekBar = (PercentColorSeekBar) this.colorSliderPickerView.findViewById(R.id.green_seekbar);
        this.greenValueSeekBar.setPercentColorSeekBarListener(this);
        this.blueValueSeekBar = (PercentColorSeekBar) this.colorSliderPickerView.findViewById(R.id.blue_seekbar);
        this.blueValueSeekBar.setPercentColorSeekBarListener(this);

        if (!RightsUtils.hasCommandRight(this.dataObject)) {
            this.redValueSeekBar.setEnabled(false);
            this.greenValueSeekBar.setEnabled(false);
            this.blueValueSeekBar.setEnabled(false);
        }

    }

    /**
     * The preset button toggles editing mode. It is made INVISIBLE, which keeps its layout space,
     * when the items service says presets cannot be changed, and it is disabled without a command
     * right.
     */
    private void prepareCommandSwitchMode(View detailPartView) {
        // Button select mode preset
        this.presetButton = (GreyedImageButton) detailPartView.findViewById(R.id.button_addpreset);
        this.presetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                RGBViewBuilder.this.rgbModePreset();
            }
        });
        if (!this.itemsService.rgbPresetsCanBeChanged()) {
            this.presetButton.setVisibility(View.INVISIBLE);
        }
        if (!RightsUtils.hasCommandRight(this.dataObject)) {
            this.presetButton.setEnabled(false);
        }
        // Button Change mode rgb
        this.colorPickerModeButton = (GreyedImageButton) detailPartView.findViewById(R.id.button_pickermode);
        this.colorPickerModeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // During editing this button ends editing mode instead of switching pickers;
                // otherwise it flips between the wheel and the sliders and shows the new picker.
                if (RGBViewBuilder.this.isInEditingMode) {
                    RGBViewBuilder.this.rgbModePreset();
                } else {
                    RGBViewBuilder.this.currentColorPickerMode = RGBViewBuilder.this.currentColorPickerMode == RGBMode.COLOR_WHEEL_PICKER ? RGBMode.COLOR_SLIDER_PICKER
                            : RGBMode.COLOR_WHEEL_PICKER;
                    RGBViewBuilder.this.rgbChangeMode();
                }
            }
        });
        if (!RightsUtils.hasCommandRight(this.dataObject)) {
            this.colorPickerModeButton.setEnabled(false);
        }
    }

    /**
     * Shows one picker and hides the other, and clears any running animation on both views. The
     * button icon names the picker that is not shown: the circle while the sliders are visible,
     * the bar while the wheel is visible.
     */
    private void rgbChangeMode() {
        switch (this.currentColorPickerMode) {
        case COLOR_SLIDER_PICKER:
            this.colorWheelPicker.setVisibility(View.INVISIBLE);
            this.colorWheelPicker.clearAnimation();
            this.colorSliderPickerView.clearAnimation();
            this.colorSliderPickerView.setVisibility(View.VISIBLE);
            this.colorPickerModeButton.setImageResource(R.drawable.b_rgb_modecircle);
            break;
        default:
            this.colorWheelPicker.setVisibility(View.VISIBLE);
            this.colorSliderPickerView.setVisibility(View.INVISIBLE);
            this.colorSliderPickerView.clearAnimation();
            this.colorWheelPicker.clearAnimation();
            this.colorPickerModeButton.setImageResource(R.drawable.b_rgb_modebar);
            break;
        }

    }

    /**
     * Toggles editing mode and applies it to every preset view. Only the visible picker is
     * disabled while editing, and it is enabled again on exit.
     */
    private void rgbModePreset() {
        this.isInEditingMode = !this.isInEditingMode;

        for (ColorPresetView colorPresetView : this.presetList) {
            colorPresetView.setEditingMode(this.isInEditingMode);
        }

        if (RGBMode.COLOR_WHEEL_PICKER.equals(this.currentColorPickerMode)) {
            this.colorWheelPicker.setEnabled(!this.isInEditingMode);
        } else {
            this.redValueSeekBar.setEnabled(!this.isInEditingMode);
            this.blueValueSeekBar.setEnabled(!this.isInEditingMode);
            this.greenValueSeekBar.setEnabled(!this.isInEditingMode);
        }

        // The helper updates the brightness slider and the on/off part for the new editing state,
        // and the preset button is disabled while editing.
        this.setEditingModeSliderAlphaView();
        this.setEditingModeOnOffPartView();
        this.presetButton.setEnabled(!this.isInEditingMode);

        // While editing, the icon matches the current picker instead of the other one. Example:
        // with the sliders shown, the icon is the bar while editing and the circle after editing
        // ends.
        switch (this.currentColorPickerMode) {
        case COLOR_SLIDER_PICKER:
            if (this.isInEditingMode) {
                this.colorPickerModeButton.setImageResource(R.drawable.b_rgb_modebar);
            } else {
                this.colorPickerModeButton.setImageResource(R.drawable.b_rgb_modecircle);
            }
            break;
        default:
            if (this.isInEditingMode) {
                this.colorPickerModeButton.setImageResource(R.drawable.b_rgb_modecircle);
            } else {
                this.colorPickerModeButton.setImageResource(R.drawable.b_rgb_modebar);
            }

        }

    }

    /**
     * Only the bar that moved is sent; the other two channels are passed as -1. Example: green
     * moved to 40 sends (-1, 40, -1). Each command runs on its own new thread.
     */
    @Override
    public void percentHasChanged(PercentColorSeekBar percentColorSeekBar, final int percent) {

        if (percentColorSeekBar.equals(this.redValueSeekBar)) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    CommandRGBLight.setRGBTarget(RGBViewBuilder.this.commandService,
                            BaseIdentifier.parse(RGBViewBuilder.this.dataObject), percent, -1, -1);
                }
            });
            t.start();
        }

        if (percentColorSeekBar.equals(this.greenValueSeekBar)) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    CommandRGBLight.setRGBTarget(RGBViewBuilder.this.commandService,
                            BaseIdentifier.parse(RGBViewBuilder.this.dataObject), -1, percent, -1);
                }
            });
            t.start();
        }

        if (percentColorSeekBar.equals(this.blueValueSeekBar)) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    CommandRGBLight.setRGBTarget(RGBViewBuilder.this.commandService,
                            BaseIdentifier.parse(RGBViewBuilder.this.dataObject), -1, -1, percent);
                }
            });
            t.start();
        }

    }

    @Override
    public void colorChanged(final int color) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // -1 marks the white choice and is sent with a second HSV argument of 0. Any other
                // color is sent as the first argument with 100 as the second; the third is always
                // -1.
                if (color == -1) { // White value clicked
                    CommandRGBLight.setHSVTarget(RGBViewBuilder.this.commandService,
                            BaseIdentifier.parse(RGBViewBuilder.this.dataObject), -1, 0, -1);
                } else {
                    CommandRGBLight.setHSVTarget(RGBViewBuilder.this.commandService,
                            BaseIdentifier.parse(RGBViewBuilder.this.dataObject), color, 100, -1);
                }
            }
        });
        t.start();
    }

    @Override
    public void colorPresetDidChose(final int presetN) {
        // In editing mode, the tap stores the three slider percentages into this preset and then
        // leaves editing mode. The sliders are the source even when the wheel is shown, and
        // handleStatus keeps them in line with the light's reported channels. Outside editing
        // mode, the tap plays the stored preset.
        if (this.isInEditingMode) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The percentages are read when the background thread runs, not when the
                    // preset is tapped.
                    CommandRGBLight.setPreset(RGBViewBuilder.this.commandService,
                            BaseIdentifier.parse(RGBViewBuilder.this.dataObject), presetN,
                            RGBViewBuilder.this.redValueSeekBar.getPercentageInt(),
                            RGBViewBuilder.this.greenValueSeekBar.getPercentageInt(),
                            RGBViewBuilder.this.blueValueSeekBar.getPercentageInt());
                }
            });
            t.start();
            this.rgbModePreset();
        } else {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    CommandRGBLight.playPreset(RGBViewBuilder.this.commandService,
                            BaseIdentifier.parse(RGBViewBuilder.this.dataObject), presetN);
                }
            });
            t.start();
        }

    }

    /**
     * Passes the on/off part and the current editing flag to the helper, which applies the editing
     * state to that part.
     */
    private void setEditingModeOnOffPartView() {
        this.rgbLightViewBuilderhelper.setEditingModeOnOffPartView(this.onOnffPartView, this.isInEditingMode);

    }

    /**
     * Passes the brightness slider and the current editing flag to the helper, which applies the
     * editing state to that view.
     */
    private void setEditingModeSliderAlphaView() {
        this.rgbLightViewBuilderhelper.setEditingModeSliderAlphaView(this.sliderAlphaView, this.isInEditingMode);
    }

}
