/*
 * Sends alarm zone code commands (set a target with a code, check a code, change a code) and
 * narrows each response to a typed result. Each method returns null when the response is not
 * executed and otherwise casts it to CheckCodeResult or ChangeCodeResult. An executed response
 * must therefore be of that subclass, or a ClassCastException follows, and a null response throws
 * at isExecuted.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.alarm;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.Command;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandParameterType;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.builtin.services.command.response.ChangeCodeResult;
import com.welvera.android.domovea.builtin.services.command.response.CheckCodeResult;
import com.welvera.android.domovea.builtin.services.command.response.CommandResponse;

public class CommandAlarmZone extends AbstractCommand {

	/**
	 * Parameters are sent as the code at position 0 and then the status flag at position 1.
	 */
	public static CheckCodeResult setTarget(CommandService commandService, BaseIdentifier identifier, String code, boolean status) {
		
		Command command = Command.commandOfType(CommandEnum.ALARMZONE_SETALARMTARGET, identifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, code);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, status);

		CommandResponse commandResponse = commandService.sendCommand(command);

		// return the Result Code
		if (!commandResponse.isExecuted)
			commandResponse = null;
		else
			commandResponse = (CheckCodeResult) commandResponse;

		// Example: when routed through the server connector policy with no connector, the response
		// is CommandResponse(false), so this returns null.
		return (CheckCodeResult) commandResponse;
	}

	/**
	 * Uses the single-String helper, so the code is the only parameter.
	 */
	public static CheckCodeResult checkCode(CommandService commandService, BaseIdentifier identifier, String code) {
		CommandResponse commandResponse = sendCommand(commandService, identifier, CommandEnum.ALARMCONTROL_CHECKCODE, code);

		// return the Result Code
		if (!commandResponse.isExecuted)
			commandResponse = null;
		else
			commandResponse = (CheckCodeResult) commandResponse;

		return (CheckCodeResult) commandResponse;
	}

	/**
	 * The current code is sent at position 0 and the new code at position 1; swapping the
	 * arguments swaps their meaning.
	 */
	public static ChangeCodeResult changeCode(CommandService commandService, BaseIdentifier identifier, String currentCode, String newCode) {

		Command command = Command.commandOfType(CommandEnum.ALARMCONTROL_CHANGECODE, identifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, currentCode);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, newCode);

		CommandResponse commandResponse = commandService.sendCommand(command);

		// return the Result Code
		if (!commandResponse.isExecuted)
			commandResponse = null;
		else
			commandResponse = (ChangeCodeResult) commandResponse;

		return (ChangeCodeResult) commandResponse;
	}
}
