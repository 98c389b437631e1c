/*
 * Sets a gas device's maximum flow by writing one metadata entry through the inherited
 * sendMetadatas helper; the class holds no state.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.energy;

import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandGasDevice extends AbstractCommand {
	
	/**
	 * The string is passed on unchanged under MAXIMUM_FLOW_VALUE, the same key the water device
	 * uses; it is not parsed or range-checked here.
	 */
	public static void setMaxFlow(CommandService service, BaseIdentifier uid, String maxPower) {
		
		sendMetadatas(service, uid, MetadataEnum.MAXIMUM_FLOW_VALUE, maxPower);
		
	}

}
