/*
 * Builds the status handler for a thermostat whose comfort, eco, standby and building-protection
 * modes can be set, while its heating or cooling activity is only displayed. For each status, the
 * handler first drives the animated activity icon. It then loads the mode image through the
 * enclosing builder's image worker, sets the heating or cooling label, and writes the formatted
 * temperature. Recycling and default-status callbacks leave the holder untouched.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.builtin.services.status.hvac.AbstractStatusThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusHeatingCoolingThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusMixedCommandThermostat;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

/**
 * view Builder for thermostat data object
 * modifiable mode: comfort, eco ...
 * and readable mode: heating cooling in progress
 *
 */
public class MixedCommandThermostatViewBuilder extends HeatingCoolingThermostatViewBuilder {


	/**
	 * Passes the device and args straight to the parent builder; this subclass adds no state of
	 * its own.
	 */
	public MixedCommandThermostatViewBuilder(final Device dataObject, final ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);

	}

	/**
	 * Each call creates a new anonymous handler that reads imageWorker and resources from the
	 * enclosing builder whenever a status is handled.
	 */
	@Override
	protected StatusHandlerPattern<AbstractStatusThermostat, ThermostatStatePartHolder, BaseIdentifier> buildSpecificStatusHandler() {
		final StatusHandlerPattern<AbstractStatusThermostat, ThermostatStatePartHolder, BaseIdentifier> statusUnitTemperatureHandler = new StatusHandlerPattern<AbstractStatusThermostat, ThermostatStatePartHolder, BaseIdentifier>() {

			// Nothing is reset here, because handleStatus below sets the state image, label and
			// temperature text on every status.
			@Override
			protected void handleHolderRecycling(final ThermostatStatePartHolder holder) {
			}

			@Override
			protected void handleStatus(final ThermostatStatePartHolder holder, final AbstractStatusThermostat status) {

				// Only a mixed-command status drives the activity icon; for any other status the
				// icon is stopped and hidden, and a holder without the icon is skipped.
				if(status instanceof StatusMixedCommandThermostat && holder.animatedStatusImage!= null){
					
					final StatusMixedCommandThermostat mixedstatus = (StatusMixedCommandThermostat) status;

					// HEATING and COOLING each make the icon visible, set their own drawable and
					// start a fresh alpha animation loaded from the icon's context; any other
					// value falls to the default branch.
					switch (mixedstatus.heatingCoolingStatus) {
					case HEATING:
						holder.animatedStatusImage.setVisibility(View.VISIBLE);
						final int heatingimageid =  R.drawable.builtin_heating_mode_icon_style_small;
						holder.animatedStatusImage.setImageResource(heatingimageid);
						final Animation alphaAnim = AnimationUtils.loadAnimation(holder.animatedStatusImage.getContext(), R.anim.alpha_anim);
						holder.animatedStatusImage.startAnimation(alphaAnim);
						break;
					case COOLING:
						holder.animatedStatusImage.setVisibility(View.VISIBLE);
						final int coolingimageid =  R.drawable.builtin_cooling_mode_icon_style_small;
						holder.animatedStatusImage.setImageResource(coolingimageid);
						final Animation alphaAnim2 = AnimationUtils.loadAnimation(holder.animatedStatusImage.getContext(), R.anim.alpha_anim);
						holder.animatedStatusImage.startAnimation(alphaAnim2);
						break;
					// The animation is cleared before hiding, which stops one started by an
					// earlier HEATING or COOLING status on this same view.
					default:							
						holder.animatedStatusImage.clearAnimation();
						holder.animatedStatusImage.setVisibility(View.INVISIBLE);
					}
				}else if(holder.animatedStatusImage != null) {
					holder.animatedStatusImage.clearAnimation();
					holder.animatedStatusImage.setVisibility(View.INVISIBLE);
				}

				// Each mode picks a large or small drawable from holder.isBigView; for example,
				// ECONOMY on a small view loads the eco_small image.
				if (status.hvacMode != null) {

					final int imageId;
					switch (status.hvacMode) {
					case COMFORT:
						if (holder.isBigView) {
							smoothLoadImage(MixedCommandThermostatViewBuilder.this.imageWorker, R.drawable.builtin_stateindication_thermostat_state_comfort, holder.thermostatStateImage);
						} else {
							smoothLoadImage(MixedCommandThermostatViewBuilder.this.imageWorker, R.drawable.builtin_stateindication_thermostat_state_comfort_small, holder.thermostatStateImage);
						}
						break;
					case ECONOMY:
						if (holder.isBigView) {
							smoothLoadImage(MixedCommandThermostatViewBuilder.this.imageWorker, R.drawable.builtin_stateindication_thermostat_state_eco, holder.thermostatStateImage);
						} else {
							smoothLoadImage(MixedCommandThermostatViewBuilder.this.imageWorker, R.drawable.builtin_stateindication_thermostat_state_eco_small, holder.thermostatStateImage);
						}
						break;
					case STANDBY:
						if (holder.isBigView) {
							smoothLoadImage(MixedCommandThermostatViewBuilder.this.imageWorker, R.drawable.builtin_stateindication_thermostat_state_reduce, holder.thermostatStateImage);
						} else {
							smoothLoadImage(MixedCommandThermostatViewBuilder.this.imageWorker, R.drawable.builtin_stateindication_thermostat_state_reduce_small, holder.thermostatStateImage);
						}
						break;
					case BUILDING_PROTECTION:
						// Building protection delegates to the inherited lookup, which receives
						// the whole status as well as the view size.
						imageId = MixedCommandThermostatViewBuilder.this.findImageIdForBuildingProtection(status, holder.isBigView);
						smoothLoadImage(MixedCommandThermostatViewBuilder.this.imageWorker, imageId, holder.thermostatStateImage);
						break;


					default:
						// Any hvacMode outside these four cases ends handling with an exception,
						// so the label and temperature below are not updated.
						throw new IllegalStateException("unhandled HVAC mode : " + status.hvacMode);
					}
				}else {
					// Without a mode, the reduce image without the builtin prefix is shown and a
					// warning is logged under an empty tag.
					smoothLoadImage(MixedCommandThermostatViewBuilder.this.imageWorker, R.drawable.stateindication_thermostat_state_reduce, holder.thermostatStateImage);
					Log.w("", "no hvac defined");
				}

				// The label follows the configured heatingCoolingMode, not the live
				// heatingCoolingStatus used for the icon: COOLING gives the cooling label, and
				// every other value gives the heating label.
				if (((StatusHeatingCoolingThermostat) status).heatingCoolingMode.equals(HeatingCoolingModeParamEnum.COOLING)) {
					holder.statusText.setText(MixedCommandThermostatViewBuilder.this.resources.getString(R.string.builtin_action_cooling_mode_label));
				}else {
					holder.statusText.setText(MixedCommandThermostatViewBuilder.this.resources.getString(R.string.builtin_action_heating_mode_label));
				}       
				// A null temperature shows the undefined placeholder. Without a unit in the status,
				// the unit comes from the device metadata.
				UnitEnum temperatureUnit = getTemperatureUnit(status);
				if (status.temperature == null) {
					holder.thermostatStateTemperature.setText(MeasureUtils.getUndefinedMeasure(temperatureUnit.unit));
				} else {
					holder.thermostatStateTemperature.setText(UnitUtils.formatUnit(status.temperature, temperatureUnit));
				}

			}

			// A missing status changes nothing on the holder.
			@Override
			protected void handleDefaultStatus(final ThermostatStatePartHolder holder) {
			}
		};
		return statusUnitTemperatureHandler;
	}

}
