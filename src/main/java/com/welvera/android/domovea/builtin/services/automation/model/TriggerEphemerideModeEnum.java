/*
 * Lists four trigger modes, and parse maps an integer ordinal to its constant or to null.
 */
package com.welvera.android.domovea.builtin.services.automation.model;

public enum TriggerEphemerideModeEnum {
	Sunrise,
	Sunset,
	Midnight,
	Noon;

	public static TriggerEphemerideModeEnum parse(int epheridemode) {
		for (TriggerEphemerideModeEnum teme : TriggerEphemerideModeEnum.values()) {
			if (teme.ordinal() == epheridemode) {
				return teme;
			}
		}
		return null;
	}
}
