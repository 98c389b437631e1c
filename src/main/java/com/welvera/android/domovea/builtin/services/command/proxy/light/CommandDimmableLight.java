/*
 * Sends one level-set command for a dimmable light through the inherited sendCommand helper; the
 * int level is passed as given, with no range check or clamping here.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.light;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandDimmableLight extends AbstractCommand {

	public static void setLevel(CommandService commandService, BaseIdentifier id, int level) {
		sendCommand(commandService, id, CommandEnum.DIMMABLELIGHT_SETLOADLEVELTARGET, level);
	}

}
