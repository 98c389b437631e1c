/*
 * Asks the device named by uid to run a dynamic boost, handing only the command code, with no
 * parameter, to the sendCommand helper inherited from AbstractCommand.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.energy;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandEnergyDevice  extends AbstractCommand {
	
	public static void dynamicBoost(CommandService service, BaseIdentifier uid) {
		
		sendCommand(service, uid, CommandEnum.DYNAMIC_BOOST);
		
	}
	
	
	
}
