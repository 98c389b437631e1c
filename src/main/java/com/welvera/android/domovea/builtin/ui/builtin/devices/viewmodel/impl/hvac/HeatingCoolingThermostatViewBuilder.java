/*
 * Builds the views for a thermostat device that can switch between heating and cooling. The state
 * part shows a mode image, the current temperature and a heating/cooling label, and the command
 * parts offer mode buttons, setpoint steps and heating/cooling switches. The state part is
 * inflated from a layout into a ViewStub, and its views are collected in a
 * ThermostatStatePartHolder. A StatusHandlerPattern bound to the status service then refreshes
 * those views from each status it delivers. Which command lines appear depends on the display
 * flags of a GenericThermostatViewBuilderHelper created once in the constructor, and so does where
 * they go: the detail part, the second detail part or a two-line ribbon. Every button action sends
 * one CommandHeatingCoolingThermostat call with the identifier parsed from the device object.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac;

import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandHeatingCoolingThermostat;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.builtin.services.status.hvac.AbstractStatusThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusHeatingCoolingThermostat;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac.helpers.GenericThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.sensor.SensorUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.TextFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIStatusCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class HeatingCoolingThermostatViewBuilder extends ThermostatViewBuilder {

    /**
     * Log tag is the simple name of the parent ThermostatViewBuilder class, so the warning in the
     * status handler is logged under that name.
     */
    private static final String TAG = ThermostatViewBuilder.class.getSimpleName();

    /**
     * Holds the display flags and the shared mode commands, and is read by the status handler and
     * the command-part methods, so it must exist before any of them runs.
     */
    protected GenericThermostatViewBuilderHelper genericThermostatViewBuilderHelper;

    public HeatingCoolingThermostatViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // Created after super(...) returns, so the services, listener, image worker and resources
        // it receives are the values the base class holds at that point.
        genericThermostatViewBuilderHelper = new GenericThermostatViewBuilderHelper (
                dataObject, commandService, statusService, resourceService, statusListener, imageWorker, resources);
    }

    /* ************************************************************************* */
    /* ****************************** State part ******************************* */
    /* ************************************************************************* */


    @Override
    protected void prepareSmallStatePart(View baseView, ViewStub statePart, boolean currentlyVisible) {
        super.prepareSmallStatePart(baseView, statePart, currentlyVisible);
    }

    @Override
    protected void prepareBigStatePart(View baseView, final ViewStub statePart) {
        // The big view uses the big thermostat layout and passes true, so the handler picks the
        // large images and may show the status text and animation.
        prepareGenericStatePartFromLayout(statePart, R.layout.builtin_devices_viewmodel_impl_thermostat_big_statepart, true);
    }

    @Override
    protected void prepareGenericStatePartFromLayout(final ViewStub statePart, int layoutResourceId, boolean isbigView) {
        // The layout must be set before inflate(). Inflating replaces the stub in its parent, so a
        // given stub can go through this method only once.
        statePart.setLayoutResource(layoutResourceId);
        View stateView = statePart.inflate();

        // One holder serves both sizes despite its name; isBigView records which one, and the
        // handler reads it to choose image sizes and visibilities.
        ThermostatStatePartHolder smallStatePartHolder = new ThermostatStatePartHolder();
        smallStatePartHolder.thermostatStateImage = (ImageView) stateView.findViewById(R.id.state_image);
        smallStatePartHolder.thermostatStateTemperature = (TextView) stateView.findViewById(R.id.temperature_status_text);
        smallStatePartHolder.isBigView = isbigView;
        smallStatePartHolder.animatedStatusImage = (ImageView) stateView.findViewById(R.id.animated_state_image);
        smallStatePartHolder.statusText = (TextView) stateView.findViewById(R.id.status_text);

        StatusHandlerPattern<AbstractStatusThermostat, ThermostatStatePartHolder, BaseIdentifier>
                statusHandler = buildSpecificStatusHandler();

        // Binds the handler to the status service and listener under this device's parsed
        // identifier, with the inflated view and the filled holder as its targets.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), stateView, smallStatePartHolder);
    }

    @Override
    protected StatusHandlerPattern<AbstractStatusThermostat, ThermostatStatePartHolder, BaseIdentifier> buildSpecificStatusHandler() {
        StatusHandlerPattern<AbstractStatusThermostat, ThermostatStatePartHolder, BaseIdentifier>
                statusHandler = new StatusHandlerPattern<AbstractStatusThermostat, ThermostatStatePartHolder, BaseIdentifier>() {
            // Each status updates the views in order: the mode image, then either the status-text
            // visibility or a temperature image that overwrites the mode image, then the
            // heating/cooling label, the temperature text and the animation visibility.
            @Override
            protected void handleStatus(ThermostatStatePartHolder holder, AbstractStatusThermostat status) {


                if (status.hvacMode != null) {
                    // Each known mode picks its image by size; for example COMFORT gives the
                    // comfort image in the big view and its _small variant otherwise.
                    switch (status.hvacMode) {
                        case COMFORT:
                            if(holder.isBigView) {
                                smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_comfort, holder.thermostatStateImage);
                            } else {
                                smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_comfort_small,
                                        holder.thermostatStateImage);
                            }
                            break;
                        case ECONOMY:
                            if(holder.isBigView) {
                                smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_eco, holder.thermostatStateImage);
                            } else {
                                smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_eco_small,
                                        holder.thermostatStateImage);
                            }
                            break;
                        case STANDBY:
                            if(holder.isBigView) {
                                smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_reduce, holder.thermostatStateImage);
                            } else {
                                smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_reduce_small,
                                        holder.thermostatStateImage);
                            }
                            break;
                        case BUILDING_PROTECTION:
                            // The building protection image depends on the heating/cooling mode as
                            // well as the size, so the choice is delegated.
                            int imageId = findImageIdForBuildingProtection(status, holder.isBigView);
                            smoothLoadImage(imageWorker, imageId, holder.thermostatStateImage);
                            break;
                        default:
                            // Any mode value other than the four above throws, so none of the
                            // later views in this holder are updated for that status.
                            throw new IllegalStateException("unhandled HVAC mode : " + status.hvacMode);
                    }
                } else {
                    // fallback to the standby image
                    if(holder.isBigView) {
                        smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_reduce, holder.thermostatStateImage);
                    } else {
                        smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_reduce_small,
                                holder.thermostatStateImage);
                    }
                    // The warning is logged after the standby image is set, so a status without an
                    // HVAC mode still shows an image.
                    Log.w(TAG, "no hvac defined");
                }

                // With state display on, the status text shows only in the big view and the mode
                // image stays. With it off, the text is hidden and the mode image is overwritten
                // with a temperature image.
                if (genericThermostatViewBuilderHelper.isDisplayState()) {
                    if(holder.isBigView) {
                        holder.statusText.setVisibility(View.VISIBLE);
                    } else {
                        holder.statusText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.statusText.setVisibility(View.INVISIBLE);
                    if(holder.isBigView) {
                        // The third argument is the negation of isBigView, which is false in this
                        // branch. When the status has no unit, the unit comes from the device
                        // metadata key.
                        smoothLoadImage(imageWorker, SensorUtils.imageTemperature(
                                status.temperature,
                                status.temperatureUnit != null ? status.temperatureUnit : UnitEnum.getByKey(
                                        dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)
                                ),
                                holder.isBigView? false : true), holder.thermostatStateImage);
                    } else {
                        // Here isBigView is false, so the third argument passed is true.
                        smoothLoadImage(imageWorker, SensorUtils.imageTemperature(
                                        status.temperature,
                                        status.temperatureUnit != null ? status.temperatureUnit : UnitEnum.getByKey(
                                                dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)
                                        ),
                                        holder.isBigView? false : true), holder.thermostatStateImage);
                    }

                }

                // Only COOLING gives the cooling label; every other mode, HEATING included, gives
                // the heating label. The text is set even when it was made invisible above.
                if (((StatusHeatingCoolingThermostat) status).heatingCoolingMode.equals(HeatingCoolingModeParamEnum.COOLING)) {
                    holder.statusText.setText(resources.getString(R.string.builtin_action_cooling_mode_label));
                } else {
                    holder.statusText.setText(resources.getString(R.string.builtin_action_heating_mode_label));
                }

                // Like the image lookup above, the unit falls back to the device metadata when the
                // status carries none.
                UnitEnum temperatureUnit = getTemperatureUnit(status);
                if (status.temperature == null) {
                    // A missing temperature shows the undefined-measure text for the unit instead
                    // of a number.
                    holder.thermostatStateTemperature.setText(MeasureUtils.getUndefinedMeasure(temperatureUnit.unit));
                } else {
                    holder.thermostatStateTemperature.setText(UnitUtils.formatUnit(status.temperature, temperatureUnit));
                }

                // The animation shows only when the helper enables it and the view is big; the
                // small view always hides it.
                if (genericThermostatViewBuilderHelper.isDisplayAnimatedStatus() && holder.isBigView) {
                    holder.animatedStatusImage.setVisibility(View.VISIBLE);
                } else {
                    holder.animatedStatusImage.setVisibility(View.INVISIBLE);
                }

            }

            // Left empty: when no status is given, the inflated views keep whatever they already
            // show.
            @Override
            protected void handleDefaultStatus(ThermostatStatePartHolder holder) {

            }

            // Left empty: nothing in the holder is cleared when it is recycled.
            @Override
            protected void handleHolderRecycling(ThermostatStatePartHolder holder) {

            }
        };

        return statusHandler;
    }

    /**
     * Starts from the big heating image. For a heating/cooling status, the big view switches to
     * the big cooling image for any mode but HEATING, and the small view takes the small heating
     * or cooling image. For example, COOLING with isBigView false gives the small cooling image.
     */
    @Override
    protected int findImageIdForBuildingProtection(AbstractStatusThermostat status, boolean isBigView) {
        int imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectionheating;

        if (status instanceof StatusHeatingCoolingThermostat) {
            HeatingCoolingModeParamEnum mode = ((StatusHeatingCoolingThermostat) status).heatingCoolingMode;
            if (isBigView) {
                if (!mode.equals(HeatingCoolingModeParamEnum.HEATING)) {
                    imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectioncooling;
                }
            } else {
                if (mode.equals(HeatingCoolingModeParamEnum.HEATING)) {
                    imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectionheating_small;
                } else {
                    imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectioncooling_small;
                }
            }
        } else if (isBigView) {
            imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectionheating_small;
        }

        return imageId;
    }

    // create a detailcommandviewbuilder,
    // render with detailed buttons
    @Override
    protected void prepareCommandForDetail(View baseView, ViewStub commandPart) {
        // Lines are added in this order: modes, setpoint, heating/cooling, then ATC. Which of them
        // appear depends on the helper flags and isATC().
        DetailCommandViewBuilder builder = new DetailCommandViewBuilder(context, dataObject);

        if (genericThermostatViewBuilderHelper.isDisplayMode()) {
            // 2) comfort, economy, standby
            builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, genericThermostatViewBuilderHelper.getComfortCommand());
            builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, genericThermostatViewBuilderHelper.getEconomyCommand());
            builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, genericThermostatViewBuilderHelper.getStandbyCommand());
            // Building protection goes here only when there is no setpoint line; with a setpoint
            // it moves to the second detail part built by prepareCommandBisForDetail.
            if (!genericThermostatViewBuilderHelper.isDisplaySetPoint()) {
                // this goes here if there is no setpoint display.
                builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, genericThermostatViewBuilderHelper.getBuildingProtectionCommand(
                        R.drawable.builtin_cold_building_protection_mode_icon_style,
                        R.string.building_protection_heating_key
                ));
            }
        }

        // 4+) -/set/+
        if (genericThermostatViewBuilderHelper.isDisplaySetPoint()) {
            // Added whenever a setpoint is displayed, whatever the mode flag says.
            builder.addLine(DetailCommandViewBuilder.TWO_BUTTONS_AND_STATUS, getMinusStatusPlusCommands());
        }

        // 1) heating, cooling - if not in mode display
        if (!genericThermostatViewBuilderHelper.isDisplayMode() && genericThermostatViewBuilderHelper.isDisplayHeatingColling()) {
            // Heating and cooling appear here only when modes are hidden; with modes shown they
            // are placed in the second detail part instead.
            builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getHeatingModeCommand());
            builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getCoolingModeCommand());
        }

        // 3) ATC
        if (isATC()) {
            // ATC settings come last and depend only on isATC(), not on the helper flags.
            builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getATCSettingsCommand());
        }

        // Rendering happens once, after all lines are added, so no line can be added after this
        // call.
        builder.render(commandPart, true);
    }
    
    // create a detailcommandviewbuilder,
    // render with detailed buttons
    @Override
     protected void prepareCommandBisForDetail(ViewStub commandPart) {
        // Holds the lines the first detail part leaves out when modes are displayed: building
        // protection when a setpoint is shown, then heating and cooling.
        DetailCommandViewBuilder builder = new DetailCommandViewBuilder(context, dataObject);

        // 5) Protection heating or cooling
        if (genericThermostatViewBuilderHelper.isDisplaySetPoint()) {
            // this goes here if there is a setpoint display.
            builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, genericThermostatViewBuilderHelper.getBuildingProtectionCommand(
                    R.drawable.builtin_cold_building_protection_mode_icon_style,
                    R.string.building_protection_heating_key));
        }

        // 1) heating, cooling
        if (genericThermostatViewBuilderHelper.isDisplayHeatingColling()) {
            // Heating/cooling is added on its own flag here; the mode check that keeps these
            // buttons from being duplicated lives in hasCommandPartBis.
            builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getHeatingModeCommand());
            builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getCoolingModeCommand());
        }

        builder.render(commandPart, true);
    }

    @Override
    protected boolean hasCommandPartBis() {
        // True exactly when the second part has content the first one omits: modes shown, plus
        // heating/cooling or setpoint. For example, modes on with setpoint and heating/cooling
        // both off gives false, and building protection then stays in the first part.
        return genericThermostatViewBuilderHelper.isDisplayMode()
                && (genericThermostatViewBuilderHelper.isDisplayHeatingColling() || genericThermostatViewBuilderHelper.isDisplaySetPoint());
    }


    /**
     * if modes are displayed, command part is a ribbon
     * We build a RibbonCommandLineViewBuilder and render it to the ViewStub
     * @param commandPart
     * @param firstCommandLine
     */
    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub commandPart, View firstCommandLine, boolean currentlyVisible) {
        // Without mode display the first ribbon line is left as it is, with nothing rendered into
        // the stub.
        if(genericThermostatViewBuilderHelper.isDisplayMode()) {
            RibbonCommandLineViewBuilder builder = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());
            // comfort, economy
            builder.addButtonCommand(genericThermostatViewBuilderHelper.getComfortCommand());
            builder.addButtonCommand(genericThermostatViewBuilderHelper.getEconomyCommand());

            builder.render(commandPart, firstCommandLine, true);
        }
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandPart, View secondCommandLine, boolean currentlyVisible) {
        if(genericThermostatViewBuilderHelper.isDisplayMode()) {
            RibbonCommandLineViewBuilder builder = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());
            // standby, building protection
            builder.addButtonCommand(genericThermostatViewBuilderHelper.getStandbyCommand());
            // Building protection completes the second line, so the four modes fill two ribbon
            // lines of two buttons each.
            builder.addButtonCommand(genericThermostatViewBuilderHelper.getBuildingProtectionCommand(
                    R.drawable.builtin_cold_building_protection_mode_icon_style,
                    R.string.building_protection_heating_key));

            builder.render(commandPart, secondCommandLine, true);
        }
    }

    // building protection has a state : heating/cooling
    @Override
    protected UIButtonCommandConf getProtectionHeatingButton() {
        // Initial click action; the status-driven action below sends the same building protection
        // command.
        Runnable command = new Runnable() {
            @Override
            public void run() {
                buildingProtectionAction();
            }
        };
        // Starts with the edit-settings label, then follows the status. HEATING gives the heating
        // label and the cold icon, any other mode gives the cooling label and the hot icon, and a
        // null or other-type status gives an empty text and image id 0. The button is always
        // enabled.
        return new UIClickableButtonWithStateCommandConf<AbstractStatusThermostat>(
                R.drawable.builtin_cold_building_protection_mode_icon_style, resources.getString(R.string.builtin_edit_settings),
                command, new ButtonStateFromStatus<AbstractStatusThermostat>() {
            @Override
            public String getTextFromStatus(AbstractStatusThermostat status) {
                if (status != null && status instanceof StatusHeatingCoolingThermostat) {
                    HeatingCoolingModeParamEnum mode = ((StatusHeatingCoolingThermostat) status).heatingCoolingMode;
                    if (mode.equals(HeatingCoolingModeParamEnum.HEATING)) {
                        return resources.getString(R.string.builtin_action_thermostat_heating_mode_building_protection);
                    } else {
                        return resources.getString(R.string.builtin_action_thermostat_cooling_mode_building_protection);
                    }
                }
                return "";
            }

            @Override
            public int getImageResourceFromStatus(AbstractStatusThermostat status) {
                int imageId = 0;
                if (status != null && status instanceof StatusHeatingCoolingThermostat) {
                    HeatingCoolingModeParamEnum mode = ((StatusHeatingCoolingThermostat) status).heatingCoolingMode;
                    if (mode.equals(HeatingCoolingModeParamEnum.HEATING)) {
                        imageId = R.drawable.builtin_cold_building_protection_mode_icon_style;
                    } else {
                        imageId = R.drawable.builtin_hot_building_protection_mode_icon_style;
                    }
                }
                return imageId;
            }

            @Override
            public Runnable getCommandFromStatus(AbstractStatusThermostat status) {
                // A new Runnable is returned for each status, and it sends the same command
                // whatever the mode.
                return new Runnable() {
                    @Override
                    public void run() {
                        buildingProtectionAction();
                    }
                };
            }

            @Override
            public boolean isEnableFromStatus(AbstractStatusThermostat status) {
                return true;
            }
        }, statusService, statusListener);
    }

    // minus and plus buttons
    // for thermostat, clicks call Status/Command
    @Override
    public void lessAction() {
        // Parses the identifier from the device on each click and sends one setpoint step down;
        // moreAction mirrors it with a step up.
        CommandHeatingCoolingThermostat.setPointStepDown(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    public void moreAction() {
        CommandHeatingCoolingThermostat.setPointStepUp(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void comfortAction() {
        // comfortAction, economyAction, standbyAction and buildingProtectionAction each send one
        // mode command, built the same way from this device's identifier.
        CommandHeatingCoolingThermostat.setComfortMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void economyAction() {
        CommandHeatingCoolingThermostat.setEconomyMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void standbyAction() {
        CommandHeatingCoolingThermostat.setStandbyMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected void buildingProtectionAction() {
        CommandHeatingCoolingThermostat.setBuildingProtectionMode(commandService, BaseIdentifier.parse(dataObject));
    }

    @Override
    protected UIStatusCommandConf getTemperatureStatusButton() {
        UIStatusCommandConf<AbstractStatusThermostat> temperatureStatus  = new UIStatusCommandConf<AbstractStatusThermostat>(
                statusService,
                statusListener,
                new TextFromStatus<AbstractStatusThermostat>(){
                    @Override
                    public String getText(AbstractStatusThermostat status) {
                        // One decimal, formatted in the default locale, with the unit text
                        // appended without a space. For example, 21.5 gives "21.5" followed by the
                        // unit, or "21,5" in locales that use a decimal comma. Without a unit in
                        // the status, the unit comes from the device metadata.
                        UnitEnum temperatureUnit = getTemperatureUnit(status);
                        // A null setpoint shows the undefined-measure text instead of a formatted
                        // number.
                        return status.statusSetpoint == null ?
                                MeasureUtils.getUndefinedMeasure(temperatureUnit.unit) :
                                String.format("%.1f%s", status.statusSetpoint, temperatureUnit.unit);
                    }

                    @Override
                    public String getDefaultText() {
                        // Returns the literal text "default", not a string resource.
                        return "default";
                    }
                });

        return temperatureStatus;
    }

    protected UIButtonCommandConf getHeatingModeCommand() {
        // Stateless button: a fixed icon and label, and each click sends the heating mode command
        // for this device. getCoolingModeCommand does the same for cooling.
        return new UIClickableButtonCommandConf(R.drawable.builtin_buttons_b_thermheating,
                context.getResources().getString(R.string.builtin_action_heating_mode_label),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandHeatingCoolingThermostat.setHeatingMode(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    protected UIButtonCommandConf getCoolingModeCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_buttons_b_thermcooling,
                context.getResources().getString(R.string.builtin_action_cooling_mode_label),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandHeatingCoolingThermostat.setCoolingMode(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    /**
     * Holder for the animated and fixed status part views.
     */
    public static class StatusPartViewHolder {
        /**
         * Both sub-holders are created with the outer holder, so neither field is null after
         * construction.
         */
        AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder = new AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder();
        AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder fixedStatusPartViewHolder = new AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder();
    }

}
