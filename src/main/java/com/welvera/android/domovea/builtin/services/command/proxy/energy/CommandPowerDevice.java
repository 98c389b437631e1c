/*
 * Writes electric-meter settings as metadata on the device named by uid. Each method pairs one
 * MetadataEnum key with a caller-supplied string and hands both to the inherited sendMetadatas.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.energy;

import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandPowerDevice extends AbstractCommand {
	
	/**
	 * No conversion or validation happens here, so the caller must already have formatted maxPower
	 * as the string to store.
	 */
	public static void setMaxPower(CommandService service, BaseIdentifier uid, String maxPower) {
		
		sendMetadatas(service, uid, MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_POWER, maxPower);
		
	}
	
	/**
	 * The threshold goes under the per-day key rather than the maximum-power key, so the two
	 * setters write different entries.
	 */
	public static void setThreshold(CommandService service, BaseIdentifier uid, String threshold) {
		
		sendMetadatas(service, uid, MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_DEVISE_PER_DAY, threshold);
		
	}
	

}
