/*
 * Static helpers that turn actions on a binary output into command requests. Each one picks a
 * CommandEnum code and hands it to the inherited sendCommand, together with the given
 * CommandService, the target identifier and at most one argument. No state is kept, so the helpers
 * can be called in any order.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.output;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.builtin.services.status.common.TimerStateEnum;
import com.welvera.open.client.enumerations.TimerMode;

public class CommandBinaryOutput extends AbstractCommand
{
	public static void switchOn(final CommandService commandService, final BaseIdentifier identifier)
	{
		// switchOn and switchOff send the same command code and differ only in the boolean target
		// passed with it.
		sendCommand(commandService, identifier, CommandEnum.BINARYOUTPUT_SETTARGET, true);
	}
	
	public static void switchOff(final CommandService commandService, final BaseIdentifier identifier)
	{
		sendCommand(commandService, identifier, CommandEnum.BINARYOUTPUT_SETTARGET, false);
	}
	
	public static void activateTimer(final CommandService commandService, final BaseIdentifier identifier)
	{
		// Sends the numeric id of the RUNNING timer state rather than the enum constant itself.
		sendCommand(commandService, identifier, CommandEnum.BINARYOUTPUT_SETTIMERSTATE, TimerStateEnum.RUNNING.id);
	}
	
	public static void configureTimer(final CommandService commandService, final BaseIdentifier identifier, final String configuration, final TimerMode timerMode)
	{
		// The configuration string and the mode's integer value are packed into a two-element
		// String array, configuration first; a mode whose value is 2 gives { configuration, "2" }.
		// A null timerMode throws NullPointerException here, before anything is sent.
		sendCommand(commandService, identifier, CommandEnum.BINARYOUTPUT_SETTIMERCONFIGURATION, new String[] { configuration, Integer.toString(timerMode.getValue())});
	}
}
