/*
 * Builds the small and big state views and the ribbon and detail command panels for a thermostat
 * device. The constructor fixes a temperature unit string from the device metadata and falls back
 * to Celsius. Each state part inflates a layout, caches its views in a holder and binds a status
 * handler whose handleStatus picks a mode image and formats the measured temperature. Command
 * panels are assembled from button configurations whose runnables send mode changes or setpoint
 * steps through the command service, keyed by the identifier parsed from the device. A further set
 * of public getters builds ATC step buttons and a launcher for the ATC settings panel, for devices
 * whose setpoint type metadata contains "ATC".
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandATC;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandThermostat;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HVACModeParamEnum;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.builtin.services.status.hvac.AbstractStatusThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusHeatingCoolingThermostat;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.MeasureDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.TextFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UICommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIStatusCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

/**
 * Fields such as dataObject, context, resources, statusService, statusListener, commandService and
 * imageWorker are not declared here and come from the base builder; every command below reads
 * dataObject when its button is clicked, not when the button is built.
 */
public class ThermostatViewBuilder extends MeasureDataObjectViewBuilder<Device> {
    private static final String TAG = ThermostatViewBuilder.class.getSimpleName();
    /**
     * Set once in the constructor and read only by getATCSettingsCommand. The state and setpoint
     * texts do not use it; they resolve their unit per status through getTemperatureUnit.
     */
    protected String unit;

    public ThermostatViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // The metadata lookup and UnitEnum.getByKey run up to three times here. The unit is taken
        // only when the key maps to an entry whose unit string is non-null. An empty metadata map,
        // or a key that maps to no entry, leaves Celsius.
        if (dataObject.metadata.size() > 0 && UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)) != null &&
                UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit != null) {
            unit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit;
        } else {
            unit = UnitEnum.CELSIUS.unit; // default unit
        }
    }

    /**
     * The unit the status carries, or the device's TEMPERATURE_UNIT metadata when it has none.
     */
    protected UnitEnum getTemperatureUnit(AbstractStatusThermostat status) {
        // The unit carried by the status takes priority over the metadata. Unlike the constructor,
        // this method has no Celsius fallback.
        return status.temperatureUnit != null ? status.temperatureUnit : UnitEnum.getByKey(
                dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id));
    }

    // ////////////////////////////////////////////////////////////
    // thermostat state part

    @Override
    protected void prepareSmallStatePart(View baseView, ViewStub statePart, boolean currentlyVisible) {
        // The small and big variants differ only in the layout and in the isBigView flag, which
        // later chooses between full-size drawables and their _small counterparts.
        prepareGenericStatePartFromLayout(statePart, R.layout.builtin_devices_viewmodel_impl_thermostat_small_statepart, false);
    }

    @Override
    protected void prepareBigStatePart(View baseView, ViewStub statePart) {
        prepareGenericStatePartFromLayout(statePart, R.layout.builtin_devices_viewmodel_impl_thermostat_big_statepart, true);
    }

    /**
     * Each call makes its own holder and its own status handler, so the small part and the big
     * part are bound separately to the same device identifier.
     */
    protected void prepareGenericStatePartFromLayout(ViewStub stub, int layoutResourceId, boolean isbigView) {
        // The layout must be set before inflate, because a ViewStub inflates whatever layout it
        // holds at that moment and can be inflated only once.
        stub.setLayoutResource(layoutResourceId);
        View stateView = stub.inflate();

        ThermostatStatePartHolder smallStatePartHolder = new ThermostatStatePartHolder();

        smallStatePartHolder.thermostatStateImage = (ImageView) stateView.findViewById(R.id.state_image);
        smallStatePartHolder.thermostatStateTemperature = (TextView) stateView.findViewById(R.id.temperature_status_text);
        smallStatePartHolder.isBigView = isbigView;
        smallStatePartHolder.animatedStatusImage = (ImageView) stateView.findViewById(R.id.animated_state_image);
        smallStatePartHolder.statusText = (TextView) stateView.findViewById(R.id.status_text);
        
        // The factory is protected, so a subclass that overrides buildSpecificStatusHandler
        // changes how a status is rendered while keeping this inflation and binding.
        StatusHandlerPattern<AbstractStatusThermostat, ThermostatStatePartHolder, BaseIdentifier> statusHandler = buildSpecificStatusHandler();
        // The holder filled above is passed in here together with the inflated view, and it is the
        // holder that handleStatus later receives.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), stateView, smallStatePartHolder);
    }

    protected StatusHandlerPattern<AbstractStatusThermostat, ThermostatStatePartHolder, BaseIdentifier> buildSpecificStatusHandler() {
        return new StatusHandlerPattern<AbstractStatusThermostat, ThermostatStatePartHolder, BaseIdentifier>() {
            // On recycling, no per-holder cleanup is done. For the default status
            // (handleDefaultStatus below), no image or text is set.
            @Override
            protected void handleHolderRecycling(ThermostatStatePartHolder holder) {
                
            }

            @Override
            protected void handleStatus(ThermostatStatePartHolder holder, AbstractStatusThermostat status) {
                // Maps the HVAC mode to a drawable and uses the _small variant unless the holder
                // is a big view. For building protection, findImageIdForBuildingProtection also
                // checks the heating/cooling mode.
                if (status.hvacMode != null) {
                    switch (status.hvacMode) {
                        case COMFORT:
                            if (holder.isBigView) {
                                smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_comfort, holder.thermostatStateImage);
                            } else {
                                smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_comfort_small, holder.thermostatStateImage);
                            }
                            break;
                        case ECONOMY:
                            if (holder.isBigView) {
                                smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_eco, holder.thermostatStateImage);
                            } else {
                                smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_eco_small, holder.thermostatStateImage);
                            }
                            break;
                        case STANDBY:
                            if (holder.isBigView) {
                                smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_reduce, holder.thermostatStateImage);
                            } else {
                                smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_reduce_small, holder.thermostatStateImage);
                            }
                            break;
                        case BUILDING_PROTECTION:
                            int imageId = findImageIdForBuildingProtection(status, holder.isBigView);
                            smoothLoadImage(imageWorker, imageId, holder.thermostatStateImage);
                            
                            break;
                        // Reached by any HVACModeParamEnum value other than the four cases above.
                        // It throws, so the temperature text below is not updated for that status.
                        default:
                            throw new IllegalStateException("unhandled HVAC mode : " + status.hvacMode);
                    }
                }else{
                    // A null mode does not throw. It shows the standby (reduce) image, logs a
                    // warning and still goes on to set the temperature.
                    if (holder.isBigView) {
                        smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_reduce, holder.thermostatStateImage);
                    } else {
                        smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_thermostat_state_reduce_small, holder.thermostatStateImage);
                    }
                    Log.w(TAG, "no hvac defined");
                }
                
                // Without a unit in the status, the unit comes from the device metadata.
                UnitEnum temperatureUnit = getTemperatureUnit(status);
                // A missing reading is not left blank: it shows the undefined-measure placeholder
                // from MeasureUtils in the same unit, so the field keeps its unit whether or not a
                // value is known.
                if (status.temperature == null) {
                    holder.thermostatStateTemperature.setText(MeasureUtils.getUndefinedMeasure(temperatureUnit.unit));
                } else {
                    holder.thermostatStateTemperature.setText(UnitUtils.formatUnit(status.temperature, temperatureUnit));
                }
            }

            @Override
            protected void handleDefaultStatus(ThermostatStatePartHolder holder) {
                
            }  
        };
    }
    
    /**
     * Only a StatusHeatingCoolingThermostat carries a heating/cooling mode. HEATING gives the
     * heating image and any other mode gives the cooling image; every other status type is treated
     * as heating. For example, a heating/cooling status in cooling mode on the small view yields
     * buildingprotectioncooling_small.
     */
    protected int findImageIdForBuildingProtection(AbstractStatusThermostat status, boolean isBigView){
        int imageId ;
        if (status instanceof StatusHeatingCoolingThermostat) {
            HeatingCoolingModeParamEnum mode = ((StatusHeatingCoolingThermostat) status).heatingCoolingMode;
            if (isBigView) {
                if (mode.equals(HeatingCoolingModeParamEnum.HEATING)) { // heating
                    imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectionheating;
                } else { // cooling
                    imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectioncooling;
                }
            } else {
                if (mode.equals(HeatingCoolingModeParamEnum.HEATING)) { // heating
                    imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectionheating_small;
                } else { // cooling
                    imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectioncooling_small;
                }
            }
        } else {  // no heating/cooling info => heating
            if (isBigView) {
                imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectionheating;
            } else {
                imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectionheating_small;
            }
        }
        return imageId;
    }
    
    /**
     * Plain view cache that prepareGenericStatePartFromLayout fills once per inflated state part.
     * The fields are package-private. handleStatus reads only the state image, the temperature
     * text and isBigView.
     */
    public static class ThermostatStatePartHolder {
        ImageView thermostatStateImage;
        TextView thermostatStateTemperature;
        ImageView animatedStatusImage;
        TextView statusText;
        boolean isBigView;
    }

    // ///////////////////////////////////////////////////////////
    // ribbon command part

    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer,
            boolean currentlyVisible) {
        // The first ribbon line holds the comfort and economy buttons. They are built by the same
        // getters that the detail panel uses.
        RibbonCommandLineViewBuilder builder = new RibbonCommandLineViewBuilder(dataObject,
                resources, context.getPackageName());
        builder.addButtonCommand(getConfortSettingsButton());
        builder.addButtonCommand(getEconomySettingsButton());
        builder.render(commandPart, commandParentContainer, true);
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer,
            boolean currentlyVisible) {
        // The second ribbon line holds standby and an inline building-protection button. That
        // button uses a ribbon-specific label but triggers the same buildingProtectionAction as
        // getProtectionHeatingButton.
        RibbonCommandLineViewBuilder builder = new RibbonCommandLineViewBuilder(dataObject,
                resources, context.getPackageName());
        builder.addButtonCommand(getReduceSettingsButton());
        builder.addButtonCommand(
                new UIClickableButtonCommandConf(R.drawable.builtin_cold_building_protection_mode_icon_style, 
                        context.getResources().getString(
                        R.string.builtin_action_thermostat_cooling_mode_building_protection_ruban), 
                        new Runnable() {
                            @Override
                            public void run() {
                                buildingProtectionAction();
                            }
                        }));
        builder.render(commandPart, commandParentContainer, true);
    }

    // /////////////////////////////////////////////////////////////
    // detail command part

    @Override
    protected void prepareCommandForDetail(View baseView, ViewStub commandPart) {
        // The three mode buttons are stacked as single big buttons. They are followed by one
        // TWO_BUTTONS_AND_STATUS line, filled from the three-element array returned by
        // getMinusStatusPlusCommands.
        DetailCommandViewBuilder builder = new DetailCommandViewBuilder(context,
                dataObject);
        builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getConfortSettingsButton());
        builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getEconomySettingsButton());
        builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getReduceSettingsButton());
        builder.addLine(DetailCommandViewBuilder.TWO_BUTTONS_AND_STATUS, getMinusStatusPlusCommands());
        builder.render(commandPart, true);
    }

    // /////////////////////////////////////////////////
    // detail command part bis

    @Override
    protected boolean hasCommandPartBis() {
        // Always true for this builder. The extra detail panel holds only the building-protection
        // button.
        return true;
    }

    @Override
    protected void prepareCommandBisForDetail(ViewStub commandPart) {
        DetailCommandViewBuilder builder = new DetailCommandViewBuilder(context,
                dataObject);
        builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getProtectionHeatingButton());
        builder.render(commandPart, true);
    }
  
    /**
     * Each mode button wraps an overridable *Action method in a Runnable, so a subclass can
     * redirect the click without rebuilding the button. The identifier is parsed from dataObject
     * each time the button is clicked.
     */
    protected UIButtonCommandConf getConfortSettingsButton() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_comfort_mode_icon_style, context.getResources()
                .getString(R.string.builtin_action_thermostat_heating_mode_comfort), new Runnable() {
            @Override
            public void run() {
                comfortAction();
            }
        });
    }
    protected void comfortAction(){
        CommandThermostat.setComfortMode(commandService, BaseIdentifier.parse(dataObject));
    }

    protected UIButtonCommandConf getEconomySettingsButton() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_economy_mode_icon_style,
        context.getResources()
                .getString(R.string.builtin_action_thermostat_heating_mode_eco), new Runnable() {
            @Override
            public void run() {
                economyAction();
            }
        });
    }
    protected void economyAction(){
        CommandThermostat.setEconomyMode(commandService, BaseIdentifier.parse(dataObject));
    }
    
    protected UIButtonCommandConf getReduceSettingsButton() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_reduced_mode_icon_style,
        context.getResources()
                .getString(R.string.builtin_action_thermostat_heating_mode_standby), 
                new Runnable() {
            @Override
            public void run() {
                standbyAction();
            }
        });
    }

    protected void standbyAction(){
        CommandThermostat.setStandbyMode(commandService, BaseIdentifier.parse(dataObject));
    }

    protected UIButtonCommandConf getProtectionHeatingButton() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_cold_building_protection_mode_icon_style,
        context.getResources()
                .getString(R.string.builtin_action_thermostat_cooling_mode_building_protection), new Runnable() {
            @Override
            public void run() {
                buildingProtectionAction();
            }
        });
    }

    /**
     * Shared by the ribbon's inline button and getProtectionHeatingButton, so an override here
     * changes both.
     */
    protected void buildingProtectionAction(){
        CommandThermostat.setBuildingProtectionMode(commandService, BaseIdentifier.parse(dataObject));
    }

    /**
     * A step-down button whose state follows the status. The image and the command never change,
     * but isEnableFromStatus disables the button while the mode is BUILDING_PROTECTION. A null
     * hvacMode leaves it enabled, because equals on the enum constant returns false for null.
     */
    protected UIButtonCommandConf getMinusButton() {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                lessAction();
            }
        };
        return new UIClickableButtonWithStateCommandConf<>(R.drawable.builtin_buttons_b_less, "",
               command,
                new ButtonStateFromStatus<AbstractStatusThermostat>() {
                    @Override
                    public String getTextFromStatus(AbstractStatusThermostat status) {
                        return null;
                    }

                    @Override
                    public int getImageResourceFromStatus(AbstractStatusThermostat status) {
                        return R.drawable.builtin_buttons_b_less;
                    }

                    @Override
                    public boolean isEnableFromStatus(AbstractStatusThermostat status) {
                        return !HVACModeParamEnum.BUILDING_PROTECTION.equals(status.hvacMode);
                    }

                    @Override
                    public Runnable getCommandFromStatus(AbstractStatusThermostat status) {
                        // The same runnable instance that is passed to the constructor, so the
                        // click behaves the same whatever the status.
                        return command;
                    }

                }, statusService, statusListener);
    }

    /**
     * Mirror of getMinusButton, using the "more" image and moreAction. The same
     * building-protection rule disables it.
     */
    protected UIButtonCommandConf getPlusButton() {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                moreAction();
            }
        };
        return new UIClickableButtonWithStateCommandConf<>(R.drawable.builtin_buttons_b_more, "",
               command,
                new ButtonStateFromStatus<AbstractStatusThermostat>() {
                    @Override
                    public String getTextFromStatus(AbstractStatusThermostat status) {
                        return null;
                    }

                    @Override
                    public int getImageResourceFromStatus(AbstractStatusThermostat status) {
                        return R.drawable.builtin_buttons_b_more;
                    }

                    @Override
                    public boolean isEnableFromStatus(AbstractStatusThermostat status) {
                        return !HVACModeParamEnum.BUILDING_PROTECTION.equals(status.hvacMode);
                    }

                    @Override
                    public Runnable getCommandFromStatus(AbstractStatusThermostat status) {
                        return command;
                    }

                }, statusService, statusListener);
    }

    /**
     * Public and non-final, so code outside the button can trigger a setpoint step for this
     * device, and a subclass can change what the minus button sends.
     */
    public void lessAction() {
        CommandThermostat.setPointStepDown(commandService, BaseIdentifier.parse(dataObject));
    }

    public void moreAction() {
        CommandThermostat.setPointStepUp(commandService, BaseIdentifier.parse(dataObject));
    }

    protected UIStatusCommandConf getTemperatureStatusButton() {
        UIStatusCommandConf<AbstractStatusThermostat> temperatureStatus = new UIStatusCommandConf<AbstractStatusThermostat>(
                statusService, statusListener, new TextFromStatus<AbstractStatusThermostat>() {

                    @Override
                    public String getText(AbstractStatusThermostat status) {
                        // The setpoint is shown with one decimal and the status unit, e.g. 21.5
                        // with "°C" gives "21.5°C". String.format uses the default locale, so the
                        // separator may be a comma ("21,5°C"). A null setpoint shows the undefined
                        // measure in the same unit. Without a unit in the status, the unit comes
                        // from the device metadata.
                        UnitEnum temperatureUnit = getTemperatureUnit(status);
                        // The %.1f rounds to one decimal, so a setpoint of 21.46 is shown as 21.5
                        // followed by the unit string.
                        return  status.statusSetpoint==null?MeasureUtils.getUndefinedMeasure(temperatureUnit.unit):  String.format("%.1f%s", status.statusSetpoint, (temperatureUnit.unit));
                    }

                    @Override
                    public String getDefaultText() {
                        // The literal word "default" is returned here, not a string resource.
                        return "default";
                    }
                });
        return temperatureStatus;
    }

    protected UICommandConf[] getMinusStatusPlusCommands() {
        // The array order is minus, then setpoint status, then plus. Each call builds a new array
        // and new button configurations.
        UICommandConf[] buttons = new UICommandConf[] { getMinusButton(), getTemperatureStatusButton(),
                getPlusButton() };
        return buttons;
    }
    
    /**
     * True only when the setpoint type metadata exists and contains the substring "ATC" anywhere,
     * with case significant. For example, "noATC" counts but "atc" does not. The boxed result is
     * never null.
     */
    public Boolean isATC() {    	  
    	  String metaDataValue = dataObject.metadata.get(MetadataEnum.THERMOSTAT_SET_POINT_TEMPERATURE_TYPE.id);
    	  return metaDataValue != null ? metaDataValue.contains("ATC") : false;
    }
    
    /**
     * The settings button has no label. It passes the construction-time unit string to the panel.
     * The cast requires context to be a FragmentActivity at click time, or a ClassCastException is
     * thrown.
     */
    public UIButtonCommandConf getATCSettingsCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_b_temperatureparameter, null, new Runnable() {
          @Override
          public void run() {
        	ATCSettingsRightPanelFragment rightPanel = ATCSettingsRightPanelFragment.newInstance((DataObject) dataObject, unit);
            rightPanel.show(((FragmentActivity) context).getSupportFragmentManager(), "DisplayMode");
          }
        });
      }

      /**
       * Return the command to make the comfort temperature up
       * @return the command
       */
      public UIButtonCommandConf getComfortUpCommand() {
        // All ATC step buttons follow this pattern: a null label, a more or less drawable, and a
        // CommandATC call that parses the device identifier when the button is clicked.
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_more, null, new Runnable() {
          @Override
          public void run() {
        	CommandATC.defaultComfortStepUp(commandService, BaseIdentifier.parse((DataObject) dataObject));
          }
        });
      }

      /**
       * Return the command to make the comfort temperature down
       * @return the command
       */
      public UIButtonCommandConf getComfortDownCommand() {
        // Uses buttons_b_less, which is a different drawable from the builtin_buttons_b_less used
        // by getMinusButton.
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_less, null, new Runnable() {
          @Override
          public void run() {
        	CommandATC.defaultComfortStepDown(commandService, BaseIdentifier.parse((DataObject) dataObject));
          }
        });
      }

      /**
       * Return the command to make the eco temperature up
       * @return the command
       */
      public UIButtonCommandConf getEconomyUpCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_more, null, new Runnable() {
          @Override
          public void run() {
        	CommandATC.defaultEcoStepUp(commandService, BaseIdentifier.parse((DataObject) dataObject));
          }
        });
      }

      /**
       * Return the command to make the eco temperature down
       * @return the command
       */
      public UIButtonCommandConf getEconomyDownCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_less, null, new Runnable() {
          @Override
          public void run() {
        	CommandATC.defaultEcoStepDown(commandService, BaseIdentifier.parse((DataObject) dataObject));
          }
        });
      }

      /**
       * Return the command to make the standby temperature up
       * @return the command
       */

      public UIButtonCommandConf getStandbyUpCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_more, null, new Runnable() {
          @Override
          public void run() {
        	CommandATC.defaultStandbyStepUp(commandService, BaseIdentifier.parse((DataObject) dataObject));
          }
        });
      }

      /**
       * Return the command to make the standby temperature down
       * @return the command
       */
      public UIButtonCommandConf getStandbyDownCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_less, null, new Runnable() {
          @Override
          public void run() {
        	CommandATC.defaultStandbyStepDown(commandService, BaseIdentifier.parse((DataObject) dataObject));
          }
        });
      }

      /**
       * Return the command to make the building protection temperature down
       * @return the command
       */
      public UIButtonCommandConf getBuildingProtectionDownCommand() {
        // The building-protection pair is declared down before up, unlike the other pairs. The
        // behaviour is otherwise identical to the comfort, economy and standby step buttons.
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_less, null, new Runnable() {
          @Override
          public void run() {
        	CommandATC.defaultBuildingProtectionStepDown(commandService, BaseIdentifier.parse((DataObject) dataObject));
          }
        });
      }

      /**
       * Return the command to make the building protection temperature up
       * @return the command
       */
      public UIButtonCommandConf getBuildingProtectionUpCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_more, null, new Runnable() {
          @Override
          public void run() {
        	CommandATC.defaultBuildingProtectionStepUp(commandService, BaseIdentifier.parse((DataObject) dataObject));
          }
        });
      }

}
