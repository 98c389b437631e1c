/*
 * Static helpers for a further shutter category. Each action is forwarded as one CommandEnum code
 * through the inherited sendCommand, with no argument for open, close, stop and the steps, one int
 * for the position target and step delta, and one boolean for automation. The helpers share no
 * state.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.shutter;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandOtherShutter extends AbstractCommand
{
	public static final void open(final CommandService commandService, final BaseIdentifier identifier)
	{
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
		// The position level is forwarded unchanged as the single argument.
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTER_SETPOSITIONTARGET, level);
	}
	
	public static final void setPositionStepDelta(final CommandService commandService, final BaseIdentifier identifier, final int level)
	{
		// The step delta is an int sent alone under its own code, separate from the absolute
		// position target.
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTER_SETPOSITIONSTEPDELTA, level);
	}
	
	public static final void positionStepUp(final CommandService commandService, final BaseIdentifier identifier)
	{
		// Position steps carry no payload, so the command code alone tells the receiver the
		// direction.
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTER_POSITIONSTEPUP);
	}
	
	public static final void positionStepDown(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.MIXEDSHUTTER_POSITIONSTEPDOWN);
	}
	
	public static final void setShutterAutomationActivation(final CommandService commandService, final BaseIdentifier identifier , final boolean active)
	{
		// Toggles automation with a boolean argument; passing false sends a disable request rather
		// than skipping the call.
		sendCommand(commandService, identifier, CommandEnum.OTHERSHUTTER_AUTOMATION_ACTIVATION, active);
	}
}
