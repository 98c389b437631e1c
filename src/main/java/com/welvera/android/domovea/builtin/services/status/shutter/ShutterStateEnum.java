/*
 * Maps shutter state codes and labels to enum constants through two lookup tables filled once at
 * class load. Lookups with no match fall back to UNKNOWN instead of null.
 */
package com.welvera.android.domovea.builtin.services.status.shutter;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum ShutterStateEnum {
	INTERMEDIATE(0, "Intermediate"), OPENED(1, "Opened"), CLOSED(2, "Closed"), UNKNOWN(3, "Unknown"), STATUS_LESS(-1,
			"StatusLess");

	private static Map<String, ShutterStateEnum> byNameMap = new HashMap<String, ShutterStateEnum>();

	private static SparseArray<ShutterStateEnum> byIdMap = new SparseArray<ShutterStateEnum>();

	public int id;
	public String name;

	static {
		// Runs after every constant exists and after both map fields above are initialized, so
		// values() is complete here.
		for (ShutterStateEnum enumVal : ShutterStateEnum.values()) {
			byNameMap.put(enumVal.name, enumVal);
			byIdMap.put(enumVal.id, enumVal);
		}
	}

	ShutterStateEnum(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Matches the name field, not Enum.name(), and case-sensitively: "Opened" gives OPENED, but
	 * "OPENED" gives UNKNOWN.
	 */
	public static ShutterStateEnum getByName(String name) {
		ShutterStateEnum result = byNameMap.get(name);

		if (result == null) {
			result = UNKNOWN;
		}

		return result;
	}

	public static ShutterStateEnum getById(Integer id) {
		ShutterStateEnum result = byIdMap.get(id);

		if (result == null) {
			result = UNKNOWN;
		}

		return result;
	}
}
