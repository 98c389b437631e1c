/*
 * Forwards a command to the server connector held by the shared ServicesContext singleton and
 * returns that connector's response.
 */
package com.welvera.android.domovea.builtin.services.command;

import android.content.Context;
import android.util.Log;

import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.command.response.CommandResponse;

public class ServerConnectorCommandServicePolicy implements CommandServicePolicy {

	private static final String TAG = CommandServiceImpl.class.getName();
	
	@Override
	public CommandResponse sendCommand(Context context,	Command command) {
		
		final ServicesContext currentContext = ServicesContext.getInstance();
		CommandResponse commandResponse;

		// Read at send time, so a connector set after this policy was built is still used.
		final ServerConnector currentServerConnector = currentContext.currentConnector;
		
		// With no connector this logs a warning and returns a not-executed response instead of
		// throwing.
		if(currentServerConnector == null){
			Log.w(TAG, "Not connected. Could not send the command");
			commandResponse = new CommandResponse(false);
		}

		else{
			commandResponse = currentServerConnector.sendCommand(command);
		}

		return commandResponse;
	}

}
