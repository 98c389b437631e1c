package com.welvera.android.domovea.builtin.services.command.proxy.camera;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

/**
 * 
 * Command class for doorphone services
 *
 */
public class CommandSIPCamera extends AbstractCommand {

	/**
	 * send the command to answer an incoming call
	 * @param service the command service to use
	 * @param id the unique identifier of the SIP Camera 
	 * @param caller the peer number
	 */
	public static void acceptIncomingCall(CommandService service, BaseIdentifier id, String caller) {
		// Every doorphone command takes the caller string as its only argument, unchanged. Nothing
		// here checks it for null or empty.
		sendCommand(service, id, CommandEnum.DOORPHONE_SIP_ACCEPT_CALL, caller);
	}
	
	/**
	 * send the command to hangup a phone call
	 * @param service the command service to use
	 * @param id the unique identifier of the SIP Camera 
	 * @param caller the peer number
	 */
	public static void hangupCall(CommandService service, BaseIdentifier id, String caller) {
		sendCommand(service, id, CommandEnum.DOORPHONE_SIP_CALL_HANGUP, caller);
	}
	
	/**
	 * send the command to reject an incoming phone call
	 * @param service the command service to use
	 * @param id the unique identifier of the SIP Camera 
	 * @param caller the peer number
	 */
	public static void rejectIncomingCall(CommandService service, BaseIdentifier id, String caller) {
		// Reject and ignore are separate command values with the same argument. Sending one in
		// place of the other changes which command reaches the service.
		sendCommand(service, id, CommandEnum.DOORPHONE_SIP_CALL_REJECTED, caller);
	}
	
	/**
	 * send the command to ignore an incoming phone call
	 * @param service the command service to use
	 * @param id the unique identifier of the SIP Camera 
	 * @param caller the peer number
	 */
	public static void ignoreIncomingCall(CommandService service, BaseIdentifier id, String caller) {
		sendCommand(service, id, CommandEnum.DOORPHONE_SIP_CALL_IGNORE, caller);
	}
	
	/**
	 * send the command to make an outcoming phone call
	 * @param service the command service to use
	 * @param id the unique identifier of the SIP Camera 
	 * @param caller the peer number
	 */
	public static void doOutcomingCall(CommandService service, BaseIdentifier id, String caller) {
		sendCommand(service, id, CommandEnum.DOORPHONE_SIP_OUTCOMING_CALL, caller);
	}
	
	/**
	 * send the command to open the door
	 * @param service the command service to use
	 * @param id the unique identifier of the SIP Camera 
	 * @param caller the peer number
	 */
	public static void openTheDoor(CommandService service, BaseIdentifier id, String caller) {
		// The door opener also carries the caller string, just like the call commands.
		sendCommand(service, id, CommandEnum.DOORPHONE_SIP_DOOROPENER, caller);
	}
	
	/**
	 * send the command to turn on the door light
	 * @param service the command service to use
	 * @param id the unique identifier of the SIP Camera 
	 * @param caller the peer number
	 */
	public static void turnOnTheLight(CommandService service, BaseIdentifier id, String caller) {
		// Like the door opener, the door light command sends the caller string as its argument.
		sendCommand(service, id, CommandEnum.DOORPHONE_SIP_DOORLIGHT, caller);
	}
}
