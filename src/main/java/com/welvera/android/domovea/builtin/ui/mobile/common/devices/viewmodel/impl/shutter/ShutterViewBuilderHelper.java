/*
 * Builds the shutter-device user interface pieces. These are clickable buttons and sliders that
 * send commands through CommandService for this device, and a recycled cell status part that draws
 * a state icon and a position text from StatusShutter updates. The constructor reads three
 * metadata entries once into fields. Status rendering and isCommandInclinaisonEnable later consult
 * those fields. Every command runnable parses the device identifier again when it runs, not when
 * it is built. Sliders work on an inverted scale (100 minus the device value) in both directions,
 * so sent targets and shown progress stay consistent.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.shutter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandExtendedShutter;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandExtendedShutterBlind;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandMixedShutter;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandMixedShutterBlind;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandShutter;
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
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommand;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

import java.text.MessageFormat;

public class ShutterViewBuilderHelper {
	private final Resources resources;
	private final Device dataObject;
	private final CommandService commandService;
	private final InAppBitmapWorker imageWorker;
	private final StatusService statusService;
	private final StatusSubsetListenerImpl statusListener;
	/**
	 * Never null once the constructor finishes, because an unrecognized or absent metadata name
	 * falls back to ONE_BYTE.
	 */
	private ShutterStateModeEnum stateMode;
	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case, so an absent entry and any
	 * other text both end up false; the field is therefore never null.
	 */
	private Boolean positionEnabled;
	/**
	 * Stays null when the inclination-mode metadata entry is absent; isCommandInclinaisonEnable
	 * and the status rendering compare against NONE in ways that tolerate this null.
	 */
	private PositionInclinaisonMode positionInclinaisonMode;
	
	public ShutterViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, 
			InAppBitmapWorker imageWorker,Resources resources) {
		this.dataObject = dataObject;
		this.commandService = commandService;
		this.imageWorker = imageWorker;
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.resources = resources;
		
		//stateMode
		stateMode = ShutterStateModeEnum.getByName(getDataObjectMetadaByEnum(MetadataEnum.SHUTTER_STATE_MODE));
		// A null result means the metadata entry was missing or did not match a known mode.
		if(stateMode == null) {
			stateMode = ShutterStateModeEnum.ONE_BYTE;
		}
		
		//positionEnabled
		String positionEnabledString = getDataObjectMetadaByEnum(MetadataEnum.POSITION_ENABLED);
		if(positionEnabledString != null) {
			positionEnabled = Boolean.parseBoolean(positionEnabledString);
		}
		else {
			positionEnabled = false;
		}
		
		//positionInclinaisonMode
		String positionInclinaisonModeString = getDataObjectMetadaByEnum(MetadataEnum.POSITION_INCLINATION_MODE);
		if(positionInclinaisonModeString != null) {
			positionInclinaisonMode = PositionInclinaisonMode.getByName(positionInclinaisonModeString);
		}
	}
	
	private String getDataObjectMetadaByEnum(MetadataEnum metadataEnum) {
		// Callers treat a null result as an absent metadata entry and substitute their own
		// defaults.
		return dataObject.metadata.get(metadataEnum.id);
	}

	/**
	 * The button carries its icon, its localized label and the action; the close command is sent
	 * only when the runnable is clicked.
	 */
	public UIButtonCommandConf getCloseCommand() {
		return new UIClickableButtonCommandConf(R.drawable.buttons_b_down, resources.getString(R.string.label_shutter_action_close), new Runnable() {
			
			@Override
			public void run() {
				CommandShutter.close(commandService, BaseIdentifier.parse(dataObject));
			}
		});
	}
	
	public UIButtonCommandConf getStopCommand() {
		return new UIClickableButtonCommandConf(R.drawable.buttons_b_stop, resources.getString(R.string.label_shutter_action_stop), new Runnable() {

			@Override
			public void run() {
				CommandShutter.stop(commandService, BaseIdentifier.parse(dataObject));
			}
		});
	}

	public UIButtonCommandConf getOpenCommand() {
		return new UIClickableButtonCommandConf(R.drawable.buttons_b_up, resources.getString(R.string.label_shutter_action_open), new Runnable() {

			@Override
			public void run() {
				CommandShutter.open(commandService, BaseIdentifier.parse(dataObject));
			}
		});
	}
	
	/**
	 * Only MIXED_SHUTTER_BLIND and EXTENDED_SHUTTER_BLIND are supported, and any other type throws
	 * IllegalStateException when the slider is built, so callers must check the device type first.
	 */
	public UISliderCommandConf getSetInclinationCommand() {
		UISliderCommand command;
		Runnable leftCommand;
		Runnable rightCommand;
		switch (ItemTypeEnum.getById(dataObject.objectType)) {
			case MIXED_SHUTTER_BLIND:
				command = new UISliderCommand() {
					
					@Override
					public void run(int value) {
						// The slider scale is inverted, so a slider value of 30 sends an
						// inclination target of 70.
						CommandMixedShutterBlind.setInclinaisonTarget(commandService, BaseIdentifier.parse(dataObject), 100 - value);
					}
				};
				leftCommand = new Runnable() {
					
					@Override
					public void run() {
						// The left button steps inclination down and the right button steps it up;
						// both use the same device-family proxy as the slider.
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
					public void run(int value) {
						CommandExtendedShutterBlind.setInclinaisonTarget(commandService, BaseIdentifier.parse(dataObject), 100 - value);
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
		// Converts a blind status back onto the inverted slider scale, so it mirrors the target
		// computed by the slider command.
		ProgressFromStatus<StatusShutterBlind> progressFromStatus = new ProgressFromStatus<StatusShutterBlind>() {

			@Override
			public Integer getProgressFromStatus(StatusShutterBlind status) {
				// A null or negative inclination gives null progress; an inclination of 25 gives a
				// progress of 75.
				return status.currentInclinaison != null && status.currentInclinaison >= 0 ? 100 - status.currentInclinaison : null;
			}
		};

		// The increase-inclination icon is passed first and the decrease icon second, alongside
		// the left (step down) and right (step up) runnables; statusService and statusListener let
		// the configuration follow live status.
		return new UISliderCommandConf<>(R.drawable.buttons_b_increaseinclination, R.drawable.buttons_b_decreaseinclination, resources.getString(R.string.label_extendedShutterBlind_inclinaison), command, progressFromStatus, leftCommand, rightCommand, 
				statusService, statusListener);
	}
	
	/**
	 * Shared builder behind getSetLevelCommand and getSetLevelCommandTextLess; withStepCommand
	 * decides whether step buttons and a label are kept.
	 */
	private UISliderCommandConf getSetLevelUISliderCommand(int leftImgRessource, int rightImgRessource, boolean withStepCommand) {
		UISliderCommand command;
		Runnable leftCommand;
		Runnable rightCommand;
		
		// Stays null, meaning no label, unless step commands are requested.
		String textResource = null;
		
		// Four position-capable types are handled, and any other type throws
		// IllegalStateException.
		switch (ItemTypeEnum.getById(dataObject.objectType)) {
			case MIXED_SHUTTER_BLIND:
				command = new UISliderCommand() {
					
					@Override
					public void run(int value) {
						// Position target is inverted as well: a slider value of 0 sends 100 and a
						// value of 100 sends 0.
						CommandMixedShutterBlind.setPositionTarget(commandService, BaseIdentifier.parse(dataObject), 100 - value);
					}
				};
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
					public void run(int value) {
						CommandExtendedShutterBlind.setPositionTarget(commandService, BaseIdentifier.parse(dataObject), 100 - value);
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
					public void run(int value) {
						CommandExtendedShutter.setPositionTarget(commandService, BaseIdentifier.parse(dataObject), 100 - value);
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
					public void run(int value) {
						CommandMixedShutter.setPositionTarget(commandService, BaseIdentifier.parse(dataObject), 100 - value);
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
		
		// All four types share one progress mapping, because every supported type reports a
		// StatusShutter position.
		ProgressFromStatus<StatusShutter> progressFromStatus = getSetLevelProgressFromStatus();
		
		// The step runnables are always built above and then dropped here when not wanted, which
		// leaves the two image resources as the only step-related inputs.
		if(!withStepCommand) {
			leftCommand = null;
			rightCommand = null;
		} else {
			textResource = resources.getString(R.string.label_extendedShutter_open);
		}
	
		return new UISliderCommandConf<>(leftImgRessource, rightImgRessource, textResource, command, progressFromStatus, leftCommand, rightCommand, 
				statusService, statusListener);
	}
	
	/**
	 * Maps a shutter position onto the inverted slider scale; a null or negative position gives
	 * null, and a position of 40 gives a progress of 60.
	 */
	private ProgressFromStatus<StatusShutter> getSetLevelProgressFromStatus() {
		return new ProgressFromStatus<StatusShutter>() {

			@Override
			public Integer getProgressFromStatus(StatusShutter status) {
				return status.currentPosition != null && status.currentPosition >= 0 ? 100 - status.currentPosition : null;
			}
		};
	}

	/**
	 * Full variant, with one-step icons, step buttons and the open label.
	 */
	public UISliderCommandConf getSetLevelCommand() {
		return getSetLevelUISliderCommand(R.drawable.buttons_b_onestepdown, R.drawable.buttons_b_onestepup, true);
	}
	
	/**
	 * Variant with grey up/down icons, no step actions and no label text.
	 */
	public UISliderCommandConf getSetLevelCommandTextLess() {
		return getSetLevelUISliderCommand( R.drawable.buttons_b_down_grey, R.drawable.buttons_b_up_grey, false);
	}
	
	/**
	 * On the first call the ViewStub is inflated and a holder is attached as the tag. Later calls
	 * receive the inflated view and reuse that tag, so any view that is not a stub must already
	 * carry a StatusPartViewHolder.
	 */
	public View prepareStatePartForCellView(View view) {
		final StatusPartViewHolder viewHolder;
		if(view instanceof ViewStub) {
			//Ne doit être fait qu'une fois puis l'on ne refait plus que du recyle
			((ViewStub) view).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_shutter_statepart);
			view = ((ViewStub) view).inflate();
			
			viewHolder = new StatusPartViewHolder();
			viewHolder.status = (ImageView) view.findViewById(R.id.status);
			viewHolder.statusText = (TextView) view.findViewById(R.id.status_text);
			view.setTag(viewHolder);
		}
		else {
			viewHolder = (StatusPartViewHolder) view.getTag();
		}
		
		// A new handler is created on each call and captures this call's viewHolder, so it always
		// draws into the current cell.
		StatusHandlerPattern<StatusShutter, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusShutter, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
				//Mettre visibles par défaut et les rendre non visibles selon besoin
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.statusText.setVisibility(View.VISIBLE);
			}

			@Override
			protected void handleStatus(StatusPartViewHolder holder, StatusShutter status) {
				// In the NONE state mode no state is shown at all, so neither the icon nor the
				// text is updated.
				if(stateMode.isNone()) {
					viewHolder.status.setVisibility(View.GONE);
					viewHolder.statusText.setVisibility(View.GONE);
				}
				else {
					// CLOSED and UNKNOWN share the closed icon; any other state value throws
					// IllegalStateException.
					switch (status.currentState) {
					case OPENED:
						smoothLoadImage(imageWorker, R.drawable.stateindication_s_shutteropen, holder.status);
						break;

					case INTERMEDIATE:
						smoothLoadImage(imageWorker, R.drawable.stateindication_s_shuttermiddle, holder.status);
						break;

					case CLOSED:
					case UNKNOWN:
						smoothLoadImage(imageWorker, R.drawable.stateindication_s_shutterclosed, holder.status);
						break;

					default:
						throw new IllegalStateException("unhandled currentState : " + status.currentState);
					}
					
					// Chooses between word text and a numeric percentage. Mixed blinds use words
					// when the inclination mode is NONE, and mixed shutters use words when
					// position is disabled. Every other type tries a number.
					switch(ItemTypeEnum.getById(dataObject.objectType)) {
						case MIXED_SHUTTER_BLIND:
							if(positionInclinaisonMode == PositionInclinaisonMode.NONE) {
								renderTextPosition(holder, status);
							}
							else {
								tryRenderNumericPosition(holder, status);
							}
							break;
						case MIXED_SHUTTER:
							// Unboxing is safe here because the constructor always assigns a
							// non-null value.
							if(!positionEnabled) {
								renderTextPosition(holder, status);
							}
							else {
								tryRenderNumericPosition(holder, status);
							}
							break;
							
							
						default:
							tryRenderNumericPosition(holder, status);
					}
				}
			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				// Before any real status arrives the cell shows the closed icon and the closed
				// text.
				smoothLoadImage(imageWorker, R.drawable.stateindication_s_shutterclosed, holder.status);
				viewHolder.statusText.setText(R.string.shutter_closed_key);
			}
		};
		// The handler is bound to this device's identifier, with the status ImageView passed
		// alongside the holder it fills.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), viewHolder.status, viewHolder);
		return view;
	}

	/**
	 * Worked cases: a position of null, 0 or 100 gives the opened/closed words; 42 gives "42 %"; a
	 * negative value or a value above 100 gives the undefined measure for "%".
	 */
	private void tryRenderNumericPosition(StatusPartViewHolder holder, StatusShutter status) {

		if(status.currentPosition == null || status.currentPosition == 0 || status.currentPosition == 100) {

			renderTextPosition(holder, status);

		}
		else {
			if(status.currentPosition > 0 && status.currentPosition < 100) {
				// For the 1 to 99 range reached here, MessageFormat prints the plain integer with
				// no grouping separators.
				holder.statusText.setText(MessageFormat.format("{0} %", status.currentPosition));
			}
			else {
				holder.statusText.setText(MeasureUtils.getUndefinedMeasure("%"));
			}
		}
	}

	private void renderTextPosition(StatusPartViewHolder holder, StatusShutter status) {

		// Only OPENED and INTERMEDIATE count as open text; CLOSED, UNKNOWN and any other value
		// fall through to the closed text without throwing.
		switch (status.currentState) {
			case OPENED:
			case INTERMEDIATE:
				holder.statusText.setText(R.string.shutter_opened_key);
				break;

			case CLOSED:
			case UNKNOWN:
			default:
				holder.statusText.setText(R.string.shutter_closed_key);
				break;
		}
	}
	
	public boolean isCommandInclinaisonEnable() {
		// The comparison is written as NONE.equals(...) so that a null inclination mode yields
		// false instead of throwing.
		return ItemTypeEnum.getById(dataObject.objectType) == ItemTypeEnum.SHUTTER_BLIND || PositionInclinaisonMode.NONE.equals(positionInclinaisonMode);
	}

	public ShutterStateModeEnum getStateMode() {
		return stateMode;
	}

	public Boolean getPositionEnabled() {
		return positionEnabled;
	}

	public PositionInclinaisonMode getPositionInclinaisonMode() {
		return positionInclinaisonMode;
	}			
	/**
	 * Holds the state icon and the text of the status part; it is stored as the inflated view's
	 * tag so recycled cells skip findViewById.
	 */
	public static class StatusPartViewHolder {
		public ImageView status;
		public TextView statusText;	
	}
}
