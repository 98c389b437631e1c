/*
 * The widest set of static command helpers in this group, covering open, close and stop, position
 * targets, a position step delta, position steps, inclination targets, plain steps and the
 * automation switch. Every helper forwards exactly one CommandEnum code and at most one argument
 * to the inherited sendCommand for the given identifier. Commands with an int parameter send it
 * unchanged. The argumentless ones rely entirely on the command code to express the action, so the
 * order of calls is left to the caller.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.shutter;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandMixedShutterBlind extends AbstractCommand
{
	public static final void open(final CommandService commandService, final BaseIdentifier identifier)
	{
		// Open, close and stop take only the service and identifier and add no payload to the
		// command.
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_OPEN);
	}
	
	public static final void close(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_CLOSE);
	}
	
	public static final void stop(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_STOP);
	}
	
	public static final void setPositionTarget(final CommandService commandService, final BaseIdentifier identifier, final int level)
	{
		// Sends the absolute position as a single int, unchanged and unchecked.
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_SETPOSITIONTARGET, level);
	}
	
	public static final void setPositionStepDelta(final CommandService commandService, final BaseIdentifier identifier, final int level)
	{
		// Sends an int step delta under its own command code. Despite the parameter name, this
		// value is separate from the absolute position level.
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_SETPOSITIONSTEPDELTA, level);
	}

	public static final void positionStepUp(final CommandService commandService, final BaseIdentifier identifier)
	{
		// Position steps send no argument, so the size of each step is not chosen by this call.
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_POSITIONSTEPUP);
	}
	
	public static final void positionStepDown(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_POSITIONSTEPDOWN);
	}
	
	public static final void setInclinaisonTarget(final CommandService commandService, final BaseIdentifier identifier, final int level)
	{
		// The inclination level is passed through as the only argument, with no range check here.
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_SETINCLINAISONTARGET, level);
	}
	
	public static final void stepUp(final CommandService commandService, final BaseIdentifier identifier)
	{
		// Plain steps use command codes distinct from the position steps above.
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_STEPUP);
	}
	
	public static final void stepDown(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_STEPDOWN);
	}
	
	public static final void setShutterAutomationActivation(final CommandService commandService, final BaseIdentifier identifier , final boolean active)
	{
		// A true value enables automation and false disables it, both through this one command
		// code.
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTERBLIND_AUTOMATION_ACTIVATION, active);
	}
}
