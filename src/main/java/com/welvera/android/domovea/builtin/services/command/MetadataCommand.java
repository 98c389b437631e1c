/*
 * A command that sets one metadata entry on a target: it is always built with SET_METADATA and
 * carries the key and the string value as fields.
 */
package com.welvera.android.domovea.builtin.services.command;

import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

public class MetadataCommand extends Command {

	public MetadataEnum metadata = null;
	
	public String value = null;
	
	public MetadataCommand(BaseIdentifier baseIdentifier, final MetadataEnum metadata, final String value) {
		super(baseIdentifier, CommandEnum.SET_METADATA);
	
		this.metadata = metadata;
		this.value = value;
	}
}
