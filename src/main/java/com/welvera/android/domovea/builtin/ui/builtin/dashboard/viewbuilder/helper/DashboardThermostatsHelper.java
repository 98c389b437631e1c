/*
 * Builds the button configurations for a dashboard card that controls a whole group of
 * thermostats. Each getter pairs a drawable and a localized label with a Runnable. When the button
 * is clicked, the Runnable parses the model's data object into an identifier and sends one
 * group-wide heating mode command through the shared command service. The four modes are comfort,
 * economy, standby and building protection. Nothing is sent when a configuration is built; every
 * command is deferred until its Runnable runs.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

/**
 * 
 *         Implémentation du helper de groupe de chauffages.
 * 
 */
public class DashboardThermostatsHelper extends DashboardHelper {

	// ***************************************************************************************************
	// ATTRIBUTES
	// ***************************************************************************************************
	private final DashboardThermostatModel			dashboardThermostatModel;

	// ***************************************************************************************************
	// CONSTRUCTORS
	// ***************************************************************************************************
	public DashboardThermostatsHelper(final DashboardThermostatModel objectModel, final CommandService commandService,
			final StatusService statusService, final StatusSubsetListenerImpl statusListener,
			final InAppBitmapWorker imageWorker, final DomoveaResourceWorker resourceWorker,
			final ResourceIdByNameResolver resourceIdByNameResolver, final Resources resources) {
		super(objectModel, commandService, statusService, statusListener, imageWorker, resourceWorker,
				resourceIdByNameResolver, resources);
		// The model is kept here with its thermostat type so the runnables below can read its
		// dataObject directly when a button is clicked.
		dashboardThermostatModel = objectModel;
	}

	// ***************************************************************************************************
	// PUBLIC
	// ***************************************************************************************************
	/**
	 * Commandes
	 */
	public UIButtonCommandConf getComfortModeCommand() {
		return new UIClickableButtonCommandConf(R.drawable.builtin_dashboard_thermostat_b_comfortw, resources.getString(R.string.builtin_action_thermostat_heating_mode_comfort), new Runnable() {
			@Override
			public void run() {
				// The identifier is parsed on each click rather than once when the button is
				// built, so it always reflects the model's current dataObject.
				CommandGroup.setAllThermostatComfortMode(commandService, BaseIdentifier.parse(dashboardThermostatModel.dataObject));
			}
		});
	}

	/**
	 * Same pattern as the comfort command: economy drawable and label, and a deferred group
	 * command sent through commandService.
	 */
	public UIButtonCommandConf getEconomyModeCommand() {
		return new UIClickableButtonCommandConf(R.drawable.builtin_dashboard_thermostat_b_ecow, resources.getString(R.string.builtin_action_thermostat_heating_mode_eco), new Runnable() {
            @Override
            public void run() {
                CommandGroup.setAllThermostatEconomyMode(commandService, BaseIdentifier.parse(dashboardThermostatModel.dataObject));
            }
        });
	}

	/**
	 * Standby button; its drawable comes from the state indication set rather than the dashboard
	 * set used by the other buttons.
	 */
	public UIButtonCommandConf getStandbyModeCommand() {
		return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_reducew, resources.getString(R.string.builtin_action_thermostat_heating_mode_standby), new Runnable() {
            @Override
            public void run() {
                CommandGroup.setAllThermostatStandbyMode(commandService, BaseIdentifier.parse(dashboardThermostatModel.dataObject));
            }
        });
	}

	public UIButtonCommandConf getBuildingProtectionModeCommand() {
		return new UIClickableButtonCommandConf(R.drawable.builtin_dashboard_stateindication_thermostat_b_buildingprotectionheatingw, resources.getString(R.string.builtin_action_thermostat_cooling_mode_building_protection_ruban), new Runnable() {
            @Override
            public void run() {
                // The identifier comes from the same data object as the other three modes, so all
                // four buttons act on one thermostat group.
                CommandGroup.setAllThermostatBuildingProtectionMode(commandService, BaseIdentifier.parse(dashboardThermostatModel.dataObject));
            }
        });
	}

}
