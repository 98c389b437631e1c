/*
 * Drives a heating/cooling thermostat view on top of the shared thermostat view builder, supplying
 * the commands its buttons send. Each command goes through CommandHeatingCoolingThermostat with
 * the identifier parsed from the device at call time. It also picks the building-protection image
 * from the heating/cooling mode in the status, and adds two buttons that switch the device to
 * heating or cooling.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandHeatingCoolingThermostat;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.hvac.AbstractStatusThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusHeatingCoolingThermostat;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;

public class HeatingCoolingThermostatViewBuilderHelper extends AbstractThermostatViewBuilderHelper {

	public HeatingCoolingThermostatViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
		super(dataObject, commandService, statusService, resourceService, statusListener, imageWorker, resources);
	}

	/**
	 * Only a heating/cooling status can choose the cooling image: HEATING gives the heating image
	 * and any other mode gives the cooling one. Any other status type falls back to heating, and a
	 * null heatingCoolingMode throws NullPointerException from mode.equals.
	 */
	@Override
	protected int findImageIdForBuildingProtection(AbstractStatusThermostat status) {
		int imageId;
		if (status instanceof StatusHeatingCoolingThermostat) {
			HeatingCoolingModeParamEnum mode = ((StatusHeatingCoolingThermostat)status).heatingCoolingMode;
			if (mode.equals(HeatingCoolingModeParamEnum.HEATING)) {
				imageId = R.drawable.stateindication_thermostat_state_buildingprotectionheating;
			} else {
				imageId = R.drawable.stateindication_thermostat_state_buildingprotectioncooling;
			}
		} else {
			imageId = R.drawable.stateindication_thermostat_state_buildingprotectionheating;
		}
		return imageId;
	}

	/**
	 * Each action parses a fresh identifier from the device and sends a single command through the
	 * shared command service.
	 */
	@Override
	public void lessAction() {
		CommandHeatingCoolingThermostat.setPointStepDown(commandService, BaseIdentifier.parse(dataObject));
	}

	@Override
	public void moreAction() {
		CommandHeatingCoolingThermostat.setPointStepUp(commandService, BaseIdentifier.parse(dataObject));
	}

	/**
	 * Each mode action sends one mode-change command to this device through the heating/cooling
	 * proxy.
	 */
	@Override
	protected void comfortAction() {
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

	/**
	 * Builds a new button config per call; the heating command is sent only when the runnable is
	 * run.
	 */
	public UIButtonCommandConf getHeatingModeCommand() {
		return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_heating, resources.getString(R.string.label_heatingCooling_action_modeChaud), new Runnable() {
			public void run() {
				CommandHeatingCoolingThermostat.setHeatingMode(commandService, BaseIdentifier.parse(dataObject));	
			}
		});
	}

	/**
	 * Same pattern as the heating button, with the cooling drawable, label and command.
	 */
	public UIButtonCommandConf getCoolingModeCommand() {
		return new UIClickableButtonCommandConf(R.drawable.stateindication_thermostat_b_cooling, resources.getString(R.string.label_heatingCooling_action_modeFroid), new Runnable() {
			public void run() {
				CommandHeatingCoolingThermostat.setCoolingMode(commandService, BaseIdentifier.parse(dataObject));
			}
		});
	}
}
