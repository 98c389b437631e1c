/*
 * Static helpers that send scene commands for the scene named by the identifier through a
 * CommandService. Launching passes a true flag, while learning sends the bare command code with no
 * argument.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.scene;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandScene extends AbstractCommand
{
	public static void play(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.SCENE_LAUNCH, true);
	}
	
	public static void learn(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.SCENE_LEARN);
	}
}
