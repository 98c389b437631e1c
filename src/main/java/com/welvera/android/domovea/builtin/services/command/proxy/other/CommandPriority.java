/*
 * Starts and stops a priority on a device by sending one PRIORITY_SETPRIORITYSTATETARGET command
 * whose value is a PriorityStateEnum constant.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.other;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.builtin.services.status.other.PriorityStateEnum;

public class CommandPriority extends AbstractCommand {

	/**
	 * Start uses BEGIN_PRIORITY_OFF_OR_UP and stop uses END_PRIORITY. The enum constant itself is
	 * passed, not a numeric id as CommandBinaryLight sends for its timer state.
	 */
	public static void start(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.PRIORITY_SETPRIORITYSTATETARGET, PriorityStateEnum.BEGIN_PRIORITY_OFF_OR_UP);
	}

	public static void stop(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.PRIORITY_SETPRIORITYSTATETARGET, PriorityStateEnum.END_PRIORITY);
	}

}
