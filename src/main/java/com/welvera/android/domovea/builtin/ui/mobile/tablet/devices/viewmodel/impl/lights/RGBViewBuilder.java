/*
 * Builds the tablet cell and detail views for an RGB light and handles the color controls it wires
 * up. The cell shows inline on/off buttons and the helper's state part. The detail view inflates a
 * level slider, a color wheel, red/green/blue percent sliders, two mode buttons and numbered color
 * presets. It keeps them in fields and then binds a status handler that copies device status back
 * into them. The wheel or the sliders are shown depending on currentColorPickerMode. A toggled
 * editing mode disables the other controls while a preset is being stored. User changes go out as
 * commands off the UI thread. The listener callbacks read the widget fields, so they rely on the
 * detail view having been prepared.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.lights;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandRGBLight;
import com.welvera.android.domovea.builtin.services.status.lights.StatusRGBLight;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceHelper;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.ColorPresetView;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.ColorWheelPicker;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.PercentColorSeekBar;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.lights.RGBLightViewBuilderhelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.RgbSliderCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.builtin.utils.async.AsyncThreadHelper;

import java.util.ArrayList;
import java.util.List;

public class RGBViewBuilder extends AbstractGeneratedDeviceViewBuilder implements PercentColorSeekBar.PercentColorSeekBarListener,
		ColorWheelPicker.OnColorChangedListener, ColorPresetView.ColorPresetViewListener {

	private GreyedImageButton presetButton;
	private PercentColorSeekBar redValueSeekBar;
	private PercentColorSeekBar greenValueSeekBar;
	private PercentColorSeekBar blueValueSeekBar;
	private ColorWheelPicker colorWheelPicker;
	private GreyedImageButton colorPickerModeButton;
	private View colorSliderPickerView;
	/**
	 * True between a tap on the add preset button and either a tap on a preset (which stores it)
	 * or another toggle; only setEditingMode flips it.
	 */
	private boolean isInEditingMode = false;
	/**
	 * Starts as the wheel and is changed only by the mode button outside editing mode.
	 */
	private RGBLightViewBuilderhelper.RGBMode currentColorPickerMode = RGBLightViewBuilderhelper.RGBMode.COLOR_WHEEL_PICKER;
	private View onOffPartView;
	private View sliderAlphaView;
	private List<ColorPresetView> presetList;
	private FrameLayout alphaFrameLayout;

	private final RGBLightViewBuilderhelper rgbLightViewBuilderhelper;

	public RGBViewBuilder(final Device device, final ViewBuilderArgs viewBuilderArgs) {
		super(device, viewBuilderArgs);
		this.rgbLightViewBuilderhelper = new RGBLightViewBuilderhelper(device, commandService, statusService, statusListener, imageWorker, resources,
				resourceService);

	}

	@Override
	protected boolean hasSpecificDetailPart() {
		return true;
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.RGB_LIGHT_DEVICE_VIEWMODEL_TYPE;
	}

	@Override
	protected View prepareCommandAndStatePartForDetailView(final ViewStub viewStub) {
		// The command part is built before the state part, both inside this one inflated layout;
		// the command view, not the whole layout, is returned.
		viewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_rgblight_cmdstatepart_viewmodel);
		final View layout = viewStub.inflate();

		final View detailView = prepareCommandPartForDetailView(layout);

		prepareStatePartForCellView(layout.findViewById(R.id.state));

		return detailView;

	}

	private View prepareCommandPartForDetailView(final View layout) {
		final View detailView = ButtonCommandViewBuilder.inflate((ViewStub) layout.findViewById(R.id.commands), 2);
		// Kept so editing mode can later switch the on/off part through the helper.
		onOffPartView = rgbLightViewBuilderhelper.prepareOnOffPart(detailView);
		return detailView;
	}

	@Override
	protected View prepareDetailPartForDetailView(final LayoutInflater inflater, final ViewStub viewStub) {

		final View layout = inflateDetailPartForDetailView(viewStub);

		// Order matters: setRgbMode needs the wheel, slider view and mode button set by the
		// prepare calls, and the status handler is bound last because handleStatus writes to the
		// seek bars and presetList.
		prepareRgbSliderPart(layout);
		prepareColorPickerModePart(layout);
		prepareColorSliderPickerMode(layout);
		prepareCommandSwitchMode(layout);
		prepareColorPresets(layout);

		setRgbMode();

		final StatusHandlerPattern<StatusRGBLight, Void, BaseIdentifier> lightStatusHandler = createStatusHandlerPatternForDetailView();
		lightStatusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));

		return layout;
	}

	private View inflateDetailPartForDetailView(final ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_rgblight_detailpart_viewmodel);
		return viewStub.inflate();
	}

	private void prepareColorPresets(final View layout) {
		presetList = new ArrayList<ColorPresetView>();

		// Presets are numbered from 1 to NUMBER_PRESET inclusive, and each number also names its
		// view id.
		for (int i = 1; i <= RGBLightViewBuilderhelper.NUMBER_PRESET; i++) {
			final ColorPresetView colorPresetView = prepareColorPreset(i, layout);
			presetList.add(colorPresetView);
		}
	}

	private ColorPresetView prepareColorPreset(final int presetNumber, final View layout) {
		// The id is resolved by name at run time, e.g. preset 3 looks up "preset_3" in the
		// layout's context.
		final int resourceId = ResourceHelper.getRessourceIdByName("preset_" + presetNumber, layout.getContext());
		final ColorPresetView colorPresetView = (ColorPresetView) layout.findViewById(resourceId);
		colorPresetView.setPresetNumber(presetNumber);
		colorPresetView.setColorPresetListener(this);
		// Each preset's initial color comes from the helper; presets are refreshed by
		// loadColorPresets when metadata changes.
		colorPresetView.setColor(this.rgbLightViewBuilderhelper.getColorPreset(presetNumber));

		if (!RightsUtils.hasCommandRight(dataObject)) {
			colorPresetView.setEnabled(false);
		}
		return colorPresetView;
	}

	private StatusHandlerPattern<StatusRGBLight, Void, BaseIdentifier> createStatusHandlerPatternForDetailView() {
		return new StatusHandlerPattern<StatusRGBLight, Void, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(final Void holder) {
			}

			@Override
			protected void handleStatus(final Void holder, final StatusRGBLight status) {

				// Apart from an undefined hue and the adjustments below, the threshold equals the status
				// saturation.
				int colorPickerThreshold = 0;
				// A null hue gives threshold 0 before any unboxing, so the hueValue > 0 test below
				// is reached only with a non-null hue thanks to short-circuiting.
				if (status.hueValue == null || status.saturationValue == 0) {
					colorPickerThreshold = 0;
				} else {
					colorPickerThreshold = status.saturationValue;
				}

				if (colorPickerThreshold > 0) {
					colorWheelPicker.setHueAngle(status.hueValue);
				}
				// Example: hue 120 and saturation 60 with RGB values defined keeps angle 120 and
				// saturation 60; the same hue without RGB values resets angle and threshold to 0.
				if (colorPickerThreshold > 0 && status.hueValue > 0 && !rgbLightViewBuilderhelper.hasRGBValueDefined(status)) {
					colorPickerThreshold = 0;
					colorWheelPicker.setHueAngle(0);
				}
				colorWheelPicker.setSaturationValue(colorPickerThreshold);

				// A channel shows its status value only when it is non-null and the threshold is
				// positive; otherwise it falls back to 100, so a zero-saturation status shows all
				// three bars at 100.
				redValueSeekBar.setPercentageInt((status.redValue != null && (colorPickerThreshold > 0)) ? status.redValue : 100);
				greenValueSeekBar.setPercentageInt((status.greenValue != null && (colorPickerThreshold > 0)) ? status.greenValue : 100);
				blueValueSeekBar.setPercentageInt((status.blueValue != null && (colorPickerThreshold > 0)) ? status.blueValue : 100);

				// New metadata is merged into the object's metadata before the presets are
				// reloaded from this status.
				if (status.metadatasChanged) {
					dataObject.metadata.putAll(status.newMetadata);
					rgbLightViewBuilderhelper.loadColorPresets(presetList, status);
				}

			}

			@Override
			protected void handleDefaultStatus(final Void holder) {
				// Without a status only the wheel saturation is reset; the seek bars keep their
				// last values.
				colorWheelPicker.setSaturationValue(0);
			}
		};
	}

	@Override
	protected View prepareCommandPartForCellView(final View convertView) {
		View view = convertView;
		// A ViewStub means the cell is new and is inflated here; otherwise the given view is
		// reused as is.
		if (convertView instanceof ViewStub) {
			view = InlineCommandViewBuilder.inflate((ViewStub) convertView);
		}
		final InlineCommandViewBuilder inlineCommandViewBuilder = new InlineCommandViewBuilder(resources);
		inlineCommandViewBuilder.addButtonCommand(1, rgbLightViewBuilderhelper.getSwitchOffCommand());
		inlineCommandViewBuilder.addButtonCommand(2, rgbLightViewBuilderhelper.getSwitchOnCommand());
		inlineCommandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));

		return view;
	}

	@Override
	protected View prepareStatePartForCellView(final View view) {
		return this.rgbLightViewBuilderhelper.prepareStatePartForCellView(view);
	}

	private void prepareRgbSliderPart(final View layout) {
		final View sliderRgbLayout = RgbSliderCommandViewBuilder.inflate((ViewStub) layout.findViewById(R.id.slide_part), false);
		final RgbSliderCommandViewBuilder rgbSliderCommandViewBuilder = new RgbSliderCommandViewBuilder(statusService, statusListener, dataObject);
		rgbSliderCommandViewBuilder.setCommand(this.rgbLightViewBuilderhelper.getSetLevelCommand(R.drawable.buttons_b_less, R.drawable.buttons_b_more));
		rgbSliderCommandViewBuilder.render(sliderRgbLayout, RightsUtils.hasCommandRight(dataObject));
		// Kept so editing mode can switch this slider through the helper.
		sliderAlphaView = sliderRgbLayout;
	}

	private void prepareColorPickerModePart(final View layout) {
		colorWheelPicker = (ColorWheelPicker) layout.findViewById(R.id.color_Wheel_part);
		colorWheelPicker.setColorListener(this);

		if (!RightsUtils.hasCommandRight(dataObject)) {
			colorWheelPicker.setEnabled(false);
		}
	}

	private void prepareColorSliderPickerMode(final View layout) {
		final ViewStub viewStub = (ViewStub) layout.findViewById(R.id.colorSlider_part);
		viewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_rgblight_detailpart_slidercolorpicker_viewmodel);
		colorSliderPickerView = viewStub.inflate();

		redValueSeekBar = preparePercentColorSeekBar(R.id.red_seekbar);
		greenValueSeekBar = preparePercentColorSeekBar(R.id.green_seekbar);
		blueValueSeekBar = preparePercentColorSeekBar(R.id.blue_seekbar);

		if (!RightsUtils.hasCommandRight(dataObject)) {
			redValueSeekBar.setEnabled(false);
			greenValueSeekBar.setEnabled(false);
			blueValueSeekBar.setEnabled(false);
		}
	}

	private PercentColorSeekBar preparePercentColorSeekBar(final int idSeekBar) {
		final PercentColorSeekBar rgbSeekBar = (PercentColorSeekBar) colorSliderPickerView.findViewById(idSeekBar);
		rgbSeekBar.setPercentColorSeekBarListener(this);
		return rgbSeekBar;
	}

	private void prepareCommandSwitchMode(final View layout) {
		preparePresetButton(layout);
		prepareColorPickerModeButton(layout);
	}

	private void prepareColorPickerModeButton(final View layout) {
		colorPickerModeButton = (GreyedImageButton) layout.findViewById(R.id.button_pickermode);
		colorPickerModeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// While editing, this button leaves editing mode instead of switching pickers,
				// because changePresetRgbMode toggles the flag back.
				if (isInEditingMode) {
					changePresetRgbMode();
				} else {
					currentColorPickerMode = getColorPickerRgbModeToSwitch();
					setRgbMode();
				}
			}
		});

		if (!RightsUtils.hasCommandRight(dataObject)) {
			colorPickerModeButton.setEnabled(false);
		}
	}

	private void preparePresetButton(final View layout) {

		presetButton = (GreyedImageButton) layout.findViewById(R.id.button_addpreset);
		presetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				changePresetRgbMode();
			}
		});

		// INVISIBLE hides the button but keeps its layout space.
		if (!itemsService.rgbPresetsCanBeChanged()) {
			presetButton.setVisibility(View.INVISIBLE);
		}
		if (!RightsUtils.hasCommandRight(dataObject)) {
			presetButton.setEnabled(false);
		}
	}

	private RGBLightViewBuilderhelper.RGBMode getColorPickerRgbModeToSwitch() {
		// Flips between the two modes: wheel becomes slider and anything else becomes wheel.
		return currentColorPickerMode == RGBLightViewBuilderhelper.RGBMode.COLOR_WHEEL_PICKER ? RGBLightViewBuilderhelper.RGBMode.COLOR_SLIDER_PICKER
				: RGBLightViewBuilderhelper.RGBMode.COLOR_WHEEL_PICKER;
	}

	private void setRgbMode() {
		switch (currentColorPickerMode) {
		case COLOR_SLIDER_PICKER:
			activateColorSliderPickerMode();
			break;
		case COLOR_WHEEL_PICKER:
		default:
			activateColorWheelPickerMode();
			break;
		}
	}

	private void activateColorWheelPickerMode() {
		colorWheelPicker.setVisibility(View.VISIBLE);
		colorSliderPickerView.setVisibility(View.INVISIBLE);
		colorPickerModeButton.setImageResource(R.drawable.b_rgb_modebar);
	}

	private void activateColorSliderPickerMode() {
		colorWheelPicker.setVisibility(View.INVISIBLE);
		colorSliderPickerView.setVisibility(View.VISIBLE);
		colorPickerModeButton.setImageResource(R.drawable.b_rgb_modecircle);
	}

	/**
	 * setEditingMode runs first because every following step reads the newly flipped flag.
	 */
	private void changePresetRgbMode() {
		setEditingMode();
		setEditingModePresets();
		setEditingModeColorWheelPicker();
		setEditingModePercentColorSeekBar();
		setEditingModeSliderAlphaView();
		setEditingModeOnOffPartView();
		setEditingModePresetButton();
		setEditingModeColorPickerModeButton();
	}

	private void setEditingMode() {
		isInEditingMode = !isInEditingMode;
	}

	private void setEditingModeColorPickerModeButton() {
		colorPickerModeButton.setImageResource(getImgRessColorPickerModeButtonWhenPresetRgbMode());
	}

	private void setEditingModePresetButton() {
		// The button is disabled during editing, so only preset taps or the mode button end
		// editing mode.
		presetButton.setEnabled(!isInEditingMode);
	}

	private void setEditingModeOnOffPartView() {
		this.rgbLightViewBuilderhelper.setEditingModeOnOffPartView(onOffPartView, isInEditingMode);
	}

	private void setEditingModeSliderAlphaView() {
		this.rgbLightViewBuilderhelper.setEditingModeSliderAlphaView(sliderAlphaView, isInEditingMode);
	}

	private void setEditingModePercentColorSeekBar() {
		redValueSeekBar.setEnabled(!isInEditingMode);
		greenValueSeekBar.setEnabled(!isInEditingMode);
		blueValueSeekBar.setEnabled(!isInEditingMode);
	}

	private void setEditingModeColorWheelPicker() {
		colorWheelPicker.setEnabled(!isInEditingMode);
	}

	private void setEditingModePresets() {
		for (final ColorPresetView preset : presetList) {
			preset.setEditingMode(isInEditingMode);
		}
	}

	/**
	 * Outside editing the icon matches activateColorWheelPickerMode or
	 * activateColorSliderPickerMode; while editing the two icons are swapped.
	 */
	private int getImgRessColorPickerModeButtonWhenPresetRgbMode() {
		int imgRess;
		switch (currentColorPickerMode) {
		case COLOR_SLIDER_PICKER:
			imgRess = isInEditingMode ? R.drawable.b_rgb_modebar : R.drawable.b_rgb_modecircle;
			break;
		case COLOR_WHEEL_PICKER:
		default:
			imgRess = isInEditingMode ? R.drawable.b_rgb_modecircle : R.drawable.b_rgb_modebar;
			break;
		}
		return imgRess;
	}

	@Override
	public void colorChanged(final int c) {
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (c == -1) {
					CommandRGBLight.setHSVTarget(commandService, BaseIdentifier.parse((DataObject) dataObject), -1, 0, -1);
				} else {
					CommandRGBLight.setHSVTarget(commandService, BaseIdentifier.parse((DataObject) dataObject), c, 100, -1);
				}

			}
		});
		thread.start();
	}

	@Override
	public void colorPresetDidChose(final int preset) {
		if (isInEditingMode) {
			AsyncThreadHelper.launch(new Runnable() {
				@Override
				public void run() {
					CommandRGBLight.setPreset(commandService, BaseIdentifier.parse((DataObject) dataObject), preset, redValueSeekBar.getPercentageInt(),
							greenValueSeekBar.getPercentageInt(), blueValueSeekBar.getPercentageInt());
				}
			});
			changePresetRgbMode();
		} else {
			AsyncThreadHelper.launch(new Runnable() {
				@Override
				public void run() {
					CommandRGBLight.playPreset(commandService, BaseIdentifier.parse((DataObject) dataObject), preset);
				}
			});
		}
	}

	@Override
	public void percentHasChanged(final PercentColorSeekBar seekBar, final int percentage) {

		// Each bar sets only its own channel and passes -1 for the other two; e.g. green at 40
		// sends (-1, 40, -1) on a new thread.
		if (seekBar.equals(redValueSeekBar)) {
			final Thread threadSetRgbL = new Thread(new Runnable() {
				@Override
				public void run() {
					CommandRGBLight.setRGBTarget(commandService, BaseIdentifier.parse((DataObject) dataObject), percentage, -1, -1);
				}
			});
			threadSetRgbL.start();
		}

		if (seekBar.equals(greenValueSeekBar)) {
			final Thread threadSetRgbM = new Thread(new Runnable() {
				@Override
				public void run() {
					CommandRGBLight.setRGBTarget(commandService, BaseIdentifier.parse((DataObject) dataObject), -1, percentage, -1);
				}
			});
			threadSetRgbM.start();
		}

		if (seekBar.equals(blueValueSeekBar)) {
			final Thread threadSetRgbH = new Thread(new Runnable() {
				@Override
				public void run() {
					CommandRGBLight.setRGBTarget(commandService, BaseIdentifier.parse((DataObject) dataObject), -1, -1, percentage);
				}
			});
			threadSetRgbH.start();
		}
	}

}
