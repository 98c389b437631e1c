/*
 * Builds the command buttons and status-driven views for a generic thermostat device. The
 * constructor reads the device metadata once into five display flags, which the getters at the end
 * expose. Each button config wraps a Runnable that sends a CommandGenericThermostat command for
 * the identifier parsed from dataObject. Its enabled state, text and image are worked out again
 * from each AbstractStatusThermostat. The handle methods create StatusHandlerPattern subclasses
 * and bind them, through statusService and statusListener, to a view and holder so that status
 * updates refresh images, animation and setpoint text.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandGenericThermostat;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HVACModeParamEnum;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.hvac.AbstractStatusThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.EncodingHVACModeEnum;
import com.welvera.android.domovea.builtin.services.status.hvac.HeatingCoolingStatusEnum;
import com.welvera.android.domovea.builtin.services.status.hvac.SetPointModeEnum;
import com.welvera.android.domovea.builtin.services.status.hvac.StateIndicationEnum;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusGenericThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.ThermostatTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.GenericThermostatSetEndpointButtonCommandViewBuilder;

public class GenericThermostatViewBuilderHelper extends AbstractThermostatViewBuilderHelper {

    /**
     * The true initializers are replaced in the constructor by values derived from metadata, so
     * after construction each flag reflects the device's metadata.
     */
    private boolean displayHeatingColling = true;
    private boolean displayMode = true;
    private boolean displayState = true;
    private boolean displaySetPoint = true;
    private boolean displayAnimatedStatus = true;

    /**
     * Constructor.
     *
     * @param statusService  status service
     * @param commandService command service
     */
    public GenericThermostatViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService,
                                              ResourceService resourceService, StatusSubsetListenerImpl statusListener,
                                              InAppBitmapWorker imageWorker, Resources resources) {
        super(dataObject, commandService, statusService, resourceService, statusListener, imageWorker, resources);

        // Heating/cooling display is turned off only when the metadata thermostat type counts as
        // heating for ThermostatTypeEnum.isHeating; handleStatusAnimatedImage then animates
        // heating status only.
        this.displayHeatingColling = !ThermostatTypeEnum.isHeating(getThermostatTypeEnumFromMetadata());
        this.displayMode = !EncodingHVACModeEnum.isNone(getEncodingHVACModeEnumFromMetadata());
        this.displayState = !StateIndicationEnum.isNone(getStateIndicationEnumFromMetadata());
        this.displaySetPoint = !SetPointModeEnum.isNone(getSetPointModeEnumFromMetadata());
        // The animated status is shown only when the INDICATION metadata parses as true; an absent
        // key gives false.
        this.displayAnimatedStatus = isIndication();

    }

    /**
     * Returns 0.0 when the SETPOINT_TEMPERATURE key is absent; a present value is parsed as a
     * double, so "21.5" gives 21.5 and a non-numeric string throws NumberFormatException.
     */
    private double getSetPointTemperatureFromMetadata() {
        return dataObject.metadata.containsKey(MetadataEnum.SETPOINT_TEMPERATURE.id) ? Double.parseDouble(dataObject.metadata.get(MetadataEnum.SETPOINT_TEMPERATURE.id)) : new Double(0).doubleValue();
    }

    private boolean isIndication() {
        // Boolean.parseBoolean is case-insensitive and never throws: "TRUE" gives true, while
        // "yes" or null gives false.
        return dataObject.metadata.containsKey(MetadataEnum.INDICATION.id) ? Boolean.parseBoolean(getMetadataByEnumId(MetadataEnum.INDICATION.id)) : false;
    }

    private SetPointModeEnum getSetPointModeEnumFromMetadata() {
        return SetPointModeEnum.getByName(getMetadataByEnumId(MetadataEnum.SETPOINT_MODE.id));
    }

    private StateIndicationEnum getStateIndicationEnumFromMetadata() {
        return StateIndicationEnum.getByName(getMetadataByEnumId(MetadataEnum.STATE_INDICATION.id));
    }

    private EncodingHVACModeEnum getEncodingHVACModeEnumFromMetadata() {
        return EncodingHVACModeEnum.getByName(getMetadataByEnumId(MetadataEnum.ENCODING_HVACMODE.id));
    }

    private ThermostatTypeEnum getThermostatTypeEnumFromMetadata() {
        return ThermostatTypeEnum.getByName(getMetadataByEnumId(MetadataEnum.THERMOSTAT_TYPE.id));
    }

    /**
     * Plain map lookup by metadata id; when the key is absent this returns null, which the
     * getByName helpers above receive unchanged.
     */
    private String getMetadataByEnumId(int enumId) {
        return dataObject.metadata.get(enumId);
    }

    @Override
    public UIButtonCommandConf getLessCommand() {

        // The same Runnable instance serves as the initial command and as the one returned by
        // getCommandFromStatus, so a click sends a set-point step down whatever the status is.
        Runnable command = new Runnable() {
            @Override
            public void run() {
                lessAction();
            }
        };

        // The text is null and the image stays fixed whatever the status is; only the enabled
        // state depends on the status.
        return new UIClickableButtonWithStateCommandConf<>(R.drawable.stateindication_thermostat_b_less, null, command,

                new ButtonStateFromStatus<AbstractStatusThermostat>() {

                    @Override
                    public String getTextFromStatus(AbstractStatusThermostat status) {
                        return null;
                    }

                    @Override
                    public int getImageResourceFromStatus(AbstractStatusThermostat status) {
                        return R.drawable.stateindication_thermostat_b_less;
                    }

                    @Override
                    public boolean isEnableFromStatus(AbstractStatusThermostat status) {
                        // The button is disabled while the reported HVAC mode is building
                        // protection, and enabled for every other mode.
                        return !HVACModeParamEnum.isBuildingProtection(status.hvacMode);
                    }

                    @Override
                    public Runnable getCommandFromStatus(
                            AbstractStatusThermostat status) {
                        return command;
                    }
                }, statusService, statusListener);

    }

    @Override
    public UIButtonCommandConf getMoreCommand() {

        // Mirrors getLessCommand, but the shared Runnable sends a set-point step up.
        Runnable command = new Runnable() {
            @Override
            public void run() {
                moreAction();
            }
        };

        return new UIClickableButtonWithStateCommandConf<>(R.drawable.stateindication_thermostat_b_more, null, command,

                new ButtonStateFromStatus<AbstractStatusThermostat>() {

                    @Override
                    public String getTextFromStatus(AbstractStatusThermostat status) {
                        return null;
                    }

                    @Override
                    public int getImageResourceFromStatus(AbstractStatusThermostat status) {
                        return R.drawable.stateindication_thermostat_b_more;
                    }

                    @Override
                    public boolean isEnableFromStatus(AbstractStatusThermostat status) {
                        // Same rule as the less button: disabled only while the status reports
                        // building protection.
                        return !HVACModeParamEnum.isBuildingProtection(status.hvacMode);
                    }

                    @Override
                    public Runnable getCommandFromStatus(
                            AbstractStatusThermostat status) {
                        return command;
                    }
                }, statusService, statusListener);

    }

    @Override
    public UIButtonCommandConf getBuildingProtectionCommand(final int imageId, final int label) {

        // imageId and label are the initial values, and also the fallbacks used whenever the
        // status is not a StatusGenericThermostat, including when it is null.
        return new UIClickableButtonWithStateCommandConf<>(imageId, resources.getString(label), new Runnable() {
            @Override
            public void run() {
                buildingProtectionAction();
            }
        }, new ButtonStateFromStatus<AbstractStatusThermostat>() {

            @Override
            public String getTextFromStatus(AbstractStatusThermostat status) {
                String string;
                // For a generic status the text follows the heating/cooling mode: HEATING selects
                // the heating key, and any other mode selects the cooling key.
                if (isStatusGenericThermostat(status)) {
                    HeatingCoolingModeParamEnum mode =
                            getCurrentHeatingCoolingMode((StatusGenericThermostat) status);
                    string = resources
                            .getString(mode.equals(HeatingCoolingModeParamEnum.HEATING) ? R.string.building_protection_heating_key
                                    : R.string.building_protection_cooling_key);
                } else {
                    string = resources.getString(label);
                }
                return string;
            }

            @Override
            public int getImageResourceFromStatus(AbstractStatusThermostat status) {
                int heatingCoolingImageRessourceByMode;
                // The image is chosen with HeatingCoolingModeParamEnum.isHeating rather than the
                // equals check used for the text, and falls back to the caller's imageId for other
                // status types.
                if (isStatusGenericThermostat(status)) {
                    HeatingCoolingModeParamEnum mode =
                            getCurrentHeatingCoolingMode((StatusGenericThermostat) status);
                    heatingCoolingImageRessourceByMode = getHeatingCoolingImageRessourceByMode(mode);
                } else {
                    heatingCoolingImageRessourceByMode = imageId;
                }
                return heatingCoolingImageRessourceByMode;
            }

            private int getHeatingCoolingImageRessourceByMode(HeatingCoolingModeParamEnum mode) {
                return HeatingCoolingModeParamEnum.isHeating(mode) ? R.drawable.stateindication_thermostat_b_buildingprotectionheatingw
                        : R.drawable.stateindication_thermostat_b_buildingprotectioncooling;
            }

            @Override
            public boolean isEnableFromStatus(
                    AbstractStatusThermostat status) {
                // Building protection stays clickable in every status, unlike the less and more
                // buttons.
                return true;
            }

            @Override
            public Runnable getCommandFromStatus(
                    AbstractStatusThermostat status) {
                // A new Runnable is built on each call, but it runs the same
                // buildingProtectionAction as the initial command.
                return new Runnable() {
                    @Override
                    public void run() {
                        buildingProtectionAction();
                    }
                };
            }

            // Reads the heating/cooling mode straight from the generic status; callers check the
            // status type before casting.
            private HeatingCoolingModeParamEnum getCurrentHeatingCoolingMode(
                    StatusGenericThermostat status) {
                return status.heatingCoolingMode;
            }

        }, statusService, statusListener);
    }

    /**
     * Returns false for null, so callers can cast to StatusGenericThermostat only after this check
     * passes.
     */
    private boolean isStatusGenericThermostat(AbstractStatusThermostat statusThermostat) {
        return statusThermostat != null && statusThermostat instanceof StatusGenericThermostat;
    }

    @Override
    public void lessAction() {
        // Each action parses a BaseIdentifier from dataObject at call time and passes it with
        // commandService to the matching static CommandGenericThermostat method.
        CommandGenericThermostat.setPointStepDown(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    public void moreAction() {
        CommandGenericThermostat.setPointStepUp(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void comfortAction() {
        CommandGenericThermostat.setComfortMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void economyAction() {
        CommandGenericThermostat.setEconomyMode(commandService, BaseIdentifier.parse(dataObject));

    }

    @Override
    protected void standbyAction() {
        CommandGenericThermostat.setStandbyMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void buildingProtectionAction() {
        CommandGenericThermostat.setBuildingProtectionMode(commandService, BaseIdentifier.parse(dataObject));
    }

    public UIButtonCommandConf getHeatingModeCommand() {

        // Unlike the status-bound buttons, this is a plain clickable config: its image and label
        // are fixed and it does not react to status.
        return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_heating,
                resources.getString(R.string.label_heatingCooling_action_modeChaud), new Runnable() {
            @Override
            public void run() {
                CommandGenericThermostat.setHeatingMode(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    public UIButtonCommandConf getCoolingModeCommand() {

        // Cooling counterpart of getHeatingModeCommand, also fixed and not bound to status.
        return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_cooling,
                resources.getString(R.string.label_heatingCooling_action_modeFroid), new Runnable() {
            @Override
            public void run() {
                CommandGenericThermostat.setCoolingMode(commandService, BaseIdentifier.parse(dataObject));
            }
        });

    }

    @Override
    public void prepareSetpointPart(View view) {
        // The builder receives this helper along with the shared services, listener and device.
        GenericThermostatSetEndpointButtonCommandViewBuilder commandViewBuilder =
                new GenericThermostatSetEndpointButtonCommandViewBuilder(this, resources,
                        statusService, resourceService, statusListener, dataObject);

        // The less button is added before the more button, and render gets whether RightsUtils
        // grants command rights on this device.
        commandViewBuilder.addCommand(getLessCommand());
        commandViewBuilder.addCommand(getMoreCommand());
        commandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
    }

    @Override
    protected int findImageIdForBuildingProtection(AbstractStatusThermostat status) {
        int imageId;
        // Generic status with mode HEATING gives the heating state image, and any other mode gives
        // the cooling one; non-generic or null status falls back to the heating image.
        if (isStatusGenericThermostat(status)) {
            HeatingCoolingModeParamEnum mode = (((StatusGenericThermostat) status).heatingCoolingMode);
            if (mode.equals(HeatingCoolingModeParamEnum.HEATING)) {
                imageId = R.drawable.stateindication_thermostat_state_buildingprotectionheating;
            } else {
                imageId = R.drawable.stateindication_thermostat_state_buildingprotectioncooling;
            }
        } else {
            imageId = R.drawable.stateindication_thermostat_state_buildingprotectionheating;
        }
        return imageId;
    }

    @Override
    public void handleStatusAnimatedImage(final AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder) {

        StatusHandlerPattern<StatusGenericThermostat, AnimatedStatusImagePartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGenericThermostat, AnimatedStatusImagePartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(
                    AnimatedStatusImagePartViewHolder holder) {
            }

            @Override
            protected void handleStatus(final AnimatedStatusImagePartViewHolder holder, StatusGenericThermostat status) {

                // Decision table: with the flag off, or a status of none, the image is hidden. If
                // displayHeatingColling is false, only heating status animates. For example,
                // COOLING with that flag false stops the animation, while HEATING with it false
                // still animates the heating image.
                if (displayAnimatedStatus) {
                    HeatingCoolingStatusEnum heatingCoolingStatusEnum = status.heatingCoolingStatus;

                    if (!HeatingCoolingStatusEnum.isNone(heatingCoolingStatusEnum)) {
                        if (displayHeatingColling || HeatingCoolingStatusEnum.isHeating(heatingCoolingStatusEnum)) {
                            changeHeatingCoolingStatusAnimation(heatingCoolingStatusEnum, holder);
                        } else {
                            stopHeatingCoolingStatusAnimation(holder);
                        }
                    } else {
                        stopHeatingCoolingStatusAnimation(holder);
                    }
                } else {
                    stopHeatingCoolingStatusAnimation(holder);
                }
            }

            private void stopHeatingCoolingStatusAnimation(final AnimatedStatusImagePartViewHolder holder) {
                // The animation is cleared right away, but the switch to INVISIBLE is posted to
                // the view's queue, so it runs after the work already queued on the UI thread;
                // INVISIBLE keeps the layout space.
                holder.animatedStatusImage.clearAnimation();
                holder.animatedStatusImage.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.animatedStatusImage.setVisibility(View.INVISIBLE);
                    }
                });
            }

            private void changeHeatingCoolingStatusAnimation(HeatingCoolingStatusEnum heatingCoolingStatus,
                                                             AnimatedStatusImagePartViewHolder holder) {
                // The view is made visible and its image set before a fresh alpha animation is
                // loaded from resources and started, so each status update restarts the fade.
                holder.animatedStatusImage.setVisibility(View.VISIBLE);
                holder.animatedStatusImage.setImageResource(getHeatingCoolingImageRessourceByStatus(heatingCoolingStatus));

                Animation alphaAnim =
                        AnimationUtils.loadAnimation(holder.animatedStatusImage.getContext(), R.anim.alpha_anim);
                holder.animatedStatusImage.startAnimation(alphaAnim);
            }

            private int getHeatingCoolingImageRessourceByStatus(HeatingCoolingStatusEnum heatingCoolingStatus) {
                // Cooling is checked first, then heating; any other value yields -1.
                return HeatingCoolingStatusEnum.isCooling(heatingCoolingStatus) ? R.drawable.stateindication_thermostat_b_cooling : HeatingCoolingStatusEnum.isHeating(heatingCoolingStatus) ? R.drawable.stateindication_thermostat_b_heating : -1;
            }

            // With no status available, the view is reset exactly as it is for an absent
            // indication.
            @Override
            protected void handleDefaultStatus(AnimatedStatusImagePartViewHolder holder) {
                // Reset view
                stopHeatingCoolingStatusAnimation(holder);
            }
        };

        // The handler is keyed by the identifier parsed from dataObject and bound to the animated
        // image view with its holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), animatedStatusImagePartViewHolder.animatedStatusImage,
                animatedStatusImagePartViewHolder);
    }

    @Override
    public void handleHeatingCoolingMode(final HeatingCoolingPartViewHolder holder) {
        StatusHandlerPattern<StatusGenericThermostat, HeatingCoolingPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGenericThermostat, HeatingCoolingPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(HeatingCoolingPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(HeatingCoolingPartViewHolder holder, StatusGenericThermostat status) {

                // Only COOLING selects the cooling state image; every other mode, and the default
                // case below, shows the heating image.
                if (status.heatingCoolingMode.equals(HeatingCoolingModeParamEnum.COOLING)) {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_cooling, holder.statusImage);
                } else {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_heating, holder.statusImage);
                }
            }

            @Override
            protected void handleDefaultStatus(HeatingCoolingPartViewHolder holder) {
                smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_heating, holder.statusImage);
            }
        };

        // Binds to the status image view, so the image is reloaded through smoothLoadImage and
        // imageWorker on each status update.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.statusImage, holder);
    }

    public void handleSetPoint(final GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder holder) {

        // Typed on AbstractStatusThermostat rather than the generic status, so any thermostat
        // status carrying a set point can drive this text.
        StatusHandlerPattern<AbstractStatusThermostat, GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractStatusThermostat, GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder holder, AbstractStatusThermostat status) {
                // A null set point shows the undefined-measure text for the unit. Otherwise the
                // value is formatted to one decimal followed by the unit, so 21.46 with unit "°C"
                // gives "21.5°C". String.format uses the default locale, so the decimal separator
                // may be a comma.
                if (status.statusSetpoint == null) {
                    holder.statusText.setText(MeasureUtils.getUndefinedMeasure(getUnit()));
                } else {
                    holder.statusText.setText(String.format("%.1f%s", status.statusSetpoint, getUnit()));
                }
            }

            @Override
            protected void handleDefaultStatus(GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder holder) {
                // Before any status arrives, the text shows the same undefined measure as a null
                // set point.
                holder.statusText.setText(MeasureUtils.getUndefinedMeasure(getUnit()));
            }
        };

        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.statusText, holder);
    }

    /**
     * Set once in the constructor and not changed afterwards by the code here.
     */
    public boolean isDisplayHeatingColling() {
        return displayHeatingColling;
    }

    public boolean isDisplayMode() {
        return displayMode;
    }

    public boolean isDisplayState() {
        return displayState;
    }

    public boolean isDisplaySetPoint() {
        return displaySetPoint;
    }

    public boolean isDisplayAnimatedStatus() {
        return displayAnimatedStatus;
    }

}
