/*
 * Model of one time-program step, tagged STEP. It holds a signed offset split into hour and
 * minute, plus its mode, state and actions, as filled by ModelParser.parseStep.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

import com.welvera.open.client.utils.TimeSpan;

import java.util.List;

public class Step extends TimeProgramItem {
	public int timeProgramId;
	public TimeSpan timeSpan = TimeSpan.ZERO;
	public boolean isNegativeTime;
	public int hour;
	public int minute;
	public StepModeEnum mode;
	public StateEnum state;
	public List<StepAction> stepActionList;

	public Step() {
		super(TargetTypeEnum.STEP);
	}

	/**
	 * Renders the sign and then the zero-padded hour and minute. For example, isNegativeTime true
	 * with hour 7 and minute 5 gives -07:05. Only single digits are padded, so values with more
	 * digits are printed in full.
	 */
	public String formatHour() {
		StringBuilder builder = new StringBuilder();
		builder.append((isNegativeTime)?'-':'+');
		String hourStr = String.valueOf(hour);
		builder.append((hourStr.length()==1)?"0":"");
		builder.append(hourStr);
		builder.append(':');
		String minuteStr = String.valueOf(minute);
		builder.append((minuteStr.length()==1)?"0":"");
		builder.append(minuteStr);
		return builder.toString();
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Step{id=").append(id).
				append(", isNegativeTime=").append(isNegativeTime).
				append(", hour=").append(hour).
				append(", minute=").append(minute).
				append(", mode=").append(mode).
				append(", state=").append(state).
				append(", stepActionList=").append(stepActionList).append("}");
		return builder.toString();
	}
}
