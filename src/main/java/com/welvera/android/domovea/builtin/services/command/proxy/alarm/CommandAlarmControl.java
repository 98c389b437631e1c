/*
 * Activates an alarm control by sending ALARMCONTROLOLD_SETALARMTARGET with a single true flag;
 * the response is dropped, so callers cannot see whether it ran.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.alarm;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandAlarmControl extends AbstractCommand {

	public static void activate(CommandService commandService, BaseIdentifier identifier) {
		sendCommand(commandService, identifier, CommandEnum.ALARMCONTROLOLD_SETALARMTARGET, true);
	}
}
