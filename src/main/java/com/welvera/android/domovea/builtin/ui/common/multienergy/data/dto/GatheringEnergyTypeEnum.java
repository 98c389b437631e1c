/*
 * Gathering kinds, each with a maximum element count used as the initial capacity of
 * GatheringEnergySynthesis's entry list.
 */
package com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto;

public enum GatheringEnergyTypeEnum {

	REGOUP(30), USAGES (5);
	
	private int maxElement;
	
	private GatheringEnergyTypeEnum(int maxElement) {
		this.maxElement = maxElement;
	}
	
	public int getMaxElement() {
		return maxElement;
	}
	
	
}
