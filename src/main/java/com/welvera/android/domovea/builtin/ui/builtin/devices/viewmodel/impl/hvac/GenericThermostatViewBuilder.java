/*
 * Builds the state and command views for a thermostat device shown in a ribbon row and a detail
 * screen. A helper is created once from the base builder's services; it fills the state views and
 * supplies both the display flags and most of the commands. The state parts inflate a layout into
 * a ViewStub, collect its views in a holder and hand them to the helper. The ribbon and detail
 * command lines are then assembled from the helper's commands, chosen by its display flags.
 * hasCommandPartBis and prepareCommandBisForDetail together carry the lines that the main detail
 * part leaves out.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandHeatingCoolingThermostat;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.MeasureDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac.helpers.GenericThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UICommandConf;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;

public class GenericThermostatViewBuilder extends MeasureDataObjectViewBuilder<Device> {
  
  
  /**
   * Every prepare method reads its display flags and commands from this helper, so it must be set
   * before any of them runs.
   */
  protected GenericThermostatViewBuilderHelper genericThermostatViewBuilderHelper;
  
  
  public GenericThermostatViewBuilder(Device dataObject, ViewBuilderArgs args) {
    super(dataObject, args);
    // Built after super(...) because it is handed the services, listener, image worker and
    // resources that the superclass constructor has already set on this builder.
    this.genericThermostatViewBuilderHelper = new GenericThermostatViewBuilderHelper(this.dataObject, this.commandService, this.statusService, this.resourceService, this.statusListener, this.imageWorker, this.resources);
  }
  
  @Override
  protected void prepareSmallStatePart(View baseView, ViewStub statePart, boolean currentlyVisible) {
    // Passing false means the animated image is always made INVISIBLE in the small state part.
    prepareGenericStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_thermostat_small_statepart, false);
  }
  
  @Override
  protected void prepareBigStatePart(View baseView, ViewStub statePart) {
    prepareGenericStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_thermostat_big_statepart, true);
  }
  
  /**
   * The layout must be set before inflate(), and a ViewStub can be inflated only once. Both
   * layouts need the ids looked up below; a missing id gives null from findViewById and fails at
   * the setVisibility calls.
   */
  private void prepareGenericStatePart(ViewStub statePart, int layoutId, boolean isbigView) {
    statePart.setLayoutResource(layoutId);
    View stateView = statePart.inflate();
    StatusPartViewHolder statusPartViewHolder = new StatusPartViewHolder();
    statusPartViewHolder.fixedStatusPartViewHolder.isBigView = isbigView;
    statusPartViewHolder.fixedStatusPartViewHolder.status = (ImageView) stateView
        .findViewById(R.id.state_image);
    statusPartViewHolder.fixedStatusPartViewHolder.statusText = (TextView) stateView
        .findViewById(R.id.temperature_status_text);
    statusPartViewHolder.fixedStatusPartViewHolder.statusModeText = (TextView) stateView
        .findViewById(R.id.status_text);
    
    statusPartViewHolder.animatedStatusImagePartViewHolder.animatedStatusImage = (ImageView) stateView
        .findViewById(R.id.animated_state_image);
    
    // The helper fills the views first, and the visibility calls that follow run after it, so in
    // this method they decide what finally shows.
    genericThermostatViewBuilderHelper.handleStatusAnimatedImage(statusPartViewHolder.animatedStatusImagePartViewHolder);
    genericThermostatViewBuilderHelper.handleStatus(statusPartViewHolder.fixedStatusPartViewHolder);
    
    // Only the state image depends on isDisplayState; the temperature text is set VISIBLE in both
    // branches.
    if (genericThermostatViewBuilderHelper.isDisplayState()) {
      statusPartViewHolder.fixedStatusPartViewHolder.status.setVisibility(View.VISIBLE);
      statusPartViewHolder.fixedStatusPartViewHolder.statusText.setVisibility(View.VISIBLE);
    } else {
      statusPartViewHolder.fixedStatusPartViewHolder.status.setVisibility(View.GONE);
      statusPartViewHolder.fixedStatusPartViewHolder.statusText.setVisibility(View.VISIBLE);
    }
    // Both conditions must hold, so the small part never shows the animation. INVISIBLE keeps the
    // image's space in the layout, where GONE would give it up.
    if (genericThermostatViewBuilderHelper.isDisplayAnimatedStatus() && isbigView) {
      statusPartViewHolder.animatedStatusImagePartViewHolder.animatedStatusImage
          .setVisibility(View.VISIBLE);
    } else {
      statusPartViewHolder.animatedStatusImagePartViewHolder.animatedStatusImage
          .setVisibility(View.INVISIBLE);
    }
  }
  
  @Override
  protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub commandPart,
                                                      View commandParentContainer, boolean currentlyVisible) {
    // With mode display off, nothing is rendered and the stub stays uninflated.
    if (genericThermostatViewBuilderHelper.isDisplayMode()) {
      RibbonCommandLineViewBuilder commandLineBuilder = new RibbonCommandLineViewBuilder(
          dataObject, resources, context.getPackageName());
      commandLineBuilder
          .addButtonCommand(genericThermostatViewBuilderHelper.getComfortCommand());
      commandLineBuilder
          .addButtonCommand(genericThermostatViewBuilderHelper.getEconomyCommand());
      commandLineBuilder.render(commandPart, commandParentContainer, true);
    }
  }
  
  @Override
  protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandPart,
                                                      View commandParentContainer, boolean currentlyVisible) {
    if (genericThermostatViewBuilderHelper.isDisplayMode()) {
      RibbonCommandLineViewBuilder commandLineBuilder = new RibbonCommandLineViewBuilder(
          dataObject, resources, context.getPackageName());
      // Building protection uses the cold icon together with the heating label; the same pair is
      // used in every place this command is built.
      commandLineBuilder.addButtonCommand(genericThermostatViewBuilderHelper.getStandbyCommand());
      commandLineBuilder.addButtonCommand(genericThermostatViewBuilderHelper
          .getBuildingProtectionCommand(
              R.drawable.builtin_cold_building_protection_mode_icon_style,
              R.string.building_protection_heating_key));
      commandLineBuilder.render(commandPart, commandParentContainer, true);
    }
  }
  
  @Override
  protected void prepareCommandForDetail(View baseView, ViewStub commandPart) {
    // Example: with mode and set point both on, the lines are comfort, economy, standby and then
    // minus/status/plus, and building protection moves to the bis part. With mode off and
    // heating/cooling on, there is an optional set point line followed by heating and cooling.
    DetailCommandViewBuilder detailCommand = new DetailCommandViewBuilder(context, dataObject);
    if (genericThermostatViewBuilderHelper.isDisplayMode()) {
      detailCommand.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON,
          genericThermostatViewBuilderHelper.getComfortCommand());
      detailCommand.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON,
          genericThermostatViewBuilderHelper.getEconomyCommand());
      detailCommand.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON,
          genericThermostatViewBuilderHelper.getStandbyCommand());
      // When a set point line is shown, building protection is left out here because
      // prepareCommandBisForDetail adds it instead, so it never appears twice.
      if (!genericThermostatViewBuilderHelper.isDisplaySetPoint()) {
        detailCommand.addLine(
            DetailCommandViewBuilder.SINGLE_BIG_BUTTON,
            genericThermostatViewBuilderHelper.getBuildingProtectionCommand(
                R.drawable.builtin_cold_building_protection_mode_icon_style,
                R.string.building_protection_heating_key));
      }
    }
    if (genericThermostatViewBuilderHelper.isDisplaySetPoint()) {
      detailCommand.addLine(DetailCommandViewBuilder.TWO_BUTTONS_AND_STATUS, this.getMinusStatusPlusCommands());
    }
    // Heating and cooling buttons appear here only when mode display is off; with mode display on
    // they are moved to the bis part.
    if (!genericThermostatViewBuilderHelper.isDisplayMode()
        && genericThermostatViewBuilderHelper.isDisplayHeatingColling()) {
      detailCommand.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, this.getHeatingModeCommand());
      detailCommand.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, this.getCoolingModeCommand());
    }
    detailCommand.render(commandPart, true);
  }
  
  @Override
  protected void prepareCommandBisForDetail(ViewStub commandPart) {
    DetailCommandViewBuilder detailCommand = new DetailCommandViewBuilder(context, dataObject);
    // This part adds back what the main detail part omitted when set point or mode display was on,
    // so its flags mirror the conditions there.
    if (genericThermostatViewBuilderHelper.isDisplaySetPoint()) {
      detailCommand.addLine(
          DetailCommandViewBuilder.SINGLE_BIG_BUTTON,
          genericThermostatViewBuilderHelper.getBuildingProtectionCommand(
              R.drawable.builtin_cold_building_protection_mode_icon_style,
              R.string.building_protection_heating_key));
    }
    if (genericThermostatViewBuilderHelper.isDisplayHeatingColling()) {
      detailCommand.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, this.getHeatingModeCommand());
      detailCommand.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, this.getCoolingModeCommand());
    }
    detailCommand.render(commandPart, true);
  }
  
  @Override
  protected boolean hasCommandPartBis() {
    // Returns false whenever mode display is off. Example: mode off with heating/cooling on gives
    // false, and heating and cooling are already in the main detail part in that case.
    return (genericThermostatViewBuilderHelper.isDisplayMode() && (genericThermostatViewBuilderHelper
        .isDisplayHeatingColling() || genericThermostatViewBuilderHelper.isDisplaySetPoint()));
    
  }
  
  private UICommandConf[] getMinusStatusPlusCommands() {
    // The array holds minus, status text, plus in that order, and that is the order the
    // TWO_BUTTONS_AND_STATUS line receives them.
    UICommandConf[] commands = { genericThermostatViewBuilderHelper.getLessCommand(),
        genericThermostatViewBuilderHelper.getThermalStatusTextView(),
        genericThermostatViewBuilderHelper.getMoreCommand() };
    return commands;
  }
  
  /**
   * The Runnable runs only when the button is clicked, and it parses the device identifier at that
   * moment rather than when the button is built.
   */
  private UIButtonCommandConf getHeatingModeCommand() {
    return new UIClickableButtonCommandConf(R.drawable.builtin_buttons_b_thermheating, context
        .getResources().getString(R.string.builtin_action_heating_mode_label), new Runnable() {
      
      @Override
      public void run() {
        CommandHeatingCoolingThermostat.setHeatingMode(commandService,
            BaseIdentifier.parse((DataObject) dataObject));
      }
      
    });
  }
  
  private UIButtonCommandConf getCoolingModeCommand() {
    return new UIClickableButtonCommandConf(R.drawable.builtin_buttons_b_thermcooling, context
        .getResources().getString(R.string.builtin_action_cooling_mode_label), new Runnable() {
      
      @Override
      public void run() {
        // Mirrors the heating command, but with the cooling icon, label and command.
        CommandHeatingCoolingThermostat.setCoolingMode(commandService,
            BaseIdentifier.parse((DataObject) dataObject));
      }
      
    });
  }
  
  /**
   * Both inner holders are created with the outer holder, so prepareGenericStatePart can assign
   * their fields directly without creating them first.
   */
  public static class StatusPartViewHolder {
    AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder = new AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder();
    AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder fixedStatusPartViewHolder                 = new AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder();
  }
}
