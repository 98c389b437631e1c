/*
 * Writes water-device settings as metadata through the inherited sendMetadatas: a free-form flow
 * string, and a leakage alert threshold taken from an enum.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.energy;

import com.welvera.android.domovea.builtin.bo.AlertThresholdLeakageEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandWaterDevice extends AbstractCommand {
	
	public static void setMaxFlow(CommandService service, BaseIdentifier uid, String maxFlow) {
		
		sendMetadatas(service, uid, MetadataEnum.MAXIMUM_FLOW_VALUE, maxFlow);
		
	}
	
	/**
	 * The enum's name field, not the constant itself, is what gets sent; a null threshold throws
	 * NullPointerException when that field is read.
	 */
	public static void setThreshold(CommandService service, BaseIdentifier uid, AlertThresholdLeakageEnum threshold) {
		
		sendMetadatas(service, uid, MetadataEnum.ALERT_THRESHOLD_LEAKAGE, threshold.name);
		
	}

}
