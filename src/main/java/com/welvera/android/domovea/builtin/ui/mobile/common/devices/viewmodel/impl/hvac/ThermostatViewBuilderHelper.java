/*
 * Drives a plain thermostat view on top of the shared thermostat view builder. Its step and mode
 * actions each send one command through CommandThermostat, using an identifier parsed from the
 * device at call time. The building-protection image uses the heating image unless the status is a
 * StatusHeatingCoolingThermostat.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandThermostat;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.hvac.AbstractStatusThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusHeatingCoolingThermostat;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;

public class ThermostatViewBuilderHelper extends AbstractThermostatViewBuilderHelper {

	public ThermostatViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
		super(dataObject, commandService, statusService, resourceService, statusListener, imageWorker, resources);
	}

	/**
	 * A StatusHeatingCoolingThermostat still picks heating or cooling from its mode, and a null
	 * mode throws NullPointerException. Every other status gets the heating image.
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
	 * Step down and step up go through CommandThermostat, not the heating/cooling command proxy.
	 */
	@Override
	public void lessAction() {
		CommandThermostat.setPointStepDown(commandService, BaseIdentifier.parse(dataObject));
	}

	@Override
	public void moreAction() {
		CommandThermostat.setPointStepUp(commandService, BaseIdentifier.parse(dataObject));
	}

	/**
	 * Each mode action sends one mode command for this device, with the identifier parsed from the
	 * device each time.
	 */
	@Override
	protected void comfortAction() {
		CommandThermostat.setComfortMode(commandService, BaseIdentifier.parse(dataObject));
	}

	@Override
	protected void economyAction() {
		CommandThermostat.setEconomyMode(commandService, BaseIdentifier.parse(dataObject));
	}

	@Override
	protected void standbyAction() {
		CommandThermostat.setStandbyMode(commandService, BaseIdentifier.parse(dataObject));
	}

	@Override
	protected void buildingProtectionAction() {
		CommandThermostat.setBuildingProtectionMode(commandService, BaseIdentifier.parse(dataObject));
	}

}
