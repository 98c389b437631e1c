/*
 * Builds dashboard buttons that switch every thermostat of the group held in dataObject to one
 * heating mode: comfort, economy, standby or building protection. Each getter returns a new
 * clickable button config that pairs a drawable and a localized label with a Runnable. The
 * Runnable sends the group command through commandService only when the button is clicked. The
 * parent helper's name and image hooks are overridden to give no name resource and one fixed
 * neutral image.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusGroup;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class DashboardThermostatGroupHelper extends DashboardGroupHelper {


	/**
	 * The constructor passes every argument straight to the parent; the dataObject, commandService
	 * and resources fields used below come from that parent.
	 */
	public DashboardThermostatGroupHelper(DataObject dataObject, CommandService commandService,
										  StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker,
										  Resources resources) {
		super(dataObject, commandService, statusService, statusListener, imageWorker, resources);

	}

	public UIButtonCommandConf getComfortModeCommand() {
		// The label is resolved as soon as the config is built. The group identifier is parsed
		// from dataObject inside run(), so it reflects dataObject at click time, not at build
		// time.
		return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_comfortw, resources.getString(R.string.builtin_action_thermostat_heating_mode_comfort),	new Runnable() {
			@Override
			public void run() {
				CommandGroup.setAllThermostatComfortMode(commandService, BaseIdentifier.parse(dataObject));
			}
		});
	}

	public UIButtonCommandConf getEconomyModeCommand() {
		return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_ecow,	resources.getString(R.string.builtin_action_thermostat_heating_mode_eco), new Runnable() {
			@Override
			public void run() {
				CommandGroup.setAllThermostatEconomyMode(commandService, BaseIdentifier.parse(dataObject));
			}
		});
	}
	
	public UIButtonCommandConf getStandbyModeCommand() {
		return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_reducew, resources.getString(R.string.builtin_action_thermostat_heating_mode_standby), new Runnable() {
			@Override
			public void run() {
				CommandGroup.setAllThermostatStandbyMode(commandService, BaseIdentifier.parse(dataObject));
			}
		});
	}
	
	public UIButtonCommandConf getBuildingProtectionModeCommand() {
		return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_buildingprotectionheatingw,	resources.getString(R.string.builtin_action_thermostat_cooling_mode_building_protection_ruban),new Runnable() {
			@Override
			public void run() {
				CommandGroup.setAllThermostatBuildingProtectionMode(commandService, BaseIdentifier.parse(dataObject));
			}
		});
	}

	

	@Override
	protected Integer getNameId(StatusGroup status) {
		// The id is null whatever the status, so this helper gives no name resource.
		return null;
	}

	@Override
	protected Integer getImageId(StatusGroup status) {
		// The status is ignored, so the image stays the neutral thermostat state whatever mode the
		// group is in.
		return R.drawable.stateindication_thermostat_state_thermostatneutral;
	}

}
