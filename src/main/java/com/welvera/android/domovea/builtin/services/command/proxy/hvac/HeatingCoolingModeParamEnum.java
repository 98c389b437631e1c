/*
 * Maps the two heating/cooling modes between a numeric id, which getLocalName renders, and a
 * remote name. Static maps filled at class load give reverse lookup by either key.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.hvac;

import android.util.SparseArray;

import com.welvera.android.domovea.builtin.connector.common.StatusEnum;

import java.util.HashMap;
import java.util.Map;

public enum HeatingCoolingModeParamEnum implements StatusEnum{
	COOLING(0, "Cooling"),
	HEATING(1, "Heating");

	private static SparseArray<HeatingCoolingModeParamEnum> byIdMap = new SparseArray<HeatingCoolingModeParamEnum>();
	private static Map<String, HeatingCoolingModeParamEnum> byNameMap = new HashMap<String, HeatingCoolingModeParamEnum>();

	static
	{
		for (HeatingCoolingModeParamEnum state : HeatingCoolingModeParamEnum.values()) {
			byIdMap.put(state.id, state);
			byNameMap.put(state.remoteName, state);
		}
	}

	private HeatingCoolingModeParamEnum(int id, String remoteName) {
		this.id = id;
		this.remoteName = remoteName;
	}

	/**
	 * A null id throws NullPointerException on intValue; ids other than 0 and 1 return null.
	 */
	public static HeatingCoolingModeParamEnum getById(Integer id) {
		return byIdMap.get(id.intValue());
	}
	
	/**
	 * Parses the string as decimal, so "1" gives HEATING; non-numeric input throws
	 * NumberFormatException.
	 */
	public static HeatingCoolingModeParamEnum getById(String id) {
		return byIdMap.get(Integer.parseInt(id));
	}
	
	/**
	 * Keys are case-sensitive: "Heating" matches, while "heating" returns null.
	 */
	public static HeatingCoolingModeParamEnum getByName(String remoteName) {
		return byNameMap.get(remoteName);
	}

	public int id;
	public String remoteName;

	@Override
	public String getLocalName() {
		return Integer.toString(this.id);
	}

	@Override
	public String getRemoteName() {
		return this.remoteName;
	}

	/**
	 * Returns false for null and for COOLING.
	 */
	public static boolean isHeating(HeatingCoolingModeParamEnum heatingCoolingModeParamEnum) {
		return HEATING.equals(heatingCoolingModeParamEnum);
	}
}
