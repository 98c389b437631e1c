/*
 * Static helpers for a shutter blind that sends up and down steps as bare command codes and
 * toggles automation with one boolean. Every call goes straight to the inherited sendCommand with
 * the given identifier and keeps no state.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.shutter;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandShutterBlind extends AbstractCommand
{
	public static void stepUp(final CommandService commandService, final BaseIdentifier identifier)
	{
		// Each call sends a single step request; repeated calls send repeated commands.
		sendCommand(commandService, identifier, CommandEnum.SHUTTERBLIND_STEPUP);
	}
	
	public static void stepDown(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.SHUTTERBLIND_STEPDOWN);
	}
	
	public static final void setShutterAutomationActivation(final CommandService commandService, final BaseIdentifier identifier , final boolean active)
	{
		sendCommand(commandService, identifier, CommandEnum.SHUTTERBLIND_AUTOMATION_ACTIVATION, active);
	}
}
