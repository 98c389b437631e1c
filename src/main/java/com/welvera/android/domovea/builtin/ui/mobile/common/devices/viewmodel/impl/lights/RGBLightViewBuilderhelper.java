/*
 * Builds the parts of an RGB light's device view: on/off button configurations, a level slider
 * tied to status updates, color presets read from metadata, and a status cell that paints a color
 * swatch and a load percentage. One instance holds the device, services, status listener and
 * resources given at construction. Each command it creates sends through CommandRGBLight, using an
 * identifier parsed from that device when the command runs. The status cell writes changed
 * metadata back into the device, so getColorPreset(int) then reads the values from the latest
 * status. Editing mode dims the on/off and slider parts and disables them.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.lights;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandRGBLight;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.lights.StatusRGBLight;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ProgressFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommand;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.ColorPresetView;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.RgbSliderCommandViewBuilder;

import java.text.MessageFormat;
import java.util.List;

public class RGBLightViewBuilderhelper {

    /**
     * Number of preset views loadColorPresets fills; it matches the six cases handled in
     * getMetadaRgbPresetId.
     */
    public static final int NUMBER_PRESET = 6;
    /**
     * Full opacity, returned by getAlphaToSwitch when not editing; ALPHA_EDITING dims controls to
     * 30% while editing.
     */
    public static final float ALPHA_NO_EDITING = 1.0f;
    public static final float ALPHA_EDITING = 0.3f;
    protected final Device dataObject;
    protected final CommandService commandService;
    protected final StatusService statusService;
    protected final StatusSubsetListenerImpl statusListener;
    protected final InAppBitmapWorker imageWorker;
    protected final Resources resources;
    protected final ResourceService resourceService;


    public RGBLightViewBuilderhelper(Device dataObject, CommandService commandService,
                                     StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker,
                                     Resources resources, ResourceService resourceService) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
        this.resourceService = resourceService;
    }

    /**
     * The off button's runnable parses the identifier from the device on every click instead of
     * storing it once.
     */
    public UIButtonCommandConf getSwitchOffCommand() {

        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_off,
                resources.getString(R.string.label_binaryLight_action_turnOff),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandRGBLight.switchOff(commandService, BaseIdentifier.parse(dataObject));
                    }
                }
        );
    }

    public UIButtonCommandConf getSwitchOnCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_on,
                resources.getString(R.string.label_binaryLight_action_turnOn),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandRGBLight.switchOn(commandService, BaseIdentifier.parse(dataObject));
                    }
                }
        );
    }

    /**
     * The slider position is sent unchanged as the level, and its progress comes from
     * status.loadLevel, which can be null (see the check in handleStatus).
     */
    public UISliderCommandConf getSetLevelCommand(int iconOffId, int iconOnId) {
        return new UISliderCommandConf<>(iconOffId, iconOnId,
                null,
                new UISliderCommand() {
                    @Override
                    public void run(int position) {
                        CommandRGBLight.setLevel(commandService, BaseIdentifier.parse(dataObject), position);
                    }
                },
                new ProgressFromStatus<StatusRGBLight>() {
                    @Override
                    public Integer getProgressFromStatus(StatusRGBLight status) {
                        return status.loadLevel;
                    }
                },
                null, null, statusService, statusListener);
    }

    /**
     * Preset numbers are 1-based; the metadata value for that preset is read from the device's own
     * map, which status updates refresh.
     */
    public int getColorPreset(int numberPreset) {

        int idPreset = getMetadaRgbPresetId(numberPreset);

        return colorPresetFromString(dataObject.metadata.get(idPreset));
    }

    /**
     * Same lookup as the other overload, but it reads the metadata carried by the given status
     * instead of the device.
     */
    public int getColorPreset(int numberPreset, StatusRGBLight status) {

        int idPreset = getMetadaRgbPresetId(numberPreset);

        return colorPresetFromString(status.newMetadata.get(idPreset));
    }

    /**
     * View i gets preset i + 1, so the list must hold at least NUMBER_PRESET views or get()
     * throws.
     */
    public void loadColorPresets(List<ColorPresetView> viewsPresets, StatusRGBLight status) {
        for (int i = 0; i < NUMBER_PRESET; i++) {
            viewsPresets.get(i).setColor(getColorPreset(i + 1, status));
        }
    }

    /**
     * Maps preset numbers 1 to 6 to their metadata ids; any other number, such as 0 or 7, falls
     * back to preset 1.
     */
    private int getMetadaRgbPresetId(int numberPreset) {
        int idPreset;
        switch (numberPreset) {
            case 1:
                idPreset = MetadataEnum.RGB_PRESET1.id;
                break;
            case 2:
                idPreset = MetadataEnum.RGB_PRESET2.id;
                break;
            case 3:
                idPreset = MetadataEnum.RGB_PRESET3.id;
                break;
            case 4:
                idPreset = MetadataEnum.RGB_PRESET4.id;
                break;
            case 5:
                idPreset = MetadataEnum.RGB_PRESET5.id;
                break;
            case 6:
                idPreset = MetadataEnum.RGB_PRESET6.id;
                break;
            default:
                idPreset = MetadataEnum.RGB_PRESET1.id;
                break;
        }
        return idPreset;
    }

    /**
     * The first time, a ViewStub is inflated with the state layout and its holder is stored in the
     * tag; a reused view gets its holder back from that tag. The caller must keep the returned
     * view, since it replaces the stub. A new status handler is bound on every call.
     */
    public View prepareStatePartForCellView(View convertView) {
        StatusPartViewHolder statusPartViewHolder;
        if (convertView instanceof ViewStub) {
            ((ViewStub) convertView).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_rgblight_statepart);
            convertView = ((ViewStub) convertView).inflate();

            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.status = convertView.findViewById(R.id.status);
            statusPartViewHolder.statusText = (TextView) convertView.findViewById(R.id.status_text);
            convertView.setTag(statusPartViewHolder);
        } else {
            statusPartViewHolder = (StatusPartViewHolder) convertView.getTag();
        }
        StatusPartViewHolder viewHolder = statusPartViewHolder;

        StatusHandlerPattern<StatusRGBLight, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusRGBLight, StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {
                viewHolder.statusText.setVisibility(View.VISIBLE);
            }

            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusRGBLight status) {
                // The layout's status background must be a GradientDrawable for this cast. When
                // the light is on, the swatch shows the channel percentages; when it is off, it
                // shows the rgbLightOff color.
                GradientDrawable background = (GradientDrawable) holder.status.getBackground();
                if (status.powerState) {
                    int colorFromState = getColorByPercent(status.redValue, status.greenValue, status.blueValue);
                    background.setColor(colorFromState);
                } else {
                    int colorOff = resources.getColor(R.color.rgbLightOff);
                    background.setColor(colorOff);
                }
                // Setting the background again and invalidating makes the recolored swatch redraw.
                CompatibilityHelper.setBackground(holder.status, background);
                holder.status.invalidate();

                // Load level (%)
                if (status.loadLevel != null) {
                    // A load level of 42 is shown as "42 %".
                    holder.statusText.setText(MessageFormat.format("{0} %", status.loadLevel));
                } else {
                    holder.statusText.setText(MeasureUtils.getUndefinedMeasure("%"));
                }
                // Copying the changed metadata into the device keeps getColorPreset(int) in step
                // with the newest presets.
                if (status.metadatasChanged) {
                    dataObject.metadata.putAll(status.newMetadata);
                }
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // With no status available, the swatch shows the off color and the percentage is
                // shown as undefined.
                int colorOff = resources.getColor(R.color.rgbLightOff);
                GradientDrawable background = (GradientDrawable) holder.status.getBackground();
                background.setColor(colorOff);
                holder.status.invalidate();
                holder.statusText.setText(MeasureUtils.getUndefinedMeasure("%"));
            }
        };

        // Subscribes the handler for this device's identifier, with the swatch view and the holder
        // it updates.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);
        return convertView;
    }

    /**
     * Scales 0–100 percentages to 0–255 with integer division: 50 gives 12750 / 100 = 127, and 100
     * gives 255.
     */
    private int getColorByPercent(int red, int green, int blue) {
        int redC = red * 255 / 100;
        int greenC = green * 255 / 100;
        int blueC = blue * 255 / 100;
        return Color.rgb(redC, greenC, blueC);
    }

    /**
     * Expects "r;g;b" with float percentages, e.g. "100;50;0" gives opaque (255, 127, 0) because
     * 127.5 is truncated. Any other number of parts gives fully transparent black, and a
     * non-numeric part makes Float.valueOf throw NumberFormatException.
     */
    @SuppressWarnings("ResourceType")
    public static Integer colorPresetFromString(String rgb) {

        Integer toReturn;
        String[] rgbs = rgb.split(";");
        if (rgbs.length == 3) {
            int r = (int) (Float.valueOf(rgbs[0]) * 255 / 100);
            int g = (int) (Float.valueOf(rgbs[1]) * 255 / 100);
            int b = (int) (Float.valueOf(rgbs[2]) * 255 / 100);

            toReturn = Color.argb(255, r, g, b);
        } else {
            toReturn = Color.argb(0, 0, 0, 0);
        }
        return toReturn;
    }

    /**
     * Adds the off button, then the on button, in that order, and renders them into the given view
     * according to the device command right.
     */
    @SuppressWarnings("ResourceType")
    public View prepareOnOffPart(View convertView) {
        ButtonCommandViewBuilder commandHelper = new ButtonCommandViewBuilder(resources, statusService, resourceService,
                statusListener, dataObject);

        commandHelper.addCommand(getSwitchOffCommand());
        commandHelper.addCommand(getSwitchOnCommand());

        commandHelper.render(convertView, RightsUtils.hasCommandRight(dataObject));

        return convertView;
    }

    public float getAlphaToSwitch(boolean isInEditingMode) {
        return (isInEditingMode) ? ALPHA_EDITING : ALPHA_NO_EDITING;
    }

    /**
     * Sets the alpha for the mode, then enables the buttons only outside editing mode; the command
     * right is passed along so the builder can also take it into account.
     */
    public void setEditingModeOnOffPartView(View convertView, boolean isInEditingMode) {
        float alpha = getAlphaToSwitch(isInEditingMode);

        CompatibilityHelper.setAlphaOnView(convertView, alpha);
        // Controle Disabled call
        ButtonCommandViewBuilder.getEnabledView(convertView)
                .setEnabled(!isInEditingMode, RightsUtils.hasCommandRight(dataObject));
    }

    /**
     * Same handling as the on/off part, applied to the RGB slider view.
     */
    public void setEditingModeSliderAlphaView(View convertView, boolean isInEditingMode) {
        float alphaToSwitch = getAlphaToSwitch(isInEditingMode);

        CompatibilityHelper.setAlphaOnView(convertView, alphaToSwitch);
        // Controle Disabled call
        RgbSliderCommandViewBuilder.getEnabledView(convertView)
                .setEnabled(!isInEditingMode, RightsUtils.hasCommandRight(dataObject));
    }

    /**
     * True if any channel is above zero; all channels at zero count as no color defined.
     */
    public boolean hasRGBValueDefined(StatusRGBLight status) {
        return status.redValue > 0 || status.greenValue > 0 || status.blueValue > 0;
    }

    public enum RGBMode {COLOR_WHEEL_PICKER, COLOR_SLIDER_PICKER}

    /**
     * status is the swatch whose GradientDrawable background is recolored, and statusText shows
     * the load percentage.
     */
    public static class StatusPartViewHolder {
        public View status;
        public TextView statusText;

    }
}
