/*
 * Model of an exception period, tagged PROGRAM_EXCEPTION, with begin and end days, a target type
 * and a target id.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

import java.util.Calendar;

public class ProgramException extends TimeProgramItem {
	public Calendar beginDate;
	public Calendar endDate;
	public TargetTypeEnum type;
	public String target;

	public ProgramException() {
		super(TargetTypeEnum.PROGRAM_EXCEPTION);
	}

	/**
	 * beginDate and endDate must be non-null, since both are dereferenced.
	 */
	public String toString() {
		return "ProgramException{" +
				"id=" + id +
				", beginDate=" + beginDate.getTime() +
				", endDate=" + endDate.getTime() +
				", type=" + type + 
				", target='" + target + '\'' +
				'}';
	}
}
