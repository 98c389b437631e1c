/*
 * Adds group-target arming, whose command shape depends on the connected server type, and
 * redeclares setTarget, checkCode and changeCode as static methods that hide the inherited ones.
 * Because static methods bind to the class named at the call, CommandGlobalAlarmControl.setTarget
 * sends ALARMCONTROLNEW_SETALARMTARGET, while CommandAlarmZone.setTarget sends
 * ALARMZONE_SETALARMTARGET. checkCode and changeCode send the same commands as the parent. Results
 * are narrowed the same way: null when not executed, otherwise cast to the typed result.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.alarm;

import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.Command;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandParameterType;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.response.ChangeCodeResult;
import com.welvera.android.domovea.builtin.services.command.response.CheckCodeResult;
import com.welvera.android.domovea.builtin.services.command.response.CommandResponse;

public class CommandGlobalAlarmControl extends CommandAlarmZone {

	/**
	 * The group flags are nullable Boolean so that a caller can leave groups unset; how unset
	 * flags are treated depends on the server type.
	 */
	public static CheckCodeResult setAlarmGroupTarget(CommandService commandService, BaseIdentifier identifier, String code, Boolean statusG1, Boolean statusG2, Boolean statusG3, Boolean statusG4) {

		// Null when no connector is set; null matches neither branch below, so nothing is sent and
		// the method returns null.
		ServerType serverType = commandService.getServerType();

		CommandResponse commandResponse = null;

		// A local server gets one command carrying the code and all four flags, in order G1 to G4,
		// with any null flags passed along as they are.
		if (serverType == ServerType.LOCAL_ICE) {
		    Command command = Command.commandOfType(CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET, identifier);
		    command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, code);
		    command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, statusG1);
		    command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, statusG2);
		    command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, statusG3);
		    command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, statusG4);

		    commandResponse = commandService.sendCommand(command);
		}
		
		else if (serverType == ServerType.WEB) {
		    // A web server gets a separate command type per group, and only the first non-null
		    // flag is sent. Example: G1 null, G2 true, G3 false sends only SETALARMGROUPTARGET2
		    // with (code, true), and G3 is ignored. With all four flags null, nothing is sent and
		    // the method returns null.
		    if (statusG1 != null) {
    	        Command command = Command.commandOfType(CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET1, identifier);
    	        command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, code);
    	        command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, statusG1);

    	        commandResponse = commandService.sendCommand(command);
		    } 
		    else if (statusG2 != null) {
    		    Command command = Command.commandOfType(CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET2, identifier);
    		    command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, code);
    		    command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, statusG2);

    		    commandResponse = commandService.sendCommand(command);
		    } 
		    else if (statusG3 != null) {
    		    Command command = Command.commandOfType(CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET3, identifier);
    		    command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, code);
    		    command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, statusG3);

    		    commandResponse = commandService.sendCommand(command);
		    } 
		    else if (statusG4 != null) {
    		    Command command = Command.commandOfType(CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET4, identifier);
    		    command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, code);
    		    command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, statusG4);

    		    commandResponse = commandService.sendCommand(command);
		    }
		}

		// return the Result Code
		if (commandResponse != null && commandResponse.isExecuted)
			commandResponse = (CheckCodeResult) commandResponse;
		else
			commandResponse = null;

		// The response is null-checked here, unlike in the other methods, because it stays null
		// when no branch sends anything.
		return (CheckCodeResult) commandResponse;
	}

	/**
	 * Hides CommandAlarmZone.setTarget; it sends the same code and flag parameters and differs
	 * only in the command type.
	 */
	public static CheckCodeResult setTarget(CommandService commandService, BaseIdentifier identifier, String code, boolean status) {
		Command command = Command.commandOfType(CommandEnum.ALARMCONTROLNEW_SETALARMTARGET, identifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, code);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, status);

		// Expects a non-null response, since isExecuted is read without a check.
		CommandResponse commandResponse = commandService.sendCommand(command);

		// return the Result Code
		if (!commandResponse.isExecuted)
			commandResponse = null;
		else
			commandResponse = (CheckCodeResult) commandResponse;

		return (CheckCodeResult) commandResponse;
	}

	/**
	 * Sends the same single-parameter ALARMCONTROL_CHECKCODE command as the parent, through the
	 * inherited String helper.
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
	 * Builds the same two-code ALARMCONTROL_CHANGECODE command as the parent, with the current
	 * code first.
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
