/*
 * Pairs a day number with the ids of the programs scheduled on that day.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

import java.util.List;

public class ProgramIdsByDay {
	public int day;
	public List<Integer> programIdList;

	public String toString() {
		return "ProgramIdsByDay{" +
				"day=" + day +
				", programIdList=" + programIdList +
				'}';
	}
}
