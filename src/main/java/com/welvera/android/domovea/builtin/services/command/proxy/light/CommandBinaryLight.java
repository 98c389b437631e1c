/*
 * Static helpers that send binary light commands through a CommandService. Switching on and off
 * share one SET_TARGET command with true or false, and the timer methods use separate commands. No
 * state is kept between calls.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.light;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.builtin.services.status.common.TimerStateEnum;
import com.welvera.open.client.enumerations.TimerMode;

public class CommandBinaryLight extends AbstractCommand {

	public static void switchOn(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.SET_TARGET, true);
	}
	
	public static void switchOff(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.SET_TARGET, false);
	}
	
	/**
	 * Passes the numeric id of RUNNING rather than the enum constant, unlike the boolean values
	 * used for on and off.
	 */
	public static void activateTimer(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.SET_TIMER_STATE, TimerStateEnum.RUNNING.id);
	}
	
	/**
	 * The mode becomes its integer value as text so both entries fit one String array, duration
	 * first; for a mode whose getValue() is 1 the payload is {timerDuration, "1"}. A null
	 * timerMode throws NullPointerException before anything is sent.
	 */
	public static void configureTimer(CommandService commandService, BaseIdentifier id, String timerDuration, TimerMode timerMode) {
		// send command with the timer duration and corresponding timer mode
		sendCommand(commandService, id, CommandEnum.SET_TIMER_CONFIGURATION, new String[]{ timerDuration, Integer.toString(timerMode.getValue()) });
	}
	
}
