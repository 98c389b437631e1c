/*
 * Maps wire step mode numbers 0 to 5 to enum values.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

public enum StepModeEnum {
	NONE(0),
	HOUR(1),
	SUNSET(2),
	SUNRISE(3),
	ON_ENTRY(4),
	ON_EXIT(5);

	public int id;

	StepModeEnum(int id) {
		this.id = id;
	}
	/**
	 * Scans the values in turn and returns null for any number outside 0 to 5.
	 */
	public static StepModeEnum getById(int mode) {
		for (StepModeEnum sme : StepModeEnum.values()) {
			if (sme.id == mode) return sme;
		}
		return null;
	}
}
