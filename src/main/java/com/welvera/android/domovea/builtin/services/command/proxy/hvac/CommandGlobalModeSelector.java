/*
 * Starts or stops a global mode selector by sending GLOBALMODESELECTOR_SETTARGET with true or
 * false through the inherited sendCommand; the two methods differ only in that boolean.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandGlobalModeSelector extends AbstractCommand {
	
	public static void start(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.GLOBALMODESELECTOR_SETTARGET, true);
		
	}
	
	public static void stop(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.GLOBALMODESELECTOR_SETTARGET, false);
		
	}

}
