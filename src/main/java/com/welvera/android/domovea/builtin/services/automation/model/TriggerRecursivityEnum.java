/*
 * Lists how a trigger repeats, each constant holding an Android string resource id for its label;
 * parse turns an integer ordinal into a constant.
 */
package com.welvera.android.domovea.builtin.services.automation.model;

import com.welvera.android.domovea.builtin.R;

public enum TriggerRecursivityEnum {
	OneDay(R.string.builtin_recursivity_type___one_shot),
	EveryWeek(R.string.builtin_recursivity_mode___every_week),
	EveryMonth(R.string.builtin_recursivity_mode___every_month),
	EveryYear(R.string.builtin_recursivity_mode___every_year),
	Interval(R.string.builtin_recursivity_type___custom),
	Daily(R.string.builtin_recursivity_type___daily);

	private int nameResId;

	private TriggerRecursivityEnum(int nameResId) {
		this.nameResId = nameResId;
	}

	/**
	 * Matches by declaration order, so 0 gives OneDay and 5 gives Daily; any other value gives
	 * null, and reordering the constants changes this mapping.
	 */
	public static TriggerRecursivityEnum parse(int recursivity) {
		for (TriggerRecursivityEnum tre : TriggerRecursivityEnum.values()) {
			if (tre.ordinal() == recursivity) {
				return tre;
			}
		}
		return null;
	}

	public int getName() {
		return nameResId;
	}
}
