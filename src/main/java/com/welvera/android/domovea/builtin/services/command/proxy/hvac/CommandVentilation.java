/*
 * Controls a ventilation unit's speed, on/off target, timer state, timer configuration and boost
 * speed, each forwarded as one sendCommand call. The parameters go out in different shapes: an int
 * for speed, a boolean for on/off, the RUNNING id for the timer, a two-string array for the timer
 * configuration, and a decimal string for the boost speed.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.builtin.services.status.common.TimerStateEnum;
import com.welvera.open.client.enumerations.TimerMode;

public class CommandVentilation extends AbstractCommand {
	
	public static void setSpeed(CommandService service, BaseIdentifier uid, int speedLevel) {
		
		sendCommand(service, uid, CommandEnum.VENTILATION_SETSPEED, speedLevel);
		
	}
	
	public static void switchOn(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.VENTILATION_SETTARGET, true);
		
	}

	public static void switchOff(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.VENTILATION_SETTARGET, false);
		
	}
	
	public static void activateTimer(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.SET_TIMER_STATE, TimerStateEnum.RUNNING.id);
		
	}
	
	/**
	 * Array order matters: activationTime comes first, then the timer mode's integer value as a
	 * decimal string.
	 */
	public static void configureTimer(CommandService service, BaseIdentifier uid, String activationTime, TimerMode timerMode) {
		
		sendCommand(service, uid, CommandEnum.SET_TIMER_CONFIGURATION, new String[]{activationTime,Integer.toString(timerMode.getValue())});
		
	}
	
	/**
	 * Auto-unboxing throws NullPointerException when selectedBoostSpeed is null; a value of 3 is
	 * sent as "3".
	 */
	public static void setBoostSpeed(CommandService service, BaseIdentifier uid, Integer selectedBoostSpeed) {
		sendCommand(service, uid, CommandEnum.SET_BOOST_SPEED, Integer.toString(selectedBoostSpeed));
	}
	
}
