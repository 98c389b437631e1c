package com.welvera.android.domovea.builtin.services.command.proxy.command;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

/**
 * Command proxy for the pulse command
 * 
 *
 */
public class CommandPulseButton extends AbstractCommand {
	
	/**
	 * Send the command pulse to the server
	 * 
	 * @param service the command service to use
	 * @param id the unique id of this instance of pulse button command
	 */
	public static void pulse(CommandService service, BaseIdentifier id) {
		// A pulse carries no argument, unlike CommandPushButton, which sends a boolean target. One
		// call sends one command.
		sendCommand(service, id, CommandEnum.PULSEBUTTON_PULSE);
	}
}
