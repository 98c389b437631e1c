/*
 * Model of a program calendar item, tagged PROGRAM_CALENDAR, with current and default week numbers
 * and a state filled by ModelParser.parseProgramCalendar.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

public class ProgramCalendar extends TimeProgramItem {
	public int currentWeek;
	public int defaultWeek;
	public StateEnum state;

	public ProgramCalendar(){
		super(TargetTypeEnum.PROGRAM_CALENDAR);
	}

	public String toString() {
		return "ProgramCalendar{" +
				"id=" + id +
				", currentWeek=" + currentWeek +
				", defaultWeek=" + defaultWeek +
				", state=" + state +
				'}';
	}
}
