/*
 * Routes each command to a delivery policy chosen by its command type: SIP commands go to a policy
 * wrapping the door phone client, and server commands go to a policy that uses the current server
 * connector. The policy map is built once in the constructor. getServerType reads the connector
 * held by the shared ServicesContext singleton and returns null while none is set.
 */
package com.welvera.android.domovea.builtin.services.command;

import android.content.Context;

import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.command.response.CommandResponse;

import java.util.HashMap;
import java.util.Map;

public class CommandServiceImpl implements CommandService {

	private static final String TAG = CommandServiceImpl.class.getName();
	
	private final Map<CommandTypeEnum, CommandServicePolicy> commandServicePolicies;

	private final Context context;
	private final DoorphoneSIPClientService doorphoneSIPClientService;
	
	public CommandServiceImpl(Context context, final DoorphoneSIPClientService doorphoneSIPClientService ) {
		this.context = context;
		this.doorphoneSIPClientService = doorphoneSIPClientService;
	
		// Must run after the door phone client is assigned, because the SIP policy captures that
		// field when it is built.
		commandServicePolicies = preLoadedCommandServicePolicies();
	}

	private Map<CommandTypeEnum, CommandServicePolicy> preLoadedCommandServicePolicies() {
		Map<CommandTypeEnum, CommandServicePolicy> commandServicePolicies = new HashMap<CommandTypeEnum, CommandServicePolicy>(2);
		
		commandServicePolicies.put(CommandTypeEnum.SIP, new SIPCommandServicePolicy(doorphoneSIPClientService));
		commandServicePolicies.put(CommandTypeEnum.SERVER, new ServerConnectorCommandServicePolicy());
		
		return commandServicePolicies;
	}

	@Override
	public CommandResponse sendCommand(Command command) {
		
		// The policy is picked from the type carried by teCommand, not from the Command subclass.
		CommandServicePolicy commandServicePolicy = getCommandServicePolicy(command.teCommand.commandType);
		
		return commandServicePolicy.sendCommand(context, command);
	}

	private CommandServicePolicy getCommandServicePolicy(CommandTypeEnum commandType) {
		CommandServicePolicy policy = commandServicePolicies.get(commandType);

		// A type with no policy, such as a null command type, fails here instead of returning a
		// null policy.
		if (policy == null) throw new IllegalStateException("No default policy, a type of command must be definied or attibuted for the current command.");
		
		return policy;
	}

	@Override
	public ServerType getServerType() {
		ServicesContext currentContext = ServicesContext.getInstance();
		ServerConnector currentServerConnector = currentContext.currentConnector;

		if(currentServerConnector == null) {
			return null;
		}

		else {
			return currentServerConnector.getServerType();
		}
	}

}
