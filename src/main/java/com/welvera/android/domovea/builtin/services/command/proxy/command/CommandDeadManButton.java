package com.welvera.android.domovea.builtin.services.command.proxy.command;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

/**
 * Command proxy for the dead man command
 * 
 * The dead man command allows to execute an action (open, close, stop)
 * 
 *
 */
public class CommandDeadManButton extends AbstractCommand {
	
	/**
	 * Send the command open to the server
	 * 
	 * @param service the command service to use
	 * @param id the unique id of this instance of deadman button command
	 */
	public static void open(CommandService service, BaseIdentifier id) {
		// Open, close and stop map to separate command values and carry no argument. The class
		// holds no state, so each call sends exactly one command, independent of earlier calls.
		sendCommand(service, id, CommandEnum.DEADMANBUTTON_OPEN);
	}
	
	/**
	 * Send the command close to the server
	 * 
	 * @param service the command service to use
	 * @param id the unique id of this instance of deadman button command
	 */
	public static void close(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.DEADMANBUTTON_CLOSE);
	}
	
	/**
	 * Send the command stop to the server
	 * 
	 * @param service the command service to use
	 * @param id the unique id of this instance of deadman button command
	 */
	public static void stop(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.DEADMANBUTTON_STOP);
	}
}
