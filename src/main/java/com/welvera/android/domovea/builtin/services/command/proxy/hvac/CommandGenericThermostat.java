/*
 * Drives a generic thermostat through the inherited sendCommand, one stateless call per method. It
 * offers two parameterless setpoint steps, four target-mode setters that pass an
 * HVACModeParamEnum, and two heating/cooling setters that pass a HeatingCoolingModeParamEnum.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

/**
 * Same method set as the heating/cooling thermostat, but with GENERICTHERMOSTAT commands. Keep
 * the two classes aligned when adding a mode.
 */
public class CommandGenericThermostat  extends AbstractCommand {
	
	
	/**
	 * Step commands carry no parameter; the direction is encoded in the CommandEnum alone.
	 */
	public static void setPointStepUp(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.GENERICTHERMOSTAT_SETPOINTSTEPUP);
		
	}
	
	public static void setPointStepDown(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.GENERICTHERMOSTAT_SETPOINTSTEPDOWN);
		
	}
	
	
	/**
	 * All four mode setters share GENERICTHERMOSTAT_SETTARGETMODE and differ only in the
	 * HVACModeParamEnum constant.
	 */
	public static void setComfortMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.GENERICTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.COMFORT);
		
	}
	
	public static void setEconomyMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.GENERICTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.ECONOMY);
		
	}
	
	public static void setStandbyMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.GENERICTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.STANDBY);
		
	}
	
	
	public static void setBuildingProtectionMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.GENERICTHERMOSTAT_SETTARGETMODE, HVACModeParamEnum.BUILDING_PROTECTION);
		
	}
	
	/**
	 * Heating and cooling go through SETHEATINGCOOLINGMODE, separate from the target-mode command,
	 * so changing the mode and changing heating/cooling are two distinct sends.
	 */
	public static void setHeatingMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.GENERICTHERMOSTAT_SETHEATINGCOOLINGMODE, HeatingCoolingModeParamEnum.HEATING);
		
	}
	
	public static void setCoolingMode(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.GENERICTHERMOSTAT_SETHEATINGCOOLINGMODE, HeatingCoolingModeParamEnum.COOLING);
		
	}
	
	
	
}
