package com.welvera.android.domovea.builtin.services.command;

import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.services.command.response.CommandResponse;

/**
 * Code that builds Command objects depends only on this interface, not on the connection behind
 * it.
 */
public interface CommandService {

	/**
	 * Sends a <code>Command</code> to the current connected
	 * <code>ServerType</code>.
	 * 
	 * @param command the command to send
	 */
	CommandResponse sendCommand(Command command);

	/**
	 * Retrieves the current <code>ServerType</code>.
	 */
	ServerType getServerType();

}
