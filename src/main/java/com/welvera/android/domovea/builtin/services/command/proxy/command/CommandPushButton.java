package com.welvera.android.domovea.builtin.services.command.proxy.command;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

/**
 * Command proxy for pushbutton service
 * 
 * 
 */
public class CommandPushButton extends AbstractCommand {
	
	/**
	 * Send the command to start the execution of a push button (value = true)
	 * 
	 * @param service the command service to use
	 * @param pushButtonId the unique id of this instance of push button command
	 */
	public static void start(CommandService service, BaseIdentifier pushButtonId) {
		// Start and stop share PUSHBUTTON_SETTARGET and differ only in the boolean: true starts
		// and false stops. Swapping the values would invert the button's behaviour.
		sendCommand(service, pushButtonId, CommandEnum.PUSHBUTTON_SETTARGET, true);
	}
	
	/**
	 * Send the command to stop the execution of a push button (value = false)
	 * 
	 * @param service the command service to use
	 * @param pushButtonId the unique id of this instance of push button command
	 */
	public static void stop(CommandService service, BaseIdentifier pushButtonId) {
		sendCommand(service, pushButtonId, CommandEnum.PUSHBUTTON_SETTARGET, false);
	}
}
