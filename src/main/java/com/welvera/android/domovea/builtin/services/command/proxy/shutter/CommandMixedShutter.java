/*
 * Static helpers that send motion commands for a mixed shutter through the inherited sendCommand.
 * Open, close and stop carry no argument. Position targeting carries one int level, the two
 * position steps carry none, and the automation switch carries one boolean. Nothing is cached
 * between calls, so each call produces exactly one command request.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.shutter;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandMixedShutter extends AbstractCommand
{
	public static final void open(final CommandService commandService, final BaseIdentifier identifier)
	{
		// Open, close and stop are fire-and-forget requests; the result of sendCommand is not
		// returned to the caller.
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTER_OPEN);
	}
	
	public static final void close(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTER_CLOSE);
	}
	
	public static final void stop(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTER_STOP);
	}

	public static final void setPositionTarget(final CommandService commandService, final BaseIdentifier identifier, final int level)
	{
		// The int level is sent as the command's only argument, with no bounds check at this
		// point.
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTER_SETPOSITIONTARGET, level);
	}
	
	public static void positionStepUp(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTER_POSITIONSTEPUP);
	}
	
	public static void positionStepDown(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTER_POSITIONSTEPDOWN);
	}
	
	public static final void setShutterAutomationActivation(final CommandService commandService, final BaseIdentifier identifier , final boolean active)
	{
		// The boolean is sent as the only argument, so one call can either enable or disable
		// automation.
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTER_AUTOMATION_ACTIVATION, active);
	}
}
