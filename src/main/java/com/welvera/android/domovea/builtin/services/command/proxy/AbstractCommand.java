/*
 * Static helpers that build a Command for a target identifier and command type, append typed
 * parameters in call order, and pass it to a CommandService, returning the service's response
 * unchanged. Subclasses call these from their own static methods. Parameter order carries meaning,
 * because a receiver can read parameters by position; the SIP policy, for example, reads only
 * index 0. The overloads differ only in the parameter type tag attached to each value.
 */
package com.welvera.android.domovea.builtin.services.command.proxy;

import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.common.StatusEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.Command;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandParameterType;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.MetadataCommand;
import com.welvera.android.domovea.builtin.services.command.response.CommandResponse;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;

/**
 * Helper to send commands through a command service
 *
 */
public abstract class AbstractCommand {
	
	/**
	 * Send a command and return its response
	 * 
	 * @param commandService: Service to send command
	 * @param identifier: Identifier of the command target
	 * @param teCommand: Type of command to use
	 * @return a CommandResponse.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier identifier, CommandEnum teCommand) {
		Command command = Command.commandOfType(teCommand, identifier);
		
		return commandService.sendCommand(command);
	}
	
	/**
	 * Adds one parameter tagged BOOL.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier identifier, CommandEnum teCommand, boolean value) {
		Command command = Command.commandOfType(teCommand, identifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, value);

		return commandService.sendCommand(command);
	}
	
	/**
	 * Adds one parameter tagged INT; an int argument such as 5 resolves here, while 5.0 resolves
	 * to the double overload.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier identifier, CommandEnum teCommand, int value) {
		Command command = Command.commandOfType(teCommand, identifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, value);

		return commandService.sendCommand(command);
	}
	
	/**
	 * Adds one parameter tagged DOUBLE.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier identifier, CommandEnum teCommand, double value) {
		Command command = Command.commandOfType(teCommand, identifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_DOUBLE, value);

		return commandService.sendCommand(command);
	}
	
	/**
	 * A call with exactly one String resolves here rather than to the varargs overload, because
	 * Java considers varargs overloads only when no fixed-arity overload matches.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier identifier, CommandEnum teCommand, String value) {
		Command command = Command.commandOfType(teCommand, identifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, value);

		return commandService.sendCommand(command);
	}
	
	/**
	 * Appends each string in order as a STRING parameter. A call that passes no strings resolves
	 * to the three-argument overload, not this one.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier identifier, CommandEnum teCommand, String ... values) {
		Command command = Command.commandOfType(teCommand, identifier);
		for(String v : values) {
			command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, v);
		}
		
		return commandService.sendCommand(command);
	}
	
	/**
	 * Adds one parameter tagged ENUM holding the status value.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier identifier, CommandEnum teCommand, StatusEnum value) {
		Command command = Command.commandOfType(teCommand, identifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_ENUM, value);

		return commandService.sendCommand(command);
	}
	
	/**
	 * Adds one parameter tagged SEQUENCE_OCCURENCE.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier identifier, CommandEnum teCommand, SequenceOccurence value) {
		Command command = Command.commandOfType(teCommand, identifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_SEQUENCE_OCCURENCE, value);

		return commandService.sendCommand(command);
	}
	
	/**
	 * Adds the int first and the boolean second, so a receiver reads them at positions 0 and 1.
	 */
	protected static CommandResponse sendCommand(CommandService commandService, BaseIdentifier identifier, CommandEnum teCommand, int value1, boolean value2) {
		Command command = Command.commandOfType(teCommand, identifier);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, value1);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, value2);

		return commandService.sendCommand(command);
	}

	/**
	 * Sends a MetadataCommand, so the key and value travel as that command's fields and no
	 * parameters are added.
	 */
	protected static CommandResponse sendMetadatas(CommandService commandService, BaseIdentifier identifier, MetadataEnum metadata, String metadataValue)
	{
		MetadataCommand metadataCommand = new MetadataCommand(identifier, metadata, metadataValue);

		return commandService.sendCommand(metadataCommand);
	}
}
