/*
 * Maps wire state numbers 0, 1 and 2 to enum values.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

public enum StateEnum {
	NONE(0),
	ENABLED(1),
	DISABLED(2);

	public int id;

	StateEnum(int id) {
		this.id = id;
	}
	/**
	 * Scans the values in turn; any other number yields null.
	 */
	public static StateEnum getById(int state) {
		for (StateEnum se : StateEnum.values()) {
			if (se.id == state) return se;
		}
		return null;
	}
}
