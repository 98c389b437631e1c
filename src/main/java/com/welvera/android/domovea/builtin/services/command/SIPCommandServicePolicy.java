/*
 * Delivers door phone commands by mapping the command's teCommand to one call on the door phone
 * SIP client, using the first parameter as the peer number.
 */
package com.welvera.android.domovea.builtin.services.command;

import android.content.Context;

import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.command.response.CommandResponse;

public class SIPCommandServicePolicy implements CommandServicePolicy {

	private DoorphoneSIPClientService doorphoneService;
	
	public SIPCommandServicePolicy(DoorphoneSIPClientService doorphoneService) {
		this.doorphoneService = doorphoneService;
		
	}

	@Override
	public CommandResponse sendCommand(Context context, Command command) {

		// The first parameter is cast to String, so a value of any other type throws
		// ClassCastException before any call is made.
		String peerNumber = (String) command.params.get(0).commandParameterValue; 

		switch (command.teCommand) {

		case DOORPHONE_SIP_CALL_HANGUP:
			doorphoneService.hangupCall(peerNumber);
			break;

		case DOORPHONE_SIP_CALL_REJECTED:
			doorphoneService.rejectIncomingCall(peerNumber);
			break;

		case DOORPHONE_SIP_CALL_IGNORE:
			doorphoneService.ignoreIncomingCall(peerNumber);
			break;

		case DOORPHONE_SIP_DOORLIGHT:
			doorphoneService.turnOnTheLight(peerNumber);
			break;

		case DOORPHONE_SIP_DOOROPENER:
			doorphoneService.openTheDoor(peerNumber);
			break;

		case DOORPHONE_SIP_ACCEPT_CALL:
			doorphoneService.acceptIncomingCall(peerNumber);
			break;

		case DOORPHONE_SIP_OUTCOMING_CALL:
			doorphoneService.doOutcomingCall(peerNumber);
			break;

		// Any command outside these seven throws, so no response is produced for it.
		default:
			throw new IllegalStateException("No service defined for " + command.teCommand + " command");
		}

		// Every handled command reports executed once the client call returns; nothing from the
		// call itself is checked.
		return new CommandResponse(true);
	}
}
