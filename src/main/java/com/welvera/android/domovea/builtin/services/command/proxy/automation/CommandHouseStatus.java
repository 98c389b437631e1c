package com.welvera.android.domovea.builtin.services.command.proxy.automation;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.builtin.services.status.automation.HouseStatusEnum;

/**
 * 
 * Command class for House Status service
 *
 */
public class CommandHouseStatus extends AbstractCommand {
	
	/**
	 * send the command house status - set homestatus to homestatus enum argument
	 * @param service the command service to use
	 * @param id the unique identifier of house status service
	 * @param status the status of the house (homestatus enum)
	 */
	public static void setHouseStatus(CommandService service, BaseIdentifier id, HouseStatusEnum status) {
		// The status enum is passed through unchanged as the command argument. Nothing here checks
		// for null, so a null status is forwarded to sendCommand as is.
		sendCommand(service, id, CommandEnum.HOMESTATUS_SETVALUE, status);
	}

}
