/*
 * Shows one group's lights, shutters and energy use in a popup, and lets the user command the
 * whole group at once. newInstance stores the group and three requested flags in the fragment
 * arguments. onCreate narrows each flag to what the group really contains. onViewCreated binds the
 * views and hides the disabled sections. onManagerReady needs the group and those views, so it
 * must run after both: it binds a status handler that updates icons and energy figures, and it
 * wires each button to a group command. onDestroy unregisters the status listener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusGroup;
import com.welvera.android.domovea.builtin.ui.builtin.energy.EnergyGroupedCommand;
import com.welvera.android.domovea.builtin.ui.builtin.energy.EnergySynthesisPopupDialog;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractDomoveaPopup;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoVerticalTextButton;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.shutter.ShutterStateModeEnum;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.List;

public class GroupCommandPopup extends AbstractDomoveaPopup {

	@SuppressWarnings("unused")
	private static final String TAG = GroupCommandPopup.class.getSimpleName();
	
	/**
	 * Shutter-type children of the group, reloaded on each status update that carries a shutter
	 * state; hasShutterStateMode reads this list.
	 */
	private List<DataObject> shutters;
	
	/**
	 * The caller's flags are only requests; onCreate clears any flag whose kind of device the
	 * group lacks.
	 */
	public static GroupCommandPopup newInstance(Group group, boolean showLights, boolean showShutters, boolean showEnergy) {
		Bundle args = new Bundle();
		args.putParcelable("group", group);
		args.putBoolean("showLights", showLights);
		args.putBoolean("showShutters", showShutters);
		args.putBoolean("showEnergy", showEnergy);
		
		GroupCommandPopup result = new GroupCommandPopup();
		result.setArguments(args);
		return result;
	}
	
	/**
	 * These fields are filled only by onCreate from the arguments; each flag is true only when it
	 * was requested and the group has that kind of device.
	 */
	private Group group;
	private boolean hasLight;
	private boolean hasShutter;
	private boolean hasEnergy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// Arguments without "group" mean the popup was not built by newInstance, so it fails here
		// rather than later on a null group.
		if(args.containsKey("group")) {
			this.group = args.getParcelable("group");
		} else {
			throw new IllegalStateException("You must use the newInstance method");
		}
		
		// For example, showLights true with group.hasLight() false gives hasLight false, so the
		// light section is hidden and light status is ignored.
		this.hasLight = args.getBoolean("showLights") && group.hasLight();
		this.hasShutter = args.getBoolean("showShutters") && group.hasShutter();
		this.hasEnergy = args.getBoolean("showEnergy") && group.hasEnergy();
	}
	
	@Override
	protected String getTitle() {
		return group.objectName;
	}
	
	@Override
	protected void createContentView(LayoutInflater inflater, ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.builtin_devices_popup_group_command);
		viewStub.inflate();
	}
	
	private DomoVerticalTextButton lightOffButton;
	private DomoVerticalTextButton lightOnButton;
	
	private DomoVerticalTextButton shutterCloseButton;
	private DomoVerticalTextButton shutterStopButton;
	private DomoVerticalTextButton shutterOpenButton;
	
	private Button okButton;
	
	private StatusPartViewHolder statusViewHolder;
	/**
	 * Carries the two status icons that the status handler updates.
	 */
	public class StatusPartViewHolder {
		public ImageView lightStatus;
		public ImageView shutterStatus;
	}
	
	private EnergyGroupedCommand elecEnergy;
	private EnergyGroupedCommand waterEnergy;
	private EnergyGroupedCommand gasEnergy;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		lightOffButton = (DomoVerticalTextButton)view.findViewById(R.id.light_off_button);
		lightOnButton = (DomoVerticalTextButton)view.findViewById(R.id.light_on_button);
		shutterCloseButton = (DomoVerticalTextButton)view.findViewById(R.id.shutter_close_button);
		shutterStopButton = (DomoVerticalTextButton)view.findViewById(R.id.shutter_stop_button);
		shutterOpenButton = (DomoVerticalTextButton)view.findViewById(R.id.shutter_open_button);
		okButton = (Button)view.findViewById(R.id.ok_button);

		statusViewHolder = new StatusPartViewHolder();
		statusViewHolder.lightStatus = (ImageView)view.findViewById(R.id.light_status);
		statusViewHolder.shutterStatus = (ImageView)view.findViewById(R.id.shutter_status);

		elecEnergy = (EnergyGroupedCommand)view.findViewById(R.id.group_electric);
		waterEnergy = (EnergyGroupedCommand)view.findViewById(R.id.group_water);
		gasEnergy = (EnergyGroupedCommand)view.findViewById(R.id.group_gas);

		// One listener serves all three energy widgets. The cast holds because it is attached only
		// to them, and the energy type it reads is set in onManagerReady.
		View.OnClickListener goToSynthesisListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				EnergyGroupedCommand otherEnergy = (EnergyGroupedCommand)view;
				
				// The popup closes itself first, so only the synthesis popup for this group and
				// energy type stays open.
				dismiss();
				
				MultiEnergySynthesis.EnergyTypeEnum energyTypeEnum = otherEnergy.energyType;
				
				EnergySynthesisPopupDialog popup = EnergySynthesisPopupDialog.newInstance(group, energyTypeEnum);
				popup.show(getFragmentManager(), "tag");
			}
			
		};
		elecEnergy.setOnClickListener(goToSynthesisListener);
		waterEnergy.setOnClickListener(goToSynthesisListener);
		gasEnergy.setOnClickListener(goToSynthesisListener);
		
		// Only visibility changes here; the hidden views keep their listeners.
		if(!hasLight) {
			view.findViewById(R.id.light_part).setVisibility(View.GONE);
		}
		if(!hasShutter) {
			view.findViewById(R.id.shutter_part).setVisibility(View.GONE);
		}
		if(!hasEnergy) {
			view.findViewById(R.id.energy_part).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onManagerReady() {
		// Status
		final StatusService statusService = manager.getBusinessService(StatusService.class);
		
		// Registered through the base class so onDestroy can unregister it.
		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(BaseIdentifier.parse(group), statusService);
		registerStatusListener(statusListener, statusService);
		
		StatusHandlerPattern<StatusGroup, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGroup, GroupCommandPopup.StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
				// nothing to do
			}

			@Override
			protected void handleStatus(StatusPartViewHolder holder, StatusGroup status) {
				// A null powerState leaves the light icon as it was.
				if(hasLight && status.powerState != null) {
					if(status.powerState) {
						holder.lightStatus.setImageResource(R.drawable.builtin_stateindication_s_on);
					} else {
						holder.lightStatus.setImageResource(R.drawable.builtin_stateindication_s_off);
					}
				}
				
				if(hasShutter && status.currentState != null) {
					
					// Looked up again on each status update, across seven shutter item types, so
					// the check below sees the group's current children.
					shutters = manager.getBusinessService(ItemsService.class).getAllChildrenByType(group, ItemTypeEnum.SHUTTER, ItemTypeEnum.EXTENDED_SHUTTER, ItemTypeEnum.EXTENDED_SHUTTER_BLIND, ItemTypeEnum.SHUTTER_BLIND, ItemTypeEnum.MIXED_SHUTTER, ItemTypeEnum.MIXED_SHUTTER_BLIND, ItemTypeEnum.OTHER_SHUTTER);
					
					// The icon shows only if some shutter reports a state mode. UNKNOWN shares the
					// closed icon, and any other enum constant throws.
					if(hasShutterStateMode()) {
						holder.shutterStatus.setVisibility(View.VISIBLE);
						switch (status.currentState) {
						case OPENED:
							holder.shutterStatus.setImageResource(R.drawable.builtin_stateindication_s_shutteropen);
							break;
						case INTERMEDIATE:
							holder.shutterStatus.setImageResource(R.drawable.builtin_stateindication_s_shuttermiddle);
							break;
						case CLOSED:
						case UNKNOWN:
							holder.shutterStatus.setImageResource(R.drawable.builtin_stateindication_s_shutterclosed);
							break;
							
						default:
							throw new IllegalStateException("unhandled currentState : " + status.currentState);
						}
					} else {
						holder.shutterStatus.setVisibility(View.GONE);
					}
				}
				
				if(hasEnergy) {
					if(group.hasElectricDevices()) {
						// group must have at least one electric data object
						if(status.electricalConsumptionSinceMidnight != null || status.electricalCostSinceMidnight != null) {
							elecEnergy.setConsumption(status.electricalConsumptionSinceMidnight, UnitEnum.WATT_HOUR);
							elecEnergy.setCost(status.electricalCostSinceMidnight);
						}
					}
					if(group.hasWaterDevices()) {
						if(status.waterConsumptionSinceMidnight != null || status.waterCostSinceMidnight != null) {
							waterEnergy.setConsumption(status.waterConsumptionSinceMidnight, UnitEnum.LITER);
							waterEnergy.setCost(status.waterCostSinceMidnight);
						}
					}
					if(group.hasGasDevices()) {
						if(status.gasConsumptionSinceMidnight != null || status.gasCostSinceMidnight != null) {
							gasEnergy.setConsumption(status.gasConsumptionSinceMidnight, UnitEnum.GAS_CUBIC_METER);
							gasEnergy.setCost(status.gasCostSinceMidnight);
						}
					}
				}
			}

			// Returns true at the first shutter whose mode metadata is missing or unrecognised
			// (getByName gives null) or is not none. It returns false when every shutter is none
			// or the list is empty. Each child is cast to Device.
			private boolean hasShutterStateMode() {
				for(DataObject shutterChecked : shutters) {
					ShutterStateModeEnum shutterStateMode = ShutterStateModeEnum.getByName(((Device)shutterChecked).metadata.get(MetadataEnum.SHUTTER_STATE_MODE.id));
					if(shutterStateMode == null || !shutterStateMode.isNone()) {
						return true;
					}
				}
				return false;
			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				holder.lightStatus.setImageResource(R.drawable.stateindication_s_off);
				holder.shutterStatus.setImageResource(R.drawable.stateindication_s_shutterclosed);
				holder.shutterStatus.setVisibility(View.VISIBLE);
			}

		};
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(group), statusViewHolder.lightStatus, statusViewHolder);
		
		// Commands
		final CommandService commandService = manager.getBusinessService(CommandService.class);
		// Parsed once and captured by all five command runnables.
		final BaseIdentifier identifier = BaseIdentifier.parse(group);
		
		// Each command button wraps its CommandGroup call in a BackgroundOnClickListener around a
		// Runnable.
		lightOnButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			@Override
			public void run() {

				CommandGroup.turnOnLights(commandService, identifier);
				
			} /* End Runnable.run */
		}));
		
		lightOffButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			@Override
			public void run() {

				CommandGroup.turnOffLights(commandService, identifier);
				
			} /* End Runnable.run */
		}));
		
		shutterCloseButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			@Override
			public void run() {

				CommandGroup.closeShutters(commandService, identifier);
				
			} /* End Runnable.run */
		}));
		
		shutterStopButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			@Override
			public void run() {

				CommandGroup.stopShutter(commandService, identifier);
				
			} /* End Runnable.run */
		}));
		
		shutterOpenButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			@Override
			public void run() {

				CommandGroup.openShutter(commandService, identifier);
				
			} /* End Runnable.run */
		}));
		
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// The synthesis click handler reads these types; without energy, the section stays hidden
		// and no type is set.
		if(hasEnergy) {
			gasEnergy.setEnergyType(MultiEnergySynthesis.EnergyTypeEnum.GAS);
			waterEnergy.setEnergyType(MultiEnergySynthesis.EnergyTypeEnum.WATER);
			elecEnergy.setEnergyType(MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC);
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops status updates from reaching this popup's
		// views.
		unregisterStatusListener();
		super.onDestroy();
	}
	
	/**
	 * Pads a single-character number with a leading zero: 7 gives "07", 12 stays "12", and -5
	 * stays "-5" because it already has two characters.
	 */
	private String toString(int value) {
		String result = Integer.toString(value);
		if(result.length() == 1) {
			result = 0 + result;
		}
		return result;
	}
}
