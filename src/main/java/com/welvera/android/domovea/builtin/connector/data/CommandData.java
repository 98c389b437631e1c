package com.welvera.android.domovea.builtin.connector.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents commands given by an execute command request.
 *
 */
public class CommandData {
	/** Name of the command to execute */
	public String commandName;
	
	/** List of impacted IDs */
	public List<BaseIdentifier> ids = new ArrayList<BaseIdentifier>();
	
	/** Parameter value : urn;parameter1;parameter2 */
	public String parameterValue;
}
