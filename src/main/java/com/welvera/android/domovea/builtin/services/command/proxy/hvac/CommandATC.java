/*
 * Adds per-mode default setpoint stepping for ATC thermostats on top of the heating/cooling
 * thermostat commands it inherits, so setPointStepUp and the mode setters can also be called
 * through this class. Every public method forwards to one of two private helpers, one per
 * direction. Each helper picks ATC_DEFAULT_STEPDOWN_TOMODE or ATC_DEFAULT_STEPUP_TOMODE and passes
 * the HVACModeParamEnum of the mode whose default is being adjusted.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;

public class CommandATC extends CommandHeatingCoolingThermostat {
	
	
	/**
	 * Sends the step-down command with modeParam as its parameter; the public wrappers fix
	 * modeParam to COMFORT, STANDBY, ECONOMY or BUILDING_PROTECTION.
	 */
	private static void defaultSetpointStepDownForMode(CommandService service, BaseIdentifier uid, HVACModeParamEnum modeParam) {
		
		sendCommand(service, uid, CommandEnum.ATC_DEFAULT_STEPDOWN_TOMODE, modeParam);
	}
	
	/**
	 * Mirrors the step-down helper, changing only the CommandEnum.
	 */
	private static void defaultSetpointStepUpForMode(CommandService service, BaseIdentifier uid, HVACModeParamEnum modeParam) {
		
		sendCommand(service, uid, CommandEnum.ATC_DEFAULT_STEPUP_TOMODE, modeParam);
	}
	
	/**
	 * Each mode has one down wrapper and one up wrapper, so adding a mode means adding both.
	 */
	public static void defaultComfortStepDown(CommandService service, BaseIdentifier uid) {
		
		defaultSetpointStepDownForMode(service, uid, HVACModeParamEnum.COMFORT);
	}

	public static void defaultComfortStepUp(CommandService service, BaseIdentifier uid) {
		
		defaultSetpointStepUpForMode(service, uid, HVACModeParamEnum.COMFORT);
	}
	
	

	public static void defaultStandbyStepDown(CommandService service, BaseIdentifier uid) {
		
		defaultSetpointStepDownForMode(service, uid, HVACModeParamEnum.STANDBY);
	}
	
	public static void defaultStandbyStepUp(CommandService service, BaseIdentifier uid) {
		
		defaultSetpointStepUpForMode(service, uid, HVACModeParamEnum.STANDBY);
	}
	
	
	
	public static void defaultEcoStepDown(CommandService service, BaseIdentifier uid) {
		
		defaultSetpointStepDownForMode(service, uid, HVACModeParamEnum.ECONOMY);
	}
	
	public static void defaultEcoStepUp(CommandService service, BaseIdentifier uid) {
		
		defaultSetpointStepUpForMode(service, uid, HVACModeParamEnum.ECONOMY);
	}
	
	
	public static void defaultBuildingProtectionStepDown(CommandService service, BaseIdentifier uid) {
		
		defaultSetpointStepDownForMode(service, uid, HVACModeParamEnum.BUILDING_PROTECTION);
	}

	public static void defaultBuildingProtectionStepUp(CommandService service, BaseIdentifier uid) {
		
		defaultSetpointStepUpForMode(service, uid, HVACModeParamEnum.BUILDING_PROTECTION);
	}
	
	
}
