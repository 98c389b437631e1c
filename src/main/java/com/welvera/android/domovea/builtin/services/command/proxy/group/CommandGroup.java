/*
 * Sends commands aimed at a group identifier rather than a single device, covering lights,
 * shutters and thermostat modes. Each method delegates in one line to the inherited sendCommand,
 * choosing a CommandEnum and, where needed, a parameter. Both light methods use SET_TARGET and
 * differ only in the boolean. The thermostat methods send THERMOSTAT_SETTARGETMODE with an
 * HVACModeParamEnum, the same command CommandThermostat sends for a single device.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.group;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HVACModeParamEnum;

public class CommandGroup extends AbstractCommand {
	
	/**
	 * Sends true on SET_TARGET; turnOffLights is the same call with false.
	 */
	public static void turnOnLights(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.SET_TARGET, true);
	
	}
	
	public static void turnOffLights(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.SET_TARGET, false);
	
	}
	
	/**
	 * Shutter commands carry no parameter, so the CommandEnum alone selects open, close or stop.
	 */
	public final static void openShutter(CommandService service, BaseIdentifier uid) {
		
		 sendCommand(service, uid, CommandEnum.SHUTTER_OPEN);
	}
	
	public final static void closeShutters(CommandService service, BaseIdentifier uid) {
		
		 sendCommand(service, uid, CommandEnum.SHUTTER_CLOSE);
	}
	
	
	public final static void stopShutter(CommandService service, BaseIdentifier uid) {
		
		 sendCommand(service, uid, CommandEnum.SHUTTER_STOP);
	}
	
	
	
	/**
	 * commandfilterid takes the place of uid in the other methods, and the mode constant is passed
	 * as the command parameter.
	 */
	public final static void setAllThermostatComfortMode(CommandService service, BaseIdentifier commandfilterid) {
		
		sendCommand(service, commandfilterid, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.COMFORT);
	
	}
	
	public final static void setAllThermostatEconomyMode(CommandService service, BaseIdentifier commandfilterid) {
		
		sendCommand(service, commandfilterid, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.ECONOMY);
	
	}
	
	public final static void setAllThermostatStandbyMode(CommandService service, BaseIdentifier commandfilterid) {
		
		sendCommand(service, commandfilterid, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.STANDBY);
	
	}
	
	public final static void setAllThermostatBuildingProtectionMode(CommandService service, BaseIdentifier commandfilterid) {
		
		sendCommand(service, commandfilterid, CommandEnum.THERMOSTAT_SETTARGETMODE, HVACModeParamEnum.BUILDING_PROTECTION);
	
	}
	

	
}
