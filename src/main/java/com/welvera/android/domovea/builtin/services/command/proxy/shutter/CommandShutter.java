/*
 * Static helpers for a basic shutter that sends open, close and stop as bare command codes and the
 * automation switch with one boolean, all through the inherited sendCommand for the identified
 * device. There is no position or inclination control at this level.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.shutter;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandShutter extends AbstractCommand
{
	public static final void open(final CommandService commandService, final BaseIdentifier identifier)
	{
		// Open, close and stop add no arguments, so the target device is identified only by the
		// identifier parameter.
		sendCommand(commandService, identifier, CommandEnum.SHUTTER_OPEN);
	}
	
	public static final void close(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.SHUTTER_CLOSE);
	}
	
	public static final void stop(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.SHUTTER_STOP);
	}
	
	public static final void setShutterAutomationActivation(final CommandService commandService, final BaseIdentifier identifier , final boolean active)
	{
		// The boolean is the only argument and selects whether automation is enabled or disabled.
		sendCommand(commandService, identifier, CommandEnum.SHUTTER_AUTOMATION_ACTIVATION, active);
	}
}
