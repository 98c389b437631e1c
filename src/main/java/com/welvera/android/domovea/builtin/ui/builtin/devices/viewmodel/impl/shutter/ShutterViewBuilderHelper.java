/*
 * Builds the UI pieces for one shutter device: clickable button configs and slider configs whose
 * callbacks send shutter commands through the command service, plus an inflated state panel bound
 * to that device's live status. The constructor reads three metadata entries once (state mode,
 * position-enabled flag, position/inclination mode) into fields that later decide which slider
 * commands exist and how status is drawn. Sliders use an inverted scale: slider position p becomes
 * device target 100 - p, and status values are mapped back the same way for display. The state
 * panel's handler draws the state icon and text, then weather comfort, then frost and wind alerts.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.shutter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.BooleanUtils;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandExtendedShutter;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandExtendedShutterBlind;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandMixedShutter;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandMixedShutterBlind;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandShutter;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandShutterBlind;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.shutter.StatusShutter;
import com.welvera.android.domovea.builtin.services.status.shutter.StatusShutterBlind;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.shutter.PositionInclinaisonMode;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.shutter.ShutterStateModeEnum;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ProgressFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UICommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommand;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.common.support.view.weathercomfort.ShadeTracking;

import java.text.MessageFormat;

public class ShutterViewBuilderHelper  {

	
	/**
	 * Device whose metadata map and objectType drive every choice here; each command Runnable
	 * parses a fresh BaseIdentifier from it at the moment it runs.
	 */
	private final Device dataObject;
	private final CommandService commandService;
	private final InAppBitmapWorker imageWorker;
	private final StatusService statusService;
	private final StatusSubsetListenerImpl statusListener;
	private final Resources resources;
	
	/**
	 * Set in the constructor and never null afterwards, because a null result from getByName is
	 * replaced by ONE_BYTE.
	 */
	private ShutterStateModeEnum stateMode;
	/**
	 * Never null after construction: false when the POSITION_ENABLED entry is absent, otherwise
	 * Boolean.parseBoolean, so any text other than a case-insensitive true (for example yes) also
	 * gives false.
	 */
	private Boolean positionEnabled;
	/**
	 * Stays null when the POSITION_INCLINATION_MODE entry is absent; null is not equal to NONE,
	 * which matters in the status handler and in isCommandInclinaisonEnable.
	 */
	private PositionInclinaisonMode positionInclinaisonMode;

	public ShutterViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
		
		this.dataObject = dataObject;
		this.commandService = commandService;
		this.imageWorker = imageWorker;
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.resources = resources;

		// Any name that getByName cannot map, including a missing entry, ends as the ONE_BYTE
		// default through the null check below.
		stateMode = ShutterStateModeEnum.getByName(getDataObjectMetadaByEnum(MetadataEnum.SHUTTER_STATE_MODE));
		if(stateMode == null) {
			stateMode = ShutterStateModeEnum.ONE_BYTE;
		}

		String positionEnabledString = getDataObjectMetadaByEnum(MetadataEnum.POSITION_ENABLED);
		if(positionEnabledString != null) {
			positionEnabled = Boolean.parseBoolean(positionEnabledString);
		} else {
			positionEnabled = false;
		}
		
		String positionInclinaisonModeString = getDataObjectMetadaByEnum(MetadataEnum.POSITION_INCLINATION_MODE);
		if(positionInclinaisonModeString != null) {
			positionInclinaisonMode = PositionInclinaisonMode.getByName(positionInclinaisonModeString);
		}
	}

	/**
	 * Reads the raw metadata string stored under the enum's id; the constructor treats a null
	 * result as not configured.
	 */
	private String getDataObjectMetadaByEnum(MetadataEnum metadataEnum) {
		return dataObject.metadata.get(metadataEnum.id);
	}

	/********************************
	 * 		Command definitions		*
	 ********************************/

	public UIButtonCommandConf getCloseCommand() {
		// The icon and localized label are fixed now, but the Runnable only parses the identifier
		// and sends the close command when it is run.
		return new UIClickableButtonCommandConf(
				R.drawable.builtin_command_down, 
				resources.getString(R.string.builtin_action_shutter_close),
				new Runnable() {
					@Override
					public void run() {
						CommandShutter.close(commandService, BaseIdentifier.parse(dataObject));
					}
				}
			);
	}
	
	public UIButtonCommandConf getStopCommand() {
		return new UIClickableButtonCommandConf(
				R.drawable.builtin_command_stop, 
				resources.getString(R.string.builtin_action_shutter_stop),
				new Runnable() {
					@Override
					public void run() {
						CommandShutter.stop(commandService, BaseIdentifier.parse(dataObject));
					}
				}
			);
	}
	
	public UIButtonCommandConf getOpenCommand() {
		return new UIClickableButtonCommandConf(
				R.drawable.builtin_command_up, 
				resources.getString(R.string.builtin_action_shutter_open),
				new Runnable() {
					@Override
					public void run() {
						CommandShutter.open(commandService, BaseIdentifier.parse(dataObject));
					}
				}
			);
	}
	
	/**
	 * Sends setShutterAutomationActivation with true; the Off counterpart below sends false with
	 * its own icon and label.
	 */
	public UIButtonCommandConf getShutterAuomtationOnCommand() {
		return new UIClickableButtonCommandConf(
				R.drawable.builtin_b_sequence_auto,
				resources.getString(R.string.builtin_activate_short), 
				new Runnable() {
					@Override
					public void run() {
						CommandShutter.setShutterAutomationActivation(commandService, BaseIdentifier.parse(dataObject), true);
					}
				}
			);
	}

	public UIButtonCommandConf getShutterAuomtationOffCommand() {
		return new UIClickableButtonCommandConf(
				R.drawable.builtin_b_skip_next_sequence,
				resources.getString(R.string.builtin_desactivate_short), 
				new Runnable() {
					@Override
					public void run() {
						CommandShutter.setShutterAutomationActivation(commandService, BaseIdentifier.parse(dataObject), false);
					}
				}
			);
	}
	
	/**
	 * Increase-inclination sends CommandShutterBlind.stepDown and decrease-inclination below sends
	 * stepUp; both always use the plain blind proxy, whatever the device's object type.
	 */
	public UICommandConf getIncreaseInclinationCommand() {
		return new UIClickableButtonCommandConf(
				R.drawable.builtin_command_increase_inclination, 
				resources.getString(R.string.builtin_action_shutter_increase_inclination),
				new Runnable() {
					@Override
					public void run() {
						CommandShutterBlind.stepDown(commandService, BaseIdentifier.parse(dataObject));
					}
				}
		);
	}

	public UICommandConf getDecreaseInclinationCommand() {
		return new UIClickableButtonCommandConf(
				R.drawable.builtin_command_decrease_inclination, 
				resources.getString(R.string.builtin_action_shutter_decrease_inclination),
				new Runnable() {
					@Override
					public void run() {
						CommandShutterBlind.stepUp(commandService, BaseIdentifier.parse(dataObject));
					}
				}
		);
	}
	
	/**
	 * Return the inclination slider command based on the configured type, with step commands
	 */
	public UISliderCommandConf getSetInclinationCommand() {

		// Only mixed and extended blinds get an inclination slider; every other type, including
		// plain SHUTTER_BLIND, reaches the default branch and throws IllegalStateException, and a
		// null from getById would throw NullPointerException at the switch.
		UISliderCommand command;
		Runnable leftCommand;
		Runnable rightCommand;
		switch(ItemTypeEnum.getById(dataObject.objectType)) {
			case MIXED_SHUTTER_BLIND:
				command = new UISliderCommand() {
					@Override
					public void run(int sliderPosition) {
						// Inverted scale: slider 30 sends inclination target 70, slider 0 sends
						// 100.
						CommandMixedShutterBlind.setInclinaisonTarget(commandService, BaseIdentifier.parse(dataObject), 100 - sliderPosition);
					}
				};
				// Left arrow steps inclination down and right arrow steps it up, through the same
				// proxy class as the slider drag command.
				leftCommand = new Runnable() {
					@Override
					public void run() {
						CommandMixedShutterBlind.stepDown(commandService, BaseIdentifier.parse(dataObject));
						
					}
				};
				rightCommand = new Runnable() {
					@Override
					public void run() {
						CommandMixedShutterBlind.stepUp(commandService, BaseIdentifier.parse(dataObject));
					}
				};
				break;
			case EXTENDED_SHUTTER_BLIND:
				command = new UISliderCommand() {
					@Override
					public void run(int sliderPosition) {
						CommandExtendedShutterBlind.setInclinaisonTarget(commandService, BaseIdentifier.parse(dataObject), 100 - sliderPosition);
					}
				};
				leftCommand = new Runnable() {
					@Override
					public void run() {
						CommandExtendedShutterBlind.stepDown(commandService, BaseIdentifier.parse(dataObject));
						
					}
				};
				rightCommand = new Runnable() {
					@Override
					public void run() {
						CommandExtendedShutterBlind.stepUp(commandService, BaseIdentifier.parse(dataObject));
					}
				};
				break;
			default:
				throw new IllegalStateException("Unhandled slider command for shutter type : " + ItemTypeEnum.getById(dataObject.objectType));
		}
		
		// Reverse mapping for the displayed progress: inclination 70 shows 30, while a null or
		// negative inclination gives null instead of a number.
		ProgressFromStatus<StatusShutterBlind> progressFromStatus = new ProgressFromStatus<StatusShutterBlind>() {
			
			@Override
			public Integer getProgressFromStatus(StatusShutterBlind status) {
				return ((status.currentInclinaison != null && status.currentInclinaison >= 0)? (100 - status.currentInclinaison) : null);  
			}
		};

		// No text resource is passed; the increase and decrease inclination icons sit on the left
		// and right, and the status service and listener are handed over with the progress
		// mapping.
		return new UISliderCommandConf<>(
				R.drawable.builtin_command_increase_inclination, 
				R.drawable.builtin_command_decrease_inclination, 
				null,
				command, 
				progressFromStatus, 
				leftCommand, 
				rightCommand,
				statusService,
				statusListener
			);
	}


	/**
	 * Return the position slider command based on the configured type, with or without step commands
	 */
	private UISliderCommandConf getSetLevelUISliderCommand(int leftImgRessource, int rightImgRessource, boolean withStepCommand) {
		
		String textResource = null;
		UISliderCommand command;
		Runnable leftCommand;
		Runnable rightCommand;
		// Four types are supported, each routed to its own command proxy class: mixed blind,
		// extended blind, extended shutter and mixed shutter; anything else throws
		// IllegalStateException.
		switch(ItemTypeEnum.getById(dataObject.objectType)) {
			case MIXED_SHUTTER_BLIND:
				command = new UISliderCommand() {
					@Override
					public void run(int sliderPosition) {
						// Position target is 100 minus the slider position, so slider 25 sends 75;
						// all four cases apply the same inversion.
						CommandMixedShutterBlind.setPositionTarget(commandService, BaseIdentifier.parse(dataObject), 100 - sliderPosition);
					}
				};
				// Left is positionStepDown and right is positionStepUp; both are discarded below
				// when withStepCommand is false.
				leftCommand = new Runnable() {
					@Override
					public void run() {
						CommandMixedShutterBlind.positionStepDown(commandService, BaseIdentifier.parse(dataObject));
						
					}
				};
				rightCommand = new Runnable() {
					@Override
					public void run() {
						CommandMixedShutterBlind.positionStepUp(commandService, BaseIdentifier.parse(dataObject));
					}
				};
				break;
			case EXTENDED_SHUTTER_BLIND:
				command = new UISliderCommand() {
					@Override
					public void run(int sliderPosition) {
						CommandExtendedShutterBlind.setPositionTarget(commandService, BaseIdentifier.parse(dataObject), 100 - sliderPosition);
					}
				};
				leftCommand = new Runnable() {
					@Override
					public void run() {
						CommandExtendedShutterBlind.positionStepDown(commandService, BaseIdentifier.parse(dataObject));
						
					}
				};
				rightCommand = new Runnable() {
					@Override
					public void run() {
						CommandExtendedShutterBlind.positionStepUp(commandService, BaseIdentifier.parse(dataObject));
					}
				};
				break;
			case EXTENDED_SHUTTER:
				command = new UISliderCommand() {
					@Override
					public void run(int sliderPosition) {
						CommandExtendedShutter.setPositionTarget(commandService, BaseIdentifier.parse(dataObject), 100 - sliderPosition);
					}
				};
				leftCommand = new Runnable() {
					@Override
					public void run() {
						CommandExtendedShutter.positionStepDown(commandService, BaseIdentifier.parse(dataObject));
						
					}
				};
				rightCommand = new Runnable() {
					@Override
					public void run() {
						CommandExtendedShutter.positionStepUp(commandService, BaseIdentifier.parse(dataObject));
					}
				};
				break;
			case MIXED_SHUTTER:
				command = new UISliderCommand() {
					@Override
					public void run(int sliderPosition) {
						CommandMixedShutter.setPositionTarget(commandService, BaseIdentifier.parse(dataObject), 100 - sliderPosition);
					}
				};
				leftCommand = new Runnable() {
					@Override
					public void run() {
						CommandMixedShutter.positionStepDown(commandService, BaseIdentifier.parse(dataObject));
						
					}
				};
				rightCommand = new Runnable() {
					@Override
					public void run() {
						CommandMixedShutter.positionStepUp(commandService, BaseIdentifier.parse(dataObject));
					}
				};
				break;
			default:
				throw new IllegalStateException("Unhandled slider command for shutter type : " + ItemTypeEnum.getById(dataObject.objectType));
		}
		
		// One mapping serves all four types, because it only reads currentPosition from the common
		// StatusShutter.
		ProgressFromStatus<StatusShutter> progressFromStatus = getSetLevelProgressFromStatus();

		// Without step commands the config gets null left and right actions, leaving only the drag
		// command and the two images.
		if(!withStepCommand) {
			leftCommand = null;
			rightCommand = null;
		} else {
			textResource = null;
		}
		
		return new UISliderCommandConf<>(
				leftImgRessource, 
				rightImgRessource, 
				textResource,
				command, 
				progressFromStatus, 
				leftCommand, 
				rightCommand,
				statusService,
				statusListener
			);
	}


	/**
	 * Position 40 yields progress 60; a null or negative position yields null instead of a number.
	 */
	private ProgressFromStatus<StatusShutter> getSetLevelProgressFromStatus() {
		return new ProgressFromStatus<StatusShutter>() {
			
			@Override
			public Integer getProgressFromStatus(StatusShutter status) {
				return ((status.currentPosition != null && status.currentPosition >= 0)? (100 - status.currentPosition) : null);  
			}
		};
	}
	
	/**
	 * Public position slider with one-step icons on each side and step commands kept; it throws
	 * for the same unsupported types as the helper it calls.
	 */
	public UISliderCommandConf getSetLevelCommand() {
		return getSetLevelUISliderCommand(R.drawable.builtin_command_one_step_down, R.drawable.builtin_command_one_step_up, true);
	}

	/**
	 * Inflates the given layout into the ViewStub, collects its child views in a holder, binds a
	 * status handler that redraws them for this device, and returns the inflated view; a ViewStub
	 * can be inflated only once, so each stub may pass through here only once.
	 */
	public View prepareStatePart(ViewStub statePart, int statepart_layout_id, boolean useBigIcons) {

		int shutterClosedResource;
		int shutterOpenResource;
		int shutterMiddleResource;

		// Picks the big or regular set of three state icons; the anonymous handler below captures
		// the chosen ids.
		if(useBigIcons) {
			shutterClosedResource = R.drawable.builtin_stateindication_s_shutterclosed_big;
			shutterOpenResource = R.drawable.builtin_stateindication_s_shutteropen_big;
			shutterMiddleResource = R.drawable.builtin_stateindication_s_shuttermiddle_big;

		} else {
			shutterClosedResource = R.drawable.builtin_stateindication_s_shutterclosed;
			shutterOpenResource = R.drawable.builtin_stateindication_s_shutteropen;
			shutterMiddleResource = R.drawable.builtin_stateindication_s_shuttermiddle;
		}

		statePart.setLayoutResource(statepart_layout_id);
		View view = statePart.inflate();

		// findViewById returns null for any id missing from the layout; the weather and alert
		// helpers check their container views for null before touching the children.
		final StatusPartViewHolder statusPartViewHolder = new StatusPartViewHolder();
		statusPartViewHolder.status = (ImageView) view.findViewById(R.id.status);
		statusPartViewHolder.statusText = (TextView) view.findViewById(R.id.status_text);
		statusPartViewHolder.statusPartAlert = (LinearLayout) view.findViewById(R.id.status_alert_part);
		statusPartViewHolder.windImageView = (ImageView) view.findViewById(R.id.status_wind);
		statusPartViewHolder.frostImageView = (ImageView) view.findViewById(R.id.status_frost);
		statusPartViewHolder.statusPartWeather = (LinearLayout) view.findViewById(R.id.status_weather_part);
		statusPartViewHolder.shadeTracking = (ShadeTracking) view.findViewById(R.id.shade_tracking);
		statusPartViewHolder.weatherComfortImageView = (ImageView) view.findViewById(R.id.status_weathercomfort_img);
		statusPartViewHolder.weatherComfortTextView = (TextView) view.findViewById(R.id.status_weathercomfort_text);


		StatusHandlerPattern<StatusShutter, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusShutter, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {

			}

			// Draws in a fixed order: state icon and position text unless the state mode reports
			// none, then weather comfort when metadata allows it, then alerts.
			@Override
			protected void handleStatus(StatusPartViewHolder holder, StatusShutter status) {

				if (!stateMode.isNone()) {

					// CLOSED and UNKNOWN share the closed icon; any other state value throws
					// IllegalStateException.
					switch (status.currentState) {
						case OPENED:
							smoothLoadImage(imageWorker, shutterOpenResource, holder.status);
							break;
						case INTERMEDIATE:
							smoothLoadImage(imageWorker, shutterMiddleResource, holder.status);
							break;
						case CLOSED:
						case UNKNOWN:
							smoothLoadImage(imageWorker, shutterClosedResource, holder.status);
							break;
						default:
							throw new IllegalStateException("unhandled currentState : " + status.currentState);
					}
					// Chooses between a state word and a percentage. Example: an extended shutter
					// with positionEnabled false at position 40 still shows 40 %, while at 0, 100
					// or null it shows the state word.
					switch (ItemTypeEnum.getById(dataObject.objectType)) {
						case MIXED_SHUTTER_BLIND:

							// A null mode is not NONE, so a mixed blind with no configured
							// inclination mode still tries the numeric position.
							if (positionInclinaisonMode == PositionInclinaisonMode.NONE) {
								renderTextPosition(holder, status);
							} else {
								tryRenderNumericPosition(holder, status);
							}

							break;
						case EXTENDED_SHUTTER_BLIND:
						case EXTENDED_SHUTTER:
							if (!positionEnabled && (status.currentPosition == null || status.currentPosition <= 0 || status.currentPosition >= 100)) {
								renderTextPosition(holder, status);
							} else {
								tryRenderNumericPosition(holder, status);
							}
							break;
						default:

							// Remaining types, plain shutters and blinds included, follow
							// positionEnabled alone.
							if (!positionEnabled) {
								renderTextPosition(holder, status);
							} else {
								tryRenderNumericPosition(holder, status);
							}
							break;

					}

				} else {
					// With no state mode, both the icon and the text are hidden, and nothing else
					// in this branch is drawn.
					statusPartViewHolder.status.setVisibility(View.GONE);
					statusPartViewHolder.statusText.setVisibility(View.GONE);
				}

				// Dans les statuts suivants, on affiche soit l'alerte, soit l'anneau
				// L'alerte a la priorité
				boolean weatherComfortAllowed = BooleanUtils.parseBoolean(dataObject.metadata.get(MetadataEnum.USE_WEATHER_COMFORT.id));
				if (weatherComfortAllowed) {
					handleShadeTrackingAndWeather(holder, status);
				}

				// Runs on every status, even when weather comfort is off, so alarm icons appear
				// regardless of that setting.
				handleAlert(holder, status);
			}

			// Fallback drawing: closed icon and closed label, with no weather or alert handling.
			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				smoothLoadImage(imageWorker, shutterClosedResource, holder.status);
				statusPartViewHolder.statusText.setText(R.string.builtin_state_shutter_closed);
			}

		};

		// Binds the handler to this device's identifier through the status service and listener,
		// passing both the status ImageView and the holder.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);

		return view;
	}

	private void handleShadeTrackingAndWeather(StatusPartViewHolder holder, StatusShutter status) {

		// Skipped entirely when the layout has no weather container. The weather row is shown only
		// when neither frost nor wind alarm is set, which is the opposite condition of the alert
		// row in handleAlert.
		if (holder.statusPartWeather != null) {
			if (!status.isFrostAlarm && !status.isWindAlarm) {
				holder.statusPartWeather.setVisibility(View.VISIBLE);
			} else {
				holder.statusPartWeather.setVisibility(View.GONE);
			}

			holder.shadeTracking.setTrackingState(status.sunTrackingState);
			String shadeTrackingString = dataObject.metadata.get(MetadataEnum.USE_SUN_TRACKING.id);
			// Shade tracking counts as enabled for any USE_SUN_TRACKING value except null and the
			// exact, case-sensitive string None.
			boolean shadeTrackingEnabled = shadeTrackingString != null && !shadeTrackingString.equals("None") ? true : false;

			//TODO: Definir une constante
			switch (status.weatherComfortDisplay()) {
				case DISPLAY_ENABLED:
					Drawable drawable;
					String text;
					// Three outcomes: comfort on and running gives the in-progress icon and
					// running text, comfort on but idle gives the allowed icon and activate text,
					// and comfort off gives the stopped icon and the deactivate label.
					if (status.weatherComfort) {
						if (status.weatherComfortRunning) {
							drawable = resources.getDrawable(R.drawable.builtin_s_weathercomfort_inprogress);
						} else {
							drawable = resources.getDrawable(R.drawable.builtin_s_weathercomfort_allowed);
						}
						if (status.weatherComfortRunning) {
							text = resources.getString(R.string.builtin_Weather_comfortRunning);
						} else {
							text = resources.getString(R.string.builtin_Weather_comfort_activate);
						}
					} else {
						drawable = resources.getDrawable(R.drawable.builtin_s_weathercomfort_stopped);
						text = resources.getString(R.string.deactivate_key);
					}


					holder.weatherComfortTextView.setVisibility(View.VISIBLE);
					holder.weatherComfortTextView.setText(text);
					holder.weatherComfortImageView.setImageDrawable(drawable);


					// The shade tracking view is shown only in this enabled case and only when sun
					// tracking is configured; the other two cases hide it.
					if (shadeTrackingEnabled) {
						holder.shadeTracking.setVisibility(View.VISIBLE);
					} else {
						holder.shadeTracking.setVisibility(View.GONE);
					}
					break;
				// DISPLAY_DISABLED and DISPLAY_MISSING render the same way: automation-disabled
				// icon, text hidden, shade tracking hidden.
				case DISPLAY_DISABLED:
					drawable = resources.getDrawable(R.drawable.builtin_s_automation_disabled);
					holder.weatherComfortTextView.setVisibility(View.GONE);
					holder.weatherComfortImageView.setImageDrawable(drawable);
					holder.shadeTracking.setVisibility(View.GONE);
					break;
				case DISPLAY_MISSING:
					drawable = resources.getDrawable(R.drawable.builtin_s_automation_disabled);
					holder.weatherComfortTextView.setVisibility(View.GONE);
					holder.weatherComfortImageView.setImageDrawable(drawable);
					holder.shadeTracking.setVisibility(View.GONE);
					break;
			}


		}
	}

	private void handleAlert(StatusPartViewHolder holder, StatusShutter status) {

		// Skipped entirely when the layout has no alert container. The row is visible when either
		// alarm is set, and each alarm icon runs alpha_anim while its own flag holds.
		if (holder.statusPartAlert != null) {
			if (status.isFrostAlarm || status.isWindAlarm) {
				holder.statusPartAlert.setVisibility(View.VISIBLE);
			} else {
				holder.statusPartAlert.setVisibility(View.GONE);
			}
			if (status.isFrostAlarm) {
				holder.frostImageView.setVisibility(View.VISIBLE);
				Animation alphaAnim = AnimationUtils.loadAnimation(holder.frostImageView.getContext(), R.anim.alpha_anim);
				holder.frostImageView.startAnimation(alphaAnim);
			} else {
				// clearAnimation stops an animation started by an earlier status before the icon
				// is hidden.
				holder.frostImageView.clearAnimation();
				holder.frostImageView.setVisibility(View.GONE);
			}

			if (status.isWindAlarm) {
				holder.windImageView.setVisibility(View.VISIBLE);
				Animation alphaAnim = AnimationUtils.loadAnimation(holder.windImageView.getContext(), R.anim.alpha_anim);
				holder.windImageView.startAnimation(alphaAnim);
			} else {
				holder.windImageView.clearAnimation();
				holder.windImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Numeric text appears only for positions strictly between 0 and 100, so 45 shows 45 %. Null,
	 * 0 and 100 fall back to the state word, and a negative value or one above 100 shows the
	 * undefined measure with a percent unit.
	 */
	private void tryRenderNumericPosition(StatusPartViewHolder holder, StatusShutter status) {
		if (status.currentPosition != null && status.currentPosition != 0 && status.currentPosition != 100) {
			if (status.currentPosition > 0 && status.currentPosition < 100) {
				holder.statusText.setText(MessageFormat.format("{0} %", status.currentPosition));
			} else {
				holder.statusText.setText(MeasureUtils.getUndefinedMeasure("%"));
			}
		} else {
			renderTextPosition(holder, status);
		}
	}

	private void renderTextPosition(StatusPartViewHolder holder, StatusShutter status) {
		// OPENED and INTERMEDIATE both read as open, UNKNOWN shows three dashes, and CLOSED or any
		// other value reads as closed.
		switch (status.currentState) {
			case OPENED:
			case INTERMEDIATE:
				holder.statusText.setText(R.string.builtin_state_shutter_open);
				break;
			case CLOSED:
				holder.statusText.setText(R.string.builtin_state_shutter_closed);
				break;
			case UNKNOWN:
				holder.statusText.setText("---");
				break;
			default:
				holder.statusText.setText(R.string.builtin_state_shutter_closed);
				break;
		}
	}

	public boolean isCommandInclinaisonEnable() {
		// True for a plain SHUTTER_BLIND, or for any type whose inclination mode is NONE; an unset
		// (null) mode on another type gives false.
		return ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.SHUTTER_BLIND ||
				PositionInclinaisonMode.NONE.equals(positionInclinaisonMode);
	}

	public ShutterStateModeEnum getStateMode() {
		return stateMode;
	}

	/**
	 * Never null despite the boxed type, since the constructor assigns it on both branches.
	 */
	public Boolean getPositionEnabled() {
		return positionEnabled;
	}

	public PositionInclinaisonMode getPositionInclinaisonMode() {
		return positionInclinaisonMode;
	}

	/**
	 * Plain holder of views from the inflated state layout; any field can be null when the layout
	 * lacks the matching id.
	 */
	public static class StatusPartViewHolder {
		public ImageView status;
		public TextView statusText;
		public LinearLayout statusPartAlert;
		public ImageView windImageView;
		public ImageView frostImageView;
		public LinearLayout statusPartWeather;
		public ShadeTracking shadeTracking;
		public ImageView weatherComfortImageView;
		public TextView weatherComfortTextView;
	}

}
