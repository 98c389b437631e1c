/*
 * Sends heating/cooling thermostat commands through the inherited sendCommand. It is also the base
 * class of CommandATC, which makes these static methods reachable through that class. The setpoint
 * steps carry no parameter. The four mode setters pass an HVACModeParamEnum on
 * HEATINGCOOLINGTHERMOSTAT_SETTARGETMODE, and the heating/cooling setters pass a
 * HeatingCoolingModeParamEnum on a separate command.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandHeatingCoolingThermostat extends AbstractCommand {
	
	
	/**
	 * The step direction lives in the CommandEnum; no amount is passed.
	 */
	public static void setPointStepUp(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETPOINTSTEPUP);
		
	}
	
	public static void setPointStepDown(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETPOINTSTEPDOWN);
		
	}
	
	
	/**
	 * The method set mirrors CommandGenericThermostat with HEATINGCOOLINGTHERMOSTAT commands, so a
	 * mode added here needs a matching method there.
	 */
	public static void setComfortMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.COMFORT);
		
	}
	
	public static void setEconomyMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.ECONOMY);
		
	}
	
	public static void setStandbyMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.STANDBY);
		
	}
	
	
	public static void setBuildingProtectionMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.BUILDING_PROTECTION);
		
	}
	
	/**
	 * HEATING carries id 1 and COOLING id 0 in HeatingCoolingModeParamEnum.
	 */
	public static void setHeatingMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETHEATINGCOOLINGMODE, HeatingCoolingModeParamEnum.HEATING);
		
	}
	
	public static void setCoolingMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETHEATINGCOOLINGMODE, HeatingCoolingModeParamEnum.COOLING);
		
	}

	
	
	
}
