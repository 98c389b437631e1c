/*
 * Sends a free-form string to a generic device as a GENERIC_DEVICE_SEND command; the value is
 * passed through as given, with no parsing or validation in this class.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.other;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandGenericDevice extends AbstractCommand {
	
	public static final void writeValue(CommandService commandService, BaseIdentifier id, String newValue) {
		sendCommand(commandService, id, CommandEnum.GENERIC_DEVICE_SEND, newValue);
	}
	
}
