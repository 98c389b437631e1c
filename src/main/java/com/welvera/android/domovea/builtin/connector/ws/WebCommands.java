/*
 * Builds the payload for one Command. A single CommandData holds the web command name, the
 * command's identifier and its parameters joined with semicolons. It is filed in a CommandsData
 * map under a key derived from the item type.
 */
package com.welvera.android.domovea.builtin.connector.ws;

import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.StatusEnum;
import com.welvera.android.domovea.builtin.connector.data.CommandData;
import com.welvera.android.domovea.builtin.connector.data.CommandsData;
import com.welvera.android.domovea.builtin.services.command.Command;
import com.welvera.android.domovea.builtin.services.command.CommandParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains methods for web service commands.
 */
public class WebCommands {

	/**
	 * Creates a json object corresponding to given command.
	 * 
	 * @param command Command input parameter
	 * @return Created json object or null if input parameter null
	 */
	public static CommandsData createCommandsData(Command command) {
		// A null command gives null rather than an empty payload.
		if(command == null) return null;
		
		CommandsData commandsData = new CommandsData();
		
		CommandData commandData = new CommandData();
		commandData.commandName = command.teCommand.webCommandName;
		commandData.ids.add(command.baseIdentifier);
		
		StringBuilder paramValue = new StringBuilder();
		// Parameters with a null type are skipped; each value is cast to the Java type its kind
		// implies, so a mismatched value throws ClassCastException.
		for(CommandParam param : command.params) {
			if(param.teCommandParameterType != null) {
				switch(param.teCommandParameterType) {
				case teCommandParameterType_BOOL:
					paramValue.append( ((Boolean) param.commandParameterValue).toString() );
					paramValue.append(";");
					break;
				case teCommandParameterType_DOUBLE:
					paramValue.append( ((Double) param.commandParameterValue).toString() );
					paramValue.append(";");
					break;
				case teCommandParameterType_INT:
					paramValue.append( ((Integer) param.commandParameterValue).toString() );
					paramValue.append(";");
					break;
				case teCommandParameterType_STRING:
					paramValue.append( (String) param.commandParameterValue );
					paramValue.append(";");
					break;
				case teCommandParameterType_ENUM:
					// Remote name needed here
					StatusEnum teStatus = (StatusEnum) param.commandParameterValue;
					paramValue.append( teStatus.getRemoteName() );
					paramValue.append(";");
					break;
				}
			}
		}
		String paramStr = paramValue.toString();
		// Every appended value ends in ';', so the trailing separator is cut: params true and 5
		// build "true;5;" and become "true;5". With no usable params the value is an empty string,
		// never null.
		if (paramStr.length() > 0)
			commandData.parameterValue = paramValue.toString().substring(0, paramValue.length() - 1);
		else
			commandData.parameterValue = "";
				
		
		List<CommandData> commandList = new ArrayList<CommandData>();
		commandList.add(commandData);
		
		// Selection of commands based on items type; groups use a dedicated command name.
		String commandName = command.baseIdentifier.teItemType.name;
		if(command.baseIdentifier.teItemType == ItemTypeEnum.GROUP)
			commandName = "GroupedCommands";
		// The result always holds exactly one entry, whose list has one command.
		commandsData.typeCommands.put(commandName, commandList);

		return commandsData;
	}
}
