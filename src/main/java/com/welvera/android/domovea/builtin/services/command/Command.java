/*
 * Holds one command: its target BaseIdentifier, its kind from CommandEnum and an ordered list of
 * typed parameters filled through addParamaterValue.
 */
package com.welvera.android.domovea.builtin.services.command;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

import java.util.ArrayList;
import java.util.List;

public class Command {

	public BaseIdentifier baseIdentifier;

	public CommandEnum teCommand;

	public List<CommandParam> params = new ArrayList<CommandParam>();

	protected Command(final BaseIdentifier identifier, CommandEnum commandEnum) {
		this.baseIdentifier = identifier;
		this.teCommand = commandEnum;
	}

	public static final Command commandOfType(CommandEnum type, final BaseIdentifier identifier) {
		return new Command(identifier, type);
	}

	/**
	 * Appends, so parameters keep call order; the value is stored as given, with nothing checking
	 * that it fits the type.
	 */
	public void addParamaterValue(CommandParameterType commandParameterType, Object value) {
		CommandParam p = new CommandParam();
		p.teCommandParameterType = commandParameterType;
		p.commandParameterValue = value;
		params.add(p);
	}

}
