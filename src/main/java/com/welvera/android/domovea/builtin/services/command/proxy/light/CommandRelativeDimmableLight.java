/*
 * Sends relative dimming commands for a light: step up, step down and stop, each a value-less
 * command through the inherited sendCommand helper. None of them carries a level or step size, and
 * stop is a separate command type rather than a value of a step command.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.light;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandRelativeDimmableLight extends AbstractCommand {

	public static void stop(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.RELATIVEDIMMABLELIGHT_STOP);
	}

	public static void stepUp(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.RELATIVEDIMMABLELIGHT_STEPUP);
	}

	public static void stepDown(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.RELATIVEDIMMABLELIGHT_STEPDOWN);
	}

}
