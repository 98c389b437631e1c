/*
 * Lists the four HVAC modes under two numbering schemes: commandId, which getLocalName returns,
 * and statusId, which is used for lookups by status. Static maps built once at class load resolve
 * a status id or a status name back to a constant.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.hvac;

import android.util.SparseArray;

import com.welvera.android.domovea.builtin.connector.common.StatusEnum;

import java.util.HashMap;
import java.util.Map;

public enum HVACModeParamEnum implements StatusEnum {
	COMFORT(1, "Comfort", "Comfort", 1),
	ECONOMY(2, "Standby", "Economy", 3),
	STANDBY(3, "Economy", "Standby", 2),
	BUILDING_PROTECTION(4, "BuildingProtection", "BuildingProtection", 4);

	/**
	 * The static block below fills these maps and must stay after them, because static
	 * initializers run in textual order.
	 */
	private static SparseArray<HVACModeParamEnum> byIdMap = new SparseArray<HVACModeParamEnum>();
	private static Map<String, HVACModeParamEnum> byNameMap = new HashMap<String, HVACModeParamEnum>();

	static
	{
		for (HVACModeParamEnum state : HVACModeParamEnum.values()) {
			byIdMap.put(state.statusId, state);
			byNameMap.put(state.statusName, state);
		}
	}
	
	private HVACModeParamEnum(int commandId, String remoteName, String statusName, int statusId) {
		this.statusId = statusId;
		this.commandName = remoteName;
		this.statusName = statusName;
		this.commandId = commandId;
	}
	
	/**
	 * Looks up by statusId, not commandId: getByStatusId(2) gives STANDBY, whose getLocalName is
	 * "3". Unknown ids return null, and a null argument throws NullPointerException on intValue.
	 */
	public static HVACModeParamEnum getByStatusId(Integer thermostatModeParam) {
		return byIdMap.get(thermostatModeParam.intValue());
	}
	
	/**
	 * Matches statusName exactly; a name not in the map returns null.
	 */
	public static HVACModeParamEnum getByStatusName(String name) {
		return byNameMap.get(name);
	}
	
	public int statusId;
	public int commandId;
	public String statusName;
	public String commandName;
	
	@Override
	public String getLocalName() {
		return Integer.toString(this.commandId);
	}

	@Override
	public String getRemoteName() {
		return this.commandName;
	}
	
	/**
	 * Returns false for null, because equals is called on the constant.
	 */
	public static boolean isBuildingProtection(HVACModeParamEnum hvacMode){
		return BUILDING_PROTECTION.equals(hvacMode);
	}
}
