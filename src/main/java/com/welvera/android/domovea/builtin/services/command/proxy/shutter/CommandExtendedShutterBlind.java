/*
 * Stateless static helpers for another shutter type that sends movement, position and inclination
 * commands through a CommandService. Position stepping and plain stepping are separate command
 * codes, and both are sent without arguments. Targets are sent as a single int level and the
 * automation switch as a single boolean, each passed straight to the inherited sendCommand with
 * the identifier.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.shutter;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandExtendedShutterBlind extends AbstractCommand
{
	public static void positionStepUp(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTER_POSITIONSTEPUP);
	}
	
	public static void positionStepDown(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTER_POSITIONSTEPDOWN);
	}
	
	public static final void stepUp(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTERBLIND_STEPUP);
	}
	
	public static final void stepDown(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTERBLIND_STEPDOWN);
	}
	
	public static void setPositionTarget(final CommandService commandService, final BaseIdentifier identifier, final int level)
	{
		// The level goes out as given; any valid range is not enforced here.
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTER_SETPOSITIONTARGET, level);
	}
	
	public static void setInclinaisonTarget(final CommandService commandService, final BaseIdentifier identifier, final int level)
	{
		// The inclination level is passed as the only argument, unchanged.
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTERBLIND_SETINCLINATION, level);
	}
	
	public static final void setShutterAutomationActivation(final CommandService commandService, final BaseIdentifier identifier , final boolean active)
	{
		// Passing false disables automation through the same command code that true uses to enable
		// it.
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTERBLIND_AUTOMATION_ACTIVATION, active);
	}
}
