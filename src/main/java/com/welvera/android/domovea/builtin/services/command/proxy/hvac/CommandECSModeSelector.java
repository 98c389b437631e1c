/*
 * Controls an ECS mode selector. restart sends a derogate command with no parameter. The three
 * switch methods all send ECSMODESELECTOR_SETPRIORITYSTATETARGET and differ only in the
 * PriorityStateEnum value passed.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.builtin.services.status.other.PriorityStateEnum;

public class CommandECSModeSelector extends AbstractCommand {
	
	public static void restart(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.ECSMODESELECTOR_DEROGATE);
		
	}
	
	/**
	 * switchOff passes BEGIN_PRIORITY_ON_OR_DOWN and switchOn passes BEGIN_PRIORITY_OFF_OR_UP;
	 * keep these pairings intact if that enum changes.
	 */
	public static void switchOff(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.ECSMODESELECTOR_SETPRIORITYSTATETARGET, PriorityStateEnum.BEGIN_PRIORITY_ON_OR_DOWN);
		
	}

	
	public static void switchOn(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.ECSMODESELECTOR_SETPRIORITYSTATETARGET, PriorityStateEnum.BEGIN_PRIORITY_OFF_OR_UP);
		
	}

	
	/**
	 * Automatic mode is expressed as the END_PRIORITY value on the same command, not as a separate
	 * command.
	 */
	public static void switchAutomatic(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.ECSMODESELECTOR_SETPRIORITYSTATETARGET, PriorityStateEnum.END_PRIORITY);
		
	}

}
