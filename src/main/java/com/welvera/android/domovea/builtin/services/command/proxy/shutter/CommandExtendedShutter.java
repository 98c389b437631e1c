/*
 * Stateless static helpers for one shutter type, each mapping a single action to one CommandEnum
 * code and forwarding it to the inherited sendCommand with the target identifier. The step actions
 * carry no argument. Setting a position or an inclination carries one int level, and toggling
 * automation carries one boolean, so callers never build command payloads themselves.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.shutter;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandExtendedShutter extends AbstractCommand
{
	public static void positionStepUp(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTERBLIND_POSITIONSTEPUP);
	}
	
	public static void positionStepDown(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTERBLIND_POSITIONSTEPDOWN);
	}
	
	public static void stepUp(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTERBLIND_STEPUP);
	}
	
	public static void stepDown(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTERBLIND_STEPDOWN);
	}
	
	public static void setPositionTarget(final CommandService commandService, final BaseIdentifier identifier, final int level)
	{
		// The level is forwarded unchanged, because no range check or clamping happens at this
		// layer.
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTERBLIND_SETPOSITIONTARGET, level);
	}
	
	public static void setInclinaisonTarger(final CommandService commandService, final BaseIdentifier identifier, final int level)
	{
		// Takes the same single int argument as the position target but sends it under the
		// inclination command code.
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTERBLIND_SETINCLINATION, level);
	}
	
	public static final void setShutterAutomationActivation(final CommandService commandService, final BaseIdentifier identifier , final boolean active)
	{
		// One command code covers both switching automation on and switching it off; the boolean
		// chooses which.
		sendCommand(commandService, identifier, CommandEnum.EXTENDEDSHUTTER_AUTOMATION_ACTIVATION, active);
	}
}
