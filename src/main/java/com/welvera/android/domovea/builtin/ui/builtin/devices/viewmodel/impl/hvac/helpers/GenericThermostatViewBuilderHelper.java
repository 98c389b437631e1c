/*
 * Builds the view-model parts of a thermostat tile: buttons that send set-point step, mode and
 * building-protection commands, and status handlers that keep view holders in step with live
 * thermostat status. The constructor reads the device metadata once to choose which sections are
 * shown and which temperature unit is printed, and the getters and handlers read those choices
 * later. Each command parses the device identifier from the data object and passes it, with the
 * command service, to a static CommandGenericThermostat method. Each handle method builds a
 * StatusHandlerPattern, whose handleStatus draws from a received status and whose
 * handleDefaultStatus draws a fallback, and binds it to one view of the holder.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac.helpers;

import android.content.res.Resources;
import android.util.Log;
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
import com.welvera.android.domovea.builtin.services.status.hvac.StatusATC;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusGenericThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.ThermostatTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.TextFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UICommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIStatusCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.GenericThermostatSetEndpointButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class GenericThermostatViewBuilderHelper extends
		AbstractThermostatViewBuilderHelper {

	/**
	 * Used as the log tag for the warning written when a status arrives without an HVAC mode.
	 */
	private final String TAG = this.getClass().getName();

	/**
	 * The constructor sets this from the temperature-unit metadata, falling back to the Celsius
	 * unit.
	 */
	private String unit = null;
	/**
	 * These start true, but the constructor reassigns each one from metadata, so the initializers
	 * matter only to reads that happen before that point.
	 */
	private boolean displayHeatingColling = true;
	private boolean displayMode = true;
	private boolean displayState = true;
	private boolean displaySetPoint = true;
	private boolean displayAnimatedStatus = true;

	public GenericThermostatViewBuilderHelper(Device dataObject,
			CommandService commandService, StatusService statusService,
			ResourceService resourceService,
			StatusSubsetListenerImpl statusListener,
			InAppBitmapWorker imageWorker, Resources resources) {
		// The metadata reads below go through the inherited dataObject field rather than the
		// constructor parameter.
		super(dataObject, commandService, statusService, resourceService,
				statusListener, imageWorker, resources);

		// Only a thermostat type that counts as heating-only hides the heating/cooling section;
		// any other type leaves it shown.
		displayHeatingColling = !ThermostatTypeEnum
				.isHeating(getThermostatTypeEnumFromMetadata());
		// The mode, state and set-point sections are each shown unless their metadata encoding is
		// the none value.
		displayMode = !EncodingHVACModeEnum
				.isNone(getEncodingHVACModeEnumFromMetadata());
		displayState = !StateIndicationEnum
				.isNone(getStateIndicationEnumFromMetadata());
		displaySetPoint = !SetPointModeEnum
				.isNone(getSetPointModeEnumFromMetadata());
		// The animated status image is enabled only when the INDICATION metadata parses as true.
		displayAnimatedStatus = isIndication();

		// The unit is used only when the metadata map is non-empty, the key resolves to a UnitEnum
		// and that enum has a unit; otherwise Celsius is used. For example, empty metadata gives
		// UnitEnum.CELSIUS.unit. The lookup runs up to three times with the same key.
		if (dataObject.metadata.size() > 0
				&& UnitEnum.getByKey(dataObject.metadata
						.get(MetadataEnum.TEMPERATURE_UNIT.id)) != null
				&& UnitEnum.getByKey(dataObject.metadata
						.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit != null) {
			unit = UnitEnum.getByKey(
					dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id))
					.unit;
		} else {
			unit = UnitEnum.CELSIUS.unit;
		}

	}

	/**
	 * Returns 0.0 when the set-point key is absent; a present value goes through
	 * Double.parseDouble, which throws NumberFormatException on text that is not a number.
	 */
	private double getSetPointTemperatureFromMetadata() {
		return dataObject.metadata
				.containsKey(MetadataEnum.SETPOINT_TEMPERATURE.id) ? Double
				.parseDouble(dataObject.metadata
						.get(MetadataEnum.SETPOINT_TEMPERATURE.id)) : new Double(
				0.0).doubleValue();
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" enables
	 * indication while "yes" or "1" do not.
	 */
	private boolean isIndication() {
		return dataObject.metadata.containsKey(MetadataEnum.INDICATION.id)
				&& Boolean
						.parseBoolean(getMetadataByEnumId(MetadataEnum.INDICATION.id));
	}

	/**
	 * The set-point temperature type key takes priority; SETPOINT_MODE is consulted only when that
	 * first lookup returns null.
	 */
	private SetPointModeEnum getSetPointModeEnumFromMetadata() {
		String setPointModeEnumName = getMetadataByEnumId(MetadataEnum.THERMOSTAT_SET_POINT_TEMPERATURE_TYPE.id);
		if (setPointModeEnumName == null) {
			setPointModeEnumName = getMetadataByEnumId(MetadataEnum.SETPOINT_MODE.id);
		}
		return SetPointModeEnum.getByName(setPointModeEnumName);
	}

	private StateIndicationEnum getStateIndicationEnumFromMetadata() {
		return StateIndicationEnum.getByName(getMetadataByEnumId(MetadataEnum.STATE_INDICATION.id));
	}

	private EncodingHVACModeEnum getEncodingHVACModeEnumFromMetadata() {
		return  EncodingHVACModeEnum.getByName(getMetadataByEnumId(MetadataEnum.ENCODING_HVACMODE.id));
	}

	private ThermostatTypeEnum getThermostatTypeEnumFromMetadata() {
		return ThermostatTypeEnum.getByName(getMetadataByEnumId(MetadataEnum.THERMOSTAT_TYPE.id));
	}

	/**
	 * A null result means the id has no value, which is what the fallback in
	 * getSetPointModeEnumFromMetadata tests for.
	 */
	private String getMetadataByEnumId(int metadataEnumId) {
		return dataObject.metadata.get(metadataEnumId);
	}

	// ------------------------------------------------------------------------//
	// left command && right command
	// ------------------------------------------------------------------------//

	@Override
	public UIButtonCommandConf getLessCommand() {
		// The same Runnable is the button's initial action and is also returned for every status,
		// so a click always steps the set point down; only the enabled state follows the status.
		final Runnable command = new Runnable() {
			@Override
			public void run() {
				lessAction();
			}
		};
		return new UIClickableButtonWithStateCommandConf<>(
				R.drawable.builtin_buttons_b_less,
				null,
				command,
				new ButtonStateFromStatus<AbstractStatusThermostat>() {
					@Override
					public String getTextFromStatus(AbstractStatusThermostat t) {
						return null;
					}

					@Override
					public int getImageResourceFromStatus(
							AbstractStatusThermostat t) {
						return R.drawable.builtin_buttons_b_less;
					}

					@Override
					public boolean isEnableFromStatus(
							AbstractStatusThermostat t) {
						// The step button is disabled while the thermostat reports building
						// protection mode.
						return !HVACModeParamEnum
								.isBuildingProtection(t.hvacMode);
					}

					@Override
					public Runnable getCommandFromStatus(
							AbstractStatusThermostat t) {
						return command;
					}
				}, this.statusService, this.statusListener);
	}

	@Override
	public UIButtonCommandConf getMoreCommand() {
		// Mirror of the less command: it steps the set point up, shows a fixed image and is
		// disabled in building protection mode.
		final Runnable command = new Runnable() {
			@Override
			public void run() {
				moreAction();
			}
		};
		return new UIClickableButtonWithStateCommandConf<>(
				R.drawable.builtin_buttons_b_more,
				null,
				command,
				new ButtonStateFromStatus<AbstractStatusThermostat>() {
					@Override
					public String getTextFromStatus(AbstractStatusThermostat t) {
						return null;
					}

					@Override
					public int getImageResourceFromStatus(
							AbstractStatusThermostat t) {
						return R.drawable.builtin_buttons_b_more;
					}

					@Override
					public boolean isEnableFromStatus(
							AbstractStatusThermostat t) {
						return !HVACModeParamEnum
								.isBuildingProtection(t.hvacMode);
					}

					@Override
					public Runnable getCommandFromStatus(
							AbstractStatusThermostat t) {
						return command;
					}
				}, this.statusService, this.statusListener);
	}

	// ------------------------------------------------------------------------//
	// specific commands
	// ------------------------------------------------------------------------//

	@Override
	public UIButtonCommandConf getBuildingProtectionCommand(
			final int imageId, final int label) {
		// The label resource is resolved once for the initial text, and the click always triggers
		// buildingProtectionAction.
		return new UIClickableButtonWithStateCommandConf<>(imageId,
				this.resources.getString(label), new Runnable() {

			@Override
			public void run() {
				buildingProtectionAction();
			}
		}, new ButtonStateFromStatus<AbstractStatusThermostat>() {
			@Override
			public String getTextFromStatus(
					AbstractStatusThermostat t) {
				// For both known status types, a HEATING mode selects the heating key and any
				// other mode selects the cooling key. Any other status, including null, falls back
				// to the label passed in.
				final int heatingKeyId = R.string.building_protection_heating_key;
				final String text;
				if (isStatusGenericThermostat(t)) {
					final HeatingCoolingModeParamEnum mode = getCurrentHeatingCoolingMode((StatusGenericThermostat) t);
					text = GenericThermostatViewBuilderHelper.this.resources
							.getString(mode
									.equals(HeatingCoolingModeParamEnum.HEATING) ? heatingKeyId
									: R.string.building_protection_cooling_key);
				} else if (isStatusATC(t)) {
					final HeatingCoolingModeParamEnum mode = getCurrentHeatingCoolingMode((StatusATC) t);
					text = GenericThermostatViewBuilderHelper.this.resources
							.getString(mode
									.equals(HeatingCoolingModeParamEnum.HEATING) ? heatingKeyId
									: R.string.building_protection_cooling_key);
				} else {
					text = GenericThermostatViewBuilderHelper.this.resources
							.getString(label);
				}
				return text;
			}

			@Override
			public int getImageResourceFromStatus(
					AbstractStatusThermostat t) {
				// Mirrors the text choice: both known status types map their mode to an icon, and
				// any other status keeps the imageId passed in.
				final int heatingCoolingImageRessourceByMode;
				if (isStatusGenericThermostat(t)) {
					final HeatingCoolingModeParamEnum mode = getCurrentHeatingCoolingMode((StatusGenericThermostat) t);
					heatingCoolingImageRessourceByMode = getHeatingCoolingImageRessourceByMode(mode);
				} else if (isStatusATC(t)) {
					final HeatingCoolingModeParamEnum mode = getCurrentHeatingCoolingMode((StatusATC) t);
					heatingCoolingImageRessourceByMode = getHeatingCoolingImageRessourceByMode(mode);
				} else {
					heatingCoolingImageRessourceByMode = imageId;
				}
				return heatingCoolingImageRessourceByMode;
			}

			private int getHeatingCoolingImageRessourceByMode(
					HeatingCoolingModeParamEnum mode) {
				// Chooses between the two building-protection icon styles by whether the mode
				// counts as heating.
				return HeatingCoolingModeParamEnum.isHeating(mode) ? R.drawable.builtin_cold_building_protection_mode_icon_style
						: R.drawable.builtin_hot_building_protection_mode_icon_style;
			}

			@Override
			public boolean isEnableFromStatus(
					AbstractStatusThermostat t) {
				// Unlike the step buttons, this button stays enabled whatever the status.
				return true;
			}

			@Override
			public Runnable getCommandFromStatus(
					final AbstractStatusThermostat t) {
				// A new Runnable is built for each status, but every one of them runs the same
				// action.
				return new Runnable() {
					@Override
					public void run() {
						buildingProtectionAction();
					}
				};
			}

			// These overloads are picked by the cast at each call site, and each one reads the
			// heatingCoolingMode field of its concrete status type.
			private HeatingCoolingModeParamEnum getCurrentHeatingCoolingMode(
					StatusGenericThermostat t) {
				return t.heatingCoolingMode;
			}
			
			private HeatingCoolingModeParamEnum getCurrentHeatingCoolingMode(
					StatusATC t) {
				return t.heatingCoolingMode;
			}
		}, this.statusService, this.statusListener);
	}
	
	/**
	 * Returns false for null, so callers fall through to their default branch.
	 */
	private boolean isStatusGenericThermostat(AbstractStatusThermostat t) {
		return t != null && t instanceof StatusGenericThermostat;
	}
	
	private boolean isStatusATC(AbstractStatusThermostat t) {
		return t != null && t instanceof StatusATC;
	}

	@Override
	public void lessAction() {
		// The identifier is parsed from the data object on every call, so each command targets the
		// device the data object describes at that moment.
		CommandGenericThermostat.setPointStepDown(commandService, BaseIdentifier.parse(dataObject));
	}

	@Override
	public void moreAction() {
		CommandGenericThermostat.setPointStepUp(commandService, BaseIdentifier.parse(dataObject));
	}

	/**
	 * The comfort, economy, standby and building-protection actions each map one-to-one onto a
	 * CommandGenericThermostat mode command for this device.
	 */
	@Override
	protected void comfortAction(){
		CommandGenericThermostat.setComfortMode(commandService, BaseIdentifier.parse(dataObject));
	}

	@Override
	protected void economyAction(){
		CommandGenericThermostat.setEconomyMode(commandService, BaseIdentifier.parse(dataObject));
	}

	@Override
	protected void standbyAction(){
		CommandGenericThermostat.setStandbyMode(commandService, BaseIdentifier.parse(dataObject));
	}

	@Override
	protected void buildingProtectionAction() {
		CommandGenericThermostat.setBuildingProtectionMode(commandService, BaseIdentifier.parse(dataObject));
	}

	/**
	 * get the target mode (heating command)
	 */
	public UIButtonCommandConf getHeatingModeCommand() {
		// A plain clickable button with an empty label and a fixed image; it has no status
		// binding, so its look and enabled state never change.
		return new UIClickableButtonCommandConf(
				R.drawable.builtin_buttons_b_thermheating, "", new Runnable() {
					@Override
					public void run() {
						CommandGenericThermostat.setHeatingMode(commandService,
								BaseIdentifier.parse(dataObject));
					}
				});
	}

	/**
	 * get the target mode (cooling command)
	 */
	public UIButtonCommandConf getCoolingModeCommand() {
		// Cooling counterpart of the heating button, with the same fixed image, empty label and no
		// status binding.
		return new UIClickableButtonCommandConf(
				R.drawable.builtin_buttons_b_thermcooling, "", new Runnable() {
					@Override
					public void run() {
						CommandGenericThermostat.setCoolingMode(commandService,
								BaseIdentifier.parse(dataObject));
					}
				});
	}

	// ------------------------------------------------------------------------//
	// fixed status
	// ------------------------------------------------------------------------//

	@Override
	public void prepareSetpointPart(View view) {
	}

	/**
	 * @return the drawable id of the building protection state image
	 */
	protected int findImageIdForBuildingProtection(
			AbstractStatusThermostat t, boolean isBigview) {
		// Only a StatusGenericThermostat picks heating or cooling art from its mode. Any other
		// status, such as a StatusATC in cooling mode, always gets the heating image, in the big
		// or small size according to isBigview.
		final int imageId;
		if (isStatusGenericThermostat(t)) {
			final StatusGenericThermostat status = (StatusGenericThermostat) t;
			final HeatingCoolingModeParamEnum mode = status.heatingCoolingMode;
			if (isBigview) {
				if (mode.equals(HeatingCoolingModeParamEnum.HEATING)) {
					imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectionheating;
				} else {
					imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectioncooling;
				}
			} else {
				if (mode.equals(HeatingCoolingModeParamEnum.HEATING)) {
					imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectionheating_small;
				} else {
					imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectioncooling_small;
				}
			}
		} else {
			if (isBigview) {
				imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectionheating;
			} else {
				imageId = R.drawable.builtin_stateindication_thermostat_state_buildingprotectionheating_small;
			}
		}
		return imageId;
	}

	@Override
	public void handleStatusAnimatedImage(final AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder) {
		// When the holder has no animated image view, nothing is bound at all.
		if (null != animatedStatusImagePartViewHolder.animatedStatusImage) {

			StatusHandlerPattern<StatusGenericThermostat, AnimatedStatusImagePartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGenericThermostat, AnimatedStatusImagePartViewHolder, BaseIdentifier>() {
				@Override
				protected void handleHolderRecycling(AnimatedStatusImagePartViewHolder t) {
				}

				@Override
				protected void handleStatus(AnimatedStatusImagePartViewHolder holder, StatusGenericThermostat statusGenericThermostat) {
					// The animation runs only when indication is enabled, the status is not none,
					// and either the heating/cooling section is shown or the status is heating.
					// For example, a heating-only thermostat that reports cooling has its image
					// stopped and hidden.
					if (displayAnimatedStatus) {
						if (!HeatingCoolingStatusEnum.isNone(statusGenericThermostat.heatingCoolingStatus)){
							if (displayHeatingColling || HeatingCoolingStatusEnum.isHeating(statusGenericThermostat.heatingCoolingStatus)){
								changeHeatingCoolingStatusAnimation(statusGenericThermostat.heatingCoolingStatus, holder);
							} else {
								stopHeatingCoolingStatusAnimation(holder);
							}
						}else{
	                 		stopHeatingCoolingStatusAnimation(holder);
						}
					} else {
                 		stopHeatingCoolingStatusAnimation(holder);
					}
				}

				/**Stop the animation and hide the animated status image
				 */
				private void stopHeatingCoolingStatusAnimation(final AnimatedStatusImagePartViewHolder holder) {
					// The animation is cleared right away, while the hide is posted to the view's
					// UI queue and so happens after this call returns.
					holder.animatedStatusImage.clearAnimation();
					holder.animatedStatusImage.post(new Runnable() {
						@Override public void run() {
							holder.animatedStatusImage.setVisibility(View.INVISIBLE);
						}
					});
				}

				/**Display heating or cooling status animation
				 */
				private void changeHeatingCoolingStatusAnimation(HeatingCoolingStatusEnum statusEnum, AnimatedStatusImagePartViewHolder holder) {
					// The view is made visible and its image set before the alpha animation
					// starts; the animation is reloaded from R.anim.alpha_anim on each update.
					holder.animatedStatusImage.setVisibility(View.VISIBLE);
					holder.animatedStatusImage.setImageResource(getHeatingCoolingImageRessourceByStatus(statusEnum));
					Animation alphaAnim = AnimationUtils.loadAnimation(holder.animatedStatusImage.getContext(), R.anim.alpha_anim);
					holder.animatedStatusImage.startAnimation(alphaAnim);
				}

				/**Get the image resource according to heating or cooling status
				 */
				private int getHeatingCoolingImageRessourceByStatus(
					HeatingCoolingStatusEnum statusEnum) {
					// Cooling is tested first, then heating; any other status yields -1.
					return HeatingCoolingStatusEnum.isCooling(statusEnum) ? R.drawable.builtin_cooling_mode_icon_style_small
						: HeatingCoolingStatusEnum.isHeating(statusEnum)? R.drawable.builtin_heating_mode_icon_style_small : -1;
				}

				@Override
				protected void handleDefaultStatus(AnimatedStatusImagePartViewHolder t) {
                 	// Without a status, the animated image is stopped and hidden, just as for a
                 	// none status.
                 	stopHeatingCoolingStatusAnimation(t);
				}
			};
			// The handler is bound to the animated image view, with the holder passed along to the
			// callbacks.
			statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), animatedStatusImagePartViewHolder.animatedStatusImage, animatedStatusImagePartViewHolder);
		}
	}

	@Override
	public void handleHeatingCoolingMode(
			HeatingCoolingPartViewHolder heatingCoolingPartViewHolder) {
		StatusHandlerPattern<StatusGenericThermostat, HeatingCoolingPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGenericThermostat, HeatingCoolingPartViewHolder, BaseIdentifier>() {
			@Override
			protected void handleHolderRecycling(
					HeatingCoolingPartViewHolder t) {
			}

			@Override
			protected void handleStatus(
					HeatingCoolingPartViewHolder holder,
					StatusGenericThermostat statusGenericThermostat) {
				// Only COOLING shows the cooling image; every other mode, and the no-status
				// default below, shows the heating image.
				if (statusGenericThermostat.heatingCoolingMode.equals(HeatingCoolingModeParamEnum.COOLING)) {
					smoothLoadImage(
							GenericThermostatViewBuilderHelper.this.imageWorker,
							R.drawable.builtin_stateindication_thermostat_state_cooling,
							holder.statusImage);
				} else {
					smoothLoadImage(
							GenericThermostatViewBuilderHelper.this.imageWorker,
							R.drawable.builtin_stateindication_thermostat_state_heating,
							holder.statusImage);
				}
			}

			@Override
			protected void handleDefaultStatus(
					HeatingCoolingPartViewHolder t) {
				smoothLoadImage(
						GenericThermostatViewBuilderHelper.this.imageWorker,
						R.drawable.builtin_stateindication_thermostat_state_heating,
						t.statusImage);
			}
		};
		// Bound to the holder's status image, which is the view that this handler updates.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), heatingCoolingPartViewHolder.statusImage, heatingCoolingPartViewHolder);
	}

	public void handleSetPoint(
			GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder holder) {
		StatusHandlerPattern<AbstractStatusThermostat, GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractStatusThermostat, GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(
					GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder t) {
			}

			@Override
			protected void handleStatus(
					GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder viewHolder,
					AbstractStatusThermostat status) {
				// A null set point shows the undefined measure for the unit. Otherwise there is
				// one decimal followed by the unit, so 19.96 prints as "20.0" plus the unit;
				// String.format uses the default locale, so the decimal separator can be a comma.
				if (status.statusSetpoint == null) {
					viewHolder.statusText.setText(MeasureUtils
							.getUndefinedMeasure(getUnit()));
				} else {
					viewHolder.statusText.setText(String.format("%.1f%s",
							status.statusSetpoint, getUnit()));
				}
			}

			@Override
			protected void handleDefaultStatus(
					GenericThermostatSetEndpointButtonCommandViewBuilder.SetpointPartViewHolder t) {
				// Without a status, the set point shows as undefined in the configured unit.
				t.statusText.setText(MeasureUtils
						.getUndefinedMeasure(getUnit()));
			}
		};
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.statusText, holder);
	}

	/**
	 * These values are fixed once in the constructor from metadata, and the getters below only
	 * return them.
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

	public UICommandConf getThermalStatusTextView() {
		// Unlike the handle methods, this builds a command configuration that the status service
		// and listener drive, instead of binding a holder directly.
		UIStatusCommandConf<AbstractStatusThermostat> temperatureStatus = new UIStatusCommandConf<>(this.statusService,
				this.statusListener, new TextFromStatus<AbstractStatusThermostat>() {
			@Override
			public String getText(AbstractStatusThermostat status) {
				// Unlike the setpoint part, this text uses the unit carried by the status, or the
				// metadata unit when the status has none. With no status the text is empty.
				String statusUnit = status.temperatureUnit != null ? status.temperatureUnit.unit : getUnit();
				// For example, a set point of 20.0 prints as "20.0" followed by the chosen unit,
				// while a null set point prints the undefined measure.
				return status.statusSetpoint == null ? MeasureUtils.getUndefinedMeasure(statusUnit) : String.format("%.1f%s", status.statusSetpoint, statusUnit);
			}
			@Override
			public String getDefaultText() {
				return "";
			}
		});
		return temperatureStatus;
	}

	@Override
	public void handleStatus(
			FixedStatusPartViewHolder fixedStatusPartViewHolder) {
		StatusHandlerPattern<AbstractStatusThermostat, FixedStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractStatusThermostat, FixedStatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(
					FixedStatusPartViewHolder t) {
			}

			@Override
			protected void handleStatus(
					FixedStatusPartViewHolder holder,
					AbstractStatusThermostat s) {
				final int reduceImageId = R.drawable.builtin_stateindication_thermostat_state_reduce;

				// Comfort, economy and standby each map to a fixed image in the big or small size,
				// and building protection delegates to findImageIdForBuildingProtection. Any other
				// mode throws IllegalStateException inside the handler.
				if (s.hvacMode != null) {
					final int imageId;
					switch (s.hvacMode) {
					case COMFORT:
						imageId = holder.isBigView ? R.drawable.builtin_stateindication_thermostat_state_comfort : R.drawable.builtin_stateindication_thermostat_state_comfort_small;
						smoothLoadImage(
								GenericThermostatViewBuilderHelper.this.imageWorker,
								imageId, holder.status);
						break;
					case ECONOMY:
						imageId = holder.isBigView ? R.drawable.builtin_stateindication_thermostat_state_eco : R.drawable.builtin_stateindication_thermostat_state_eco_small;
						smoothLoadImage(
								GenericThermostatViewBuilderHelper.this.imageWorker,
								imageId, holder.status);
						break;
					case STANDBY:
						smoothLoadImage(
								GenericThermostatViewBuilderHelper.this.imageWorker,
								holder.isBigView ? reduceImageId : R.drawable.builtin_stateindication_thermostat_state_reduce_small,
								holder.status);
						break;
					case BUILDING_PROTECTION:
						imageId = findImageIdForBuildingProtection(s,
								holder.isBigView);
						smoothLoadImage(
								GenericThermostatViewBuilderHelper.this.imageWorker,
								imageId, holder.status);
						break;
					default:
						throw new IllegalStateException(
								"unhandled HVAC mode : " + s.hvacMode);
					}
				} else {
					// With no HVAC mode, the reduce image is shown, as for standby, and a warning
					// is logged.
					smoothLoadImage(
							GenericThermostatViewBuilderHelper.this.imageWorker,
							holder.isBigView ? reduceImageId : R.drawable.builtin_stateindication_thermostat_state_reduce_small,
							holder.status);
					Log.w(GenericThermostatViewBuilderHelper.this.TAG,
							"no hvac defined");
				}

				// A null temperature shows the undefined measure. Otherwise UnitUtils formats the
				// reading under the Celsius unit, and the configured unit symbol is appended.
				if (s.temperature == null) {
					holder.statusText.setText(MeasureUtils
							.getUndefinedMeasure(getUnit()));
				} else {
					holder.statusText.setText(
							UnitUtils
									.formatValue(s.temperature,
											UnitEnum.CELSIUS)
									+ getUnit());
				}
				
				// The mode label is written only when the heating/cooling section is shown:
				// COOLING selects the cooling label, and every other mode selects the heating
				// label.
				if (isDisplayHeatingColling()) {
					if (((StatusGenericThermostat) s).heatingCoolingMode
						.equals(HeatingCoolingModeParamEnum.COOLING)) {
						holder.statusModeText
								.setText(
										GenericThermostatViewBuilderHelper.this.resources
												.getString(R.string.builtin_action_cooling_mode_label));
					} else {
						holder.statusModeText
								.setText(
										GenericThermostatViewBuilderHelper.this.resources
												.getString(R.string.builtin_action_heating_mode_label));
					}
					
				}
			}

			@Override
			protected void handleDefaultStatus(
					FixedStatusPartViewHolder holder) {
				// Without a status, the comfort image and an undefined temperature are shown, and
				// the mode text is left as it was.
				smoothLoadImage(GenericThermostatViewBuilderHelper.this.imageWorker,  
						holder.isBigView ? R.drawable.builtin_stateindication_thermostat_state_comfort : R.drawable.builtin_stateindication_thermostat_state_comfort_small,
						holder.status);
				holder.statusText.setText(MeasureUtils
						.getUndefinedMeasure(getUnit()));
			}
		};
		// Bound to the holder's status image view, with the holder passed along to the callbacks.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), fixedStatusPartViewHolder.status, fixedStatusPartViewHolder);
	}

	/**
	 * This single-argument overload returns 0; the status handler in this class calls the
	 * two-argument overload instead.
	 */
	@Override
	protected int findImageIdForBuildingProtection(
			AbstractStatusThermostat t) {
		return 0;
	}

}
