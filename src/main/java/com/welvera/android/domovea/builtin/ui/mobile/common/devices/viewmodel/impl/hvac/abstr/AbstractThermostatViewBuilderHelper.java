/*
 * Binds a thermostat device's live status to small view holders and builds the button command
 * configurations for its control panel. The constructor resolves the temperature unit once from
 * the device metadata. Each handle* method creates its own StatusHandlerPattern, keyed by
 * BaseIdentifier.parse(dataObject), and binds it through statusService and statusListener so that
 * status updates redraw that holder. The get*Command methods return UIButtonCommandConf objects
 * whose Runnables either call an abstract subclass hook (comfortAction, moreAction and so on) or
 * send a CommandATC step command directly. Subclasses supply those hooks and the
 * building-protection image.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandATC;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HVACModeParamEnum;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.hvac.AbstractStatusThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusHeatingCoolingThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusMixedCommandThermostat;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

/**
 * Every action that depends on the concrete thermostat type is left abstract: the mode hooks,
 * more/less and findImageIdForBuildingProtection. Everything that only reads status or sends
 * default ATC steps is implemented here.
 */
public abstract class AbstractThermostatViewBuilderHelper  {

    /** TAG */
    private static final String TAG = AbstractThermostatViewBuilderHelper.class.getSimpleName();

    /** Device */
    protected final Device dataObject;
    /** CommandService */
    protected final CommandService commandService;
    /** status service */
    protected final StatusService statusService;
    /** resource service */
    protected final ResourceService resourceService;
    /** status listener */
    protected final StatusSubsetListenerImpl statusListener;
    /** resources */
    protected final Resources resources;
    /** image worker to load images */
    protected final InAppBitmapWorker imageWorker;

    /**
     * Temperature unit suffix appended to every displayed temperature. It is fixed in the
     * constructor and never changes afterwards.
     */
    private final String unit;

    public String getUnit() {
		return unit;
	}

    /**
     * Constructor
     *
     * @param dataObject the objet
     * @param commandService the command service
     * @param statusService the status service
     * @param resourceService the resource service
     * @param statusListener the status listener
     * @param imageWorker the image worker
     * @param resources the resources
     */
    public AbstractThermostatViewBuilderHelper(
            final Device dataObject, final CommandService commandService, final StatusService statusService, final ResourceService resourceService,
            final StatusSubsetListenerImpl statusListener, final InAppBitmapWorker imageWorker, final Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.resourceService = resourceService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
        // All three checks must pass to use the metadata unit: metadata is non-empty,
        // UnitEnum.getByKey recognises the TEMPERATURE_UNIT value, and that enum's unit is
        // non-null. For example, with empty metadata, or with a value getByKey returns null for,
        // the else branch picks Celsius.
        if ((dataObject.metadata.size() > 0) && (UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)) != null) && (UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit != null)) {
        	unit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit;
        } else {
        	// Fallback so unit is always assigned before any status text is formatted.
        	unit = UnitEnum.CELSIUS.unit;
        }
    }

    // STATUS

    /** holder for StatusPart */
    public static class FixedStatusPartViewHolder {
        /** the user status displayed on the update form */
        public ImageView status;

        /** the status displayed which is selected */
        public TextView statusText;

        public TextView statusModeText;

        /** view contain double bloc */
        public boolean isBigView;
    }

    /**
     * define the behavior for the status part
     *
     * @param fixedStatusPartViewHolder the status view
     */
    public void handleStatus(final FixedStatusPartViewHolder fixedStatusPartViewHolder) {

        // handle the status update
        final StatusHandlerPattern<AbstractStatusThermostat, FixedStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractStatusThermostat, FixedStatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(final FixedStatusPartViewHolder holder) {
                // unbind : no recycling
            }

            // The image comes from hvacMode and the text from temperature, and the two are handled
            // independently. A status with a null mode but a known temperature still shows the
            // number.
            @Override
            protected void handleStatus(final FixedStatusPartViewHolder holder, final AbstractStatusThermostat status) {
                // update the picture based on the status and the configuration
                if (status.hvacMode != null) {
                    // update ui
                    switch (status.hvacMode) {
                        // Adding a new HVACModeParamEnum value needs a case here, otherwise the
                        // default branch throws IllegalStateException while rendering.
                        case COMFORT:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_comfort, holder.status);
                            break;
                        case ECONOMY:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_eco, holder.status);
                            break;
                        case STANDBY:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_reduce, holder.status);
                            break;
                        case BUILDING_PROTECTION:
                            // The building-protection picture is delegated to the subclass, unlike
                            // the fixed drawables of the other three modes.
                            final int imageId = findImageIdForBuildingProtection(status);
                            smoothLoadImage(imageWorker, imageId, holder.status);
                            break;
                        default:
                            throw new IllegalStateException("unhandled HVAC mode : " + status.hvacMode);
                    }
                }
                else {
                    // A missing mode is not an error: it shows the reduce image, logs a warning,
                    // and still falls through to the temperature text below.
                    smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_reduce, holder.status);
                    Log.w(TAG, "no hvac defined");
                }
                if (status.temperature == null) {
                    // A null temperature shows the MeasureUtils undefined placeholder for the same
                    // unit, so the text never reads as "null".
                    holder.statusText.setText(MeasureUtils.getUndefinedMeasure(unit));
                }
                else {
                    // One decimal, then the unit with no space. For example, 21.0 renders as
                    // "21.0" followed by the unit. String.format uses the default locale, so the
                    // decimal separator can be a comma.
                    holder.statusText.setText(String.format("%.1f%s", status.temperature, unit));
                }
            }

            // Default rendering shows the comfort image, which differs from the reduce image used
            // above when a real status has no mode. The text is the undefined placeholder.
            @Override
            protected void handleDefaultStatus(final FixedStatusPartViewHolder holder) {
                smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_comfort, holder.status);
                holder.statusText.setText(MeasureUtils.getUndefinedMeasure(unit));
            }
        };
        // The status ImageView is passed alongside the holder, and the device identifier is parsed
        // from dataObject. Each call creates and binds a new handler.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), fixedStatusPartViewHolder.status, fixedStatusPartViewHolder);

    }

    /**
     * This method is responsible to give the image ID to display for the building protection mode.
     *
     * @param status the thermostat status
     * @return the image resource id
     */
    protected abstract int findImageIdForBuildingProtection(final AbstractStatusThermostat status);

    /** holder for AnimatedStatusImage */
    public static class AnimatedStatusImagePartViewHolder {
        public ImageView animatedStatusImage;
    }

    /**
     * define the behavior for the animated status part
     * this handler update the status according the heating/cooling mode
     *
     * @param animatedStatusImagePartViewHolder the status view
     */
    public void handleStatusAnimatedImage(final AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder) {

        // handle the status update
        final StatusHandlerPattern<AbstractStatusThermostat, AnimatedStatusImagePartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractStatusThermostat, AnimatedStatusImagePartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(final AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder) {
                // unbind : no recycling
            }

            // Only StatusMixedCommandThermostat carries a heating/cooling activity state. Every
            // other status type keeps the indicator invisible.
            @Override
            protected void handleStatus(final AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder, final AbstractStatusThermostat status) {
                // update the picture based on the status and the configuration
                if (status instanceof StatusMixedCommandThermostat) {
                    final StatusMixedCommandThermostat statusMixedCommand = (StatusMixedCommandThermostat) status;

                    // heatingCoolingStatus must be non-null here, because switching on a null enum
                    // throws NullPointerException.
                    switch (statusMixedCommand.heatingCoolingStatus) {
                        case HEATING:
                            animatedStatusImagePartViewHolder.animatedStatusImage.setVisibility(View.VISIBLE);
                            animatedStatusImagePartViewHolder.animatedStatusImage.setImageResource(R.drawable.stateindication_thermostat_b_heating);
                            // A fresh alpha animation is loaded and started on every update, so a
                            // repeated HEATING status restarts the pulse from its beginning.
                            final Animation alphaAnim = AnimationUtils.loadAnimation(animatedStatusImagePartViewHolder.animatedStatusImage.getContext(), R.anim.alpha_anim);
                            animatedStatusImagePartViewHolder.animatedStatusImage.startAnimation(alphaAnim);
                            break;

                        case COOLING:
                            animatedStatusImagePartViewHolder.animatedStatusImage.setVisibility(View.VISIBLE);
                            animatedStatusImagePartViewHolder.animatedStatusImage.setImageResource(R.drawable.stateindication_thermostat_b_cooling);
                            // Same as the heating branch, with the cooling drawable.
                            final Animation alphaAnim2 = AnimationUtils.loadAnimation(animatedStatusImagePartViewHolder.animatedStatusImage.getContext(), R.anim.alpha_anim);
                            animatedStatusImagePartViewHolder.animatedStatusImage.startAnimation(alphaAnim2);
                            break;
                        default:
                            // clearAnimation comes before hiding, so a pulse started by an earlier
                            // HEATING or COOLING status stops rather than running on an invisible
                            // view.
                            animatedStatusImagePartViewHolder.animatedStatusImage.clearAnimation();
                            animatedStatusImagePartViewHolder.animatedStatusImage.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
                else {
                    // not supported for now
                    animatedStatusImagePartViewHolder.animatedStatusImage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            protected void handleDefaultStatus(final AnimatedStatusImagePartViewHolder holder) {
                // The heating image is loaded but immediately hidden, so the view holds a picture
                // while showing nothing until a real status arrives.
                smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_b_heating, holder.animatedStatusImage);
                holder.animatedStatusImage.setVisibility(View.INVISIBLE);
            }
        };
        // Binds the same way as handleStatus, using the animated ImageView as the bound view.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), animatedStatusImagePartViewHolder.animatedStatusImage, animatedStatusImagePartViewHolder);
    }

    /** holder for heating cooling part */
    public static class HeatingCoolingPartViewHolder {
        /** the user status displayed on the update form */
        public ImageView statusImage;
    }

    /**
     * define the behavior for the heating/cooling mode part
     * this handler update the status according the heating/cooling mode
     *
     * @param heatingCoolingPartViewHolder the holder heating/cooling
     */
    public void handleHeatingCoolingMode(final HeatingCoolingPartViewHolder heatingCoolingPartViewHolder) {

        // handle the status update
        final StatusHandlerPattern<StatusHeatingCoolingThermostat, HeatingCoolingPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHeatingCoolingThermostat, HeatingCoolingPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(final HeatingCoolingPartViewHolder holder) {
                // unbind : no recycling
            }

            // This handler is typed to StatusHeatingCoolingThermostat, so it only ever reads
            // heatingCoolingMode.
            @Override
            protected void handleStatus(final HeatingCoolingPartViewHolder holder, final StatusHeatingCoolingThermostat status) {
                // heatingCoolingMode must be non-null, because equals is called on it. Every mode
                // other than COOLING, including HEATING, shows the heating image.
                if (status.heatingCoolingMode.equals(HeatingCoolingModeParamEnum.COOLING)) {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_cooling, holder.statusImage);
                } else {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_heating, holder.statusImage);
                }
            }

            @Override
            protected void handleDefaultStatus(final HeatingCoolingPartViewHolder holder) {
                // With no status yet, the heating image is shown, matching the non-cooling branch
                // above.
                smoothLoadImage(imageWorker, R.drawable.stateindication_thermostat_state_heating, holder.statusImage);
            }
        };
        // Binds with the holder's single ImageView as the bound view.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), heatingCoolingPartViewHolder.statusImage, heatingCoolingPartViewHolder);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //
    // COMMANDS
    //
    ///////////////////////////////////////////////////////////////////////////////////

    // SETPOINT

    /**
     * Prepare the setpoint part
     *
     * @param parent the parent view
     */
    public void prepareSetpointPart(final View parent) {

        // SET POINT
        final View setpointPartView = ThermostatSetEndpointButtonCommandViewBuilder.inflate((ViewStub) parent.findViewById(R.id.setpoint_part));
        // The builder receives this helper, so its rendering can call back into the helper's state
        // and actions.
        final ThermostatSetEndpointButtonCommandViewBuilder setpointViewBuilder = new ThermostatSetEndpointButtonCommandViewBuilder(
            this, this.resources, this.statusService, this.resourceService, this.statusListener, this.dataObject);
        // Less is added before more, and the builder receives the two commands in that order.
        setpointViewBuilder.addCommand(getLessCommand());
        setpointViewBuilder.addCommand(getMoreCommand());
        // Rendering is gated on the device command right from RightsUtils. The less/more configs
        // themselves only check the HVAC mode.
        setpointViewBuilder.render(setpointPartView, RightsUtils.hasCommandRight(dataObject));
    }

    /**
     * Run by the Runnable built in getMoreCommand.
     */
    public abstract void moreAction();

    /**
     * Run by the Runnable built in getLessCommand.
     */
    public abstract void lessAction();

    // COMFORT

    /**
     * Return the comfort button command
     *
     * @return the comfort command
     */
    public UIButtonCommandConf getComfortCommand() {
        // Icon plus localized label. A click only calls comfortAction, so what the mode switch
        // sends is up to the subclass.
        return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_comfortw, resources.getString(R.string.label_thermostat_action_comfort),
            new Runnable() {
                @Override
                public void run() {
                    comfortAction();
                }
            });
    }

    /**
     * Subclass hook run when the comfort button is clicked.
     */
    protected abstract void comfortAction();

    /**
     * @return the comfort up command
     */
    public UIButtonCommandConf getComfortUpCommand() {
        // The step buttons have a null label and send the default ATC comfort step directly, with
        // no subclass hook. The identifier is parsed from dataObject at click time, not when the
        // config is built.
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_more, null,
            new Runnable() {
                @Override
                public void run() {
                    CommandATC.defaultComfortStepUp(commandService, BaseIdentifier.parse(dataObject));
                }
            });
    }

    /**
     * @return the comfort down command
     */
    public UIButtonCommandConf getComfortDownCommand() {
        // Mirror of the comfort up command, sending a step down.
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_less, null,
            new Runnable() {
                @Override
                public void run() {
                    CommandATC.defaultComfortStepDown(commandService, BaseIdentifier.parse(dataObject));
                }
            });
    }

    // ECONOMY

    /**
     * Return the economy button command
     *
     * @return the economy command
     */
    public UIButtonCommandConf getEconomyCommand() {
        // Same pattern as getComfortCommand: a localized label, and a click calls economyAction.
        return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_ecow, resources.getString(R.string.label_thermostat_action_economy),
            new Runnable() {
                @Override
                public void run() {
                    economyAction();
                }
            });
    }

    /**
     * @return the economy up command
     */
    public UIButtonCommandConf getEconomyUpCommand() {
        // Sends the default ATC economy step up directly, with no label.
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_more, null,
            new Runnable() {
                @Override
                public void run() {
                    CommandATC.defaultEcoStepUp(commandService, BaseIdentifier.parse(dataObject));
                }
            });
    }

    /**
     * @return the economy down command
     */
    public UIButtonCommandConf getEconomyDownCommand() {
        // Sends the default ATC economy step down directly, with no label.
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_less, null,
            new Runnable() {
                @Override
                public void run() {
                    CommandATC.defaultEcoStepDown(commandService, BaseIdentifier.parse(dataObject));
                }
            });
    }

    /**
     * Subclass hook run when the economy button is clicked.
     */
    protected abstract void economyAction();

    // STANDBY

    /**
     * Return the standby button command
     *
     * @return the standby command
     */
    public UIButtonCommandConf getStandbyCommand() {
        // Same pattern as getComfortCommand: a localized label, and a click calls standbyAction.
        return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_reducew, resources.getString(R.string.label_thermostat_action_standby),
            new Runnable() {
                @Override
                public void run() {
                    standbyAction();
                }
            });
    }

    /**
     * @return the standby up command
     */
    public UIButtonCommandConf getStandbyUpCommand() {
        // Sends the default ATC standby step up directly, with no label.
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_more, null,
            new Runnable() {
                @Override
                public void run() {
                    CommandATC.defaultStandbyStepUp(commandService, BaseIdentifier.parse(dataObject));
                }
            });
    }

    /**
     * @return the standby down command
     */
    public UIButtonCommandConf getStandbyDownCommand() {
        // Sends the default ATC standby step down directly, with no label.
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_less, null,
            new Runnable() {
                @Override
                public void run() {
                    CommandATC.defaultStandbyStepDown(commandService, BaseIdentifier.parse(dataObject));
                }
            });
    }

    /**
     * Subclass hook run when the standby button is clicked.
     */
    protected abstract void standbyAction();

    // BUILDING PROTECTION

    /**
     * Return the Building protection button command
     *
     * @param iconId     the icon resource id
     * @param keyForUnit the label for unit Heating or cooling
     * @return the building protection command
     */
    public UIButtonCommandConf getBuildingProtectionCommand(final int iconId, final int keyForUnit) {

        // A stateful button. iconId and keyForUnit are only the initial look and the fallback;
        // later statuses of heating/cooling type replace the label and icon.
        return new UIClickableButtonWithStateCommandConf<AbstractStatusThermostat>(iconId, resources.getString(keyForUnit),
            new Runnable() {
                @Override
                public void run() {
                    buildingProtectionAction();
                }
            }, new ButtonStateFromStatus<AbstractStatusThermostat>() {

            @Override
            public String getTextFromStatus(final AbstractStatusThermostat status) {
                final String result;
                // Statuses of any other type, or null, fall back to keyForUnit. For example, a
                // heating/cooling status in HEATING mode gets the heating key, and any other mode
                // gets the cooling key.
                if (status != null && status instanceof StatusHeatingCoolingThermostat) {
                    // heatingCoolingMode must be non-null, because equals is called on it below.
                    final HeatingCoolingModeParamEnum heatingCoolingMode = ((StatusHeatingCoolingThermostat) status).heatingCoolingMode;
                    result = resources.getString(
                        heatingCoolingMode.equals(HeatingCoolingModeParamEnum.HEATING)
                            ? R.string.building_protection_heating_key
                            : R.string.building_protection_cooling_key);
                }
                else {
                    result = resources.getString(keyForUnit);
                }
                return result;
            }

            @Override
            public int getImageResourceFromStatus(final AbstractStatusThermostat status) {
                final int result;
                if (status != null && status instanceof StatusHeatingCoolingThermostat) {
                    final HeatingCoolingModeParamEnum heatingCoolingMode = ((StatusHeatingCoolingThermostat) status).heatingCoolingMode;
                    // Same choice as the label: HEATING picks the heating drawable, any other mode
                    // picks the cooling one, and other status types keep iconId.
                    result = heatingCoolingMode.equals(HeatingCoolingModeParamEnum.HEATING)
                        ? R.drawable.stateindication_thermostat_b_buildingprotectionheatingw
                        : R.drawable.stateindication_thermostat_b_buildingprotectioncooling;
                }
                else {
                    result = iconId;
                }
                return result;
            }

            // Unlike less/more, this button is never disabled by status, so building protection
            // can always be selected.
            @Override
            public boolean isEnableFromStatus(final AbstractStatusThermostat status) {
                return true;
            }

            @Override
            public Runnable getCommandFromStatus(final AbstractStatusThermostat status) {
                // Returns a new Runnable per call, but each one runs the same
                // buildingProtectionAction as the initial click handler.
                return new Runnable() {
                    @Override
                    public void run() {
                        buildingProtectionAction();
                    }
                };
            }
        }, this.statusService, this.statusListener);
    }

    /**
     * Sends the default ATC building-protection step down directly, with no label and no
     * status-based state.
     */
    public UIButtonCommandConf getBuildingProtectionDownCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_less, null,
            new Runnable() {
                @Override
                public void run() {
                    CommandATC.defaultBuildingProtectionStepDown(commandService, BaseIdentifier.parse(dataObject));
                }
            });
    }

    /**
     * Sends the default ATC building-protection step up directly, with no label and no
     * status-based state.
     */
    public UIButtonCommandConf getBuildingProtectionUpCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_more, null,
            new Runnable() {
                @Override
                public void run() {
                    CommandATC.defaultBuildingProtectionStepUp(commandService, BaseIdentifier.parse(dataObject));
                }
            });
    }

    /**
     * Subclass hook run by both the initial click and the status-derived command of the
     * building-protection button.
     */
    protected abstract void buildingProtectionAction();

    // UP DOWN

    public UIButtonCommandConf getLessCommand() {
        // The same Runnable instance is used for the initial click and returned by
        // getCommandFromStatus, so the action never changes with status.
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                lessAction();
            }
        };
        return new UIClickableButtonWithStateCommandConf<AbstractStatusThermostat>(
            R.drawable.stateindication_thermostat_b_less, null, command, new ButtonStateFromStatus<AbstractStatusThermostat>() {

            @Override
            public String getTextFromStatus(final AbstractStatusThermostat status) {
                return null;
            }

            @Override
            public int getImageResourceFromStatus(final AbstractStatusThermostat status) {
                return R.drawable.stateindication_thermostat_b_less;
            }

            @Override
            public boolean isEnableFromStatus(final AbstractStatusThermostat status) {
                // Disabled only while the mode is BUILDING_PROTECTION. Because the equals is
                // called on the constant, a null hvacMode still enables the button, but status
                // itself must be non-null.
                return !HVACModeParamEnum.BUILDING_PROTECTION.equals(status.hvacMode);
            }

            @Override
            public Runnable getCommandFromStatus(final AbstractStatusThermostat status) {
                return command;
            }
        }, this.statusService, this.statusListener);
    }

    /**
     * Mirror of getLessCommand, running moreAction, with the same enable rule.
     */
    public UIButtonCommandConf getMoreCommand() {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                moreAction();
            }
        };
        return new UIClickableButtonWithStateCommandConf<AbstractStatusThermostat>(
            R.drawable.stateindication_thermostat_b_more, null, command, new ButtonStateFromStatus<AbstractStatusThermostat>() {

            @Override
            public String getTextFromStatus(final AbstractStatusThermostat status) {
                return null;
            }

            @Override
            public int getImageResourceFromStatus(final AbstractStatusThermostat status) {
                return R.drawable.stateindication_thermostat_b_more;
            }

            @Override
            public boolean isEnableFromStatus(final AbstractStatusThermostat status) {
                // Same rule as for less: disabled only in BUILDING_PROTECTION, and enabled when
                // hvacMode is null.
                return !HVACModeParamEnum.BUILDING_PROTECTION.equals(status.hvacMode);
            }

            @Override
            public Runnable getCommandFromStatus(final AbstractStatusThermostat status) {
                return command;
            }
        }, this.statusService, this.statusListener);
    }

    /**
     * Substring match on the set-point type metadata. A value containing "ATC" anywhere gives
     * true, while an absent value or any value without it gives false. The result is never null.
     */
    public Boolean isATC() {
        final String metaDataValue = dataObject.metadata.get(MetadataEnum.THERMOSTAT_SET_POINT_TEMPERATURE_TYPE.id);
        return (metaDataValue != null) ?
            Boolean.valueOf(metaDataValue.contains("ATC")): Boolean.valueOf(false);
    }

    /**
     * Exact, case-sensitive match against "DoNotAdjust". An absent value gives false, so the set
     * point stays visible by default.
     */
    public Boolean setPointHidden() {
        final String metaDataValue = dataObject.metadata.get(MetadataEnum.THERMOSTAT_SET_POINT_TEMPERATURE_TYPE.id);
        return (metaDataValue != null) ?
            Boolean.valueOf(metaDataValue.equals("DoNotAdjust")): Boolean.valueOf(false);
    }

}
