/*
 * Sends commands to a plain thermostat: two parameterless setpoint steps and four target-mode
 * setters, each a single inherited sendCommand call. Unlike the heating/cooling variants, it has
 * no heating/cooling selection. Its mode command, THERMOSTAT_SETTARGETMODE, is the same one
 * CommandGroup sends to a group identifier.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandThermostat extends AbstractCommand {
	
	
	public static void setPointStepUp(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.THERMOSTAT_SETPOINTSTEPUP);
		
	}
	
	public static void setPointStepDown(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.THERMOSTAT_SETPOINTSTEPDOWN);
		
	}
	
	
	/**
	 * Only the HVACModeParamEnum constant differs among the four mode setters.
	 */
	public static void setComfortMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.COMFORT);
		
	}
	
	public static void setEconomyMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.ECONOMY);
		
	}
	
	public static void setStandbyMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.STANDBY);
		
	}
	
	
	public static void setBuildingProtectionMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.BUILDING_PROTECTION);
		
	}

	

	

	
}
