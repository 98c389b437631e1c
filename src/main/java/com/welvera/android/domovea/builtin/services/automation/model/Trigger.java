/*
 * Models one schedule trigger: its start and end dates, how it repeats, its enabled days and
 * offsets, and its exceptions. createNewTrigger builds a default for a schedule, duplicate and
 * loadFrom copy fields between triggers, hasSameContent compares the timing fields, and equals
 * matches triggers on triggerId alone.
 */
package com.welvera.android.domovea.builtin.services.automation.model;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.TriggerException;

import com.welvera.android.domovea.builtin.bo.DataObject;

import java.util.Arrays;
import java.util.Calendar;

public class Trigger {
	public String activated;

	public Calendar beginDate;
	public String datePart;
	public int[] daysEnabled;
	public Calendar endDate;
	/**
	 * Null when no mode is set; createNewTrigger leaves it null and hasSameContent treats two
	 * nulls as equal.
	 */
	public TriggerEphemerideModeEnum ephemerideMode = null;
	public int hourOffset;
	public String interval;
	public int minuteOffset;
	public String numberOfExecutions;
	public String rankDay;
	public TriggerRecursivityEnum recursivity;
	public int schedulationAction;

	public int schedulationId;
	public int schedulationType;
	public int step;

	public String target;

	public TriggerException[] triggerExceptions;

	public String triggerId;

	public Trigger() {
	}

	public Trigger duplicate() {
		Trigger t = new Trigger();
		t.loadFrom(this);
		return t;
	}

	/**
	 * Overwrites every field from newTrigger, which must not be null. Calendars and daysEnabled
	 * are cloned, so later edits to the source do not reach this trigger, but triggerExceptions is
	 * assigned by reference and both triggers then hold the same array.
	 */
	public void loadFrom(Trigger newTrigger) {
		this.schedulationId = newTrigger.schedulationId;
		this.schedulationType = newTrigger.schedulationType;
		this.schedulationAction = newTrigger.schedulationAction;

		this.triggerId = newTrigger.triggerId;
		this.triggerExceptions = newTrigger.triggerExceptions;

		this.activated = newTrigger.activated;
		this.beginDate = newTrigger.beginDate == null ? null : (Calendar) newTrigger.beginDate.clone();
		this.datePart = newTrigger.datePart;
		this.daysEnabled = newTrigger.daysEnabled == null ? null : newTrigger.daysEnabled.clone();
		this.endDate = newTrigger.endDate != null ? (Calendar) newTrigger.endDate.clone() : null;
		this.ephemerideMode = newTrigger.ephemerideMode;
		this.hourOffset = newTrigger.hourOffset;
		this.interval = newTrigger.interval;
		this.minuteOffset = newTrigger.minuteOffset;
		this.numberOfExecutions = newTrigger.numberOfExecutions;
		this.rankDay = newTrigger.rankDay;
		this.recursivity = newTrigger.recursivity;
		this.step = newTrigger.step;
		this.target = newTrigger.target;
	}

	/**
	 * Compares only dates, ephemeride mode, recursivity, offsets, step and the day array by
	 * element; ids, schedulation ints, string fields and exceptions are ignored, and a null
	 * argument gives false.
	 */
	public boolean hasSameContent(Trigger newTrigger) {
		return newTrigger != null && this.safeEquals(this.beginDate, newTrigger.beginDate) && this.safeEquals(this.endDate, newTrigger.endDate) && this.safeEquals(this.ephemerideMode, newTrigger.ephemerideMode) && this.safeEquals(this.recursivity, newTrigger.recursivity) && this.hourOffset == newTrigger.hourOffset && this.minuteOffset == newTrigger.minuteOffset && this.step == newTrigger.step && Arrays.equals(this.daysEnabled, newTrigger.daysEnabled);
	}

	/**
	 * True when both are null, false when exactly one is, otherwise o1.equals(o2).
	 */
	private boolean safeEquals(Object o1, Object o2) {
		return o1 == null && o2 == null ? true : o1 != null && o2 != null ? o1.equals(o2) : false;
	}

	/**
	 * Two triggers with the same triggerId are equal even if their dates differ, and two with null
	 * ids are equal too.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (!(o instanceof Trigger))
			return false;

		Trigger trigger = (Trigger) o;

		return triggerId != null ? triggerId.equals(trigger.triggerId) : trigger.triggerId == null;

	}

	/**
	 * Integer.parseInt throws NumberFormatException unless objectId is a decimal integer.
	 */
	public static Trigger createNewTrigger(DataObject selectedSchedulation) {
		Trigger newTrigger = new Trigger();
		newTrigger.schedulationId = Integer.parseInt(selectedSchedulation.objectId);
		newTrigger.triggerId = "00000000-0000-0000-0000-000000000000";
		// Starts at the next whole hour: at 14:37:52 the add gives 15:37:52, then zeroing minute
		// and second gives 15:00:00; after 23:00 it rolls into the next day.
		newTrigger.beginDate = Calendar.getInstance();
		newTrigger.beginDate.add(Calendar.HOUR, 1);
		newTrigger.beginDate.set(Calendar.MINUTE, 0);
		newTrigger.beginDate.set(Calendar.SECOND, 0);
		newTrigger.recursivity = TriggerRecursivityEnum.OneDay;
		newTrigger.daysEnabled = new int[0];
		newTrigger.ephemerideMode = null;
		newTrigger.endDate = null;
		newTrigger.hourOffset = 0;
		newTrigger.minuteOffset = 0;
		newTrigger.step = 1;
		newTrigger.triggerExceptions = new TriggerException[0];
		newTrigger.schedulationType = 2;
		newTrigger.schedulationAction = 0;

		newTrigger.activated = "1";
		newTrigger.datePart = "0";
		newTrigger.interval = "";
		newTrigger.numberOfExecutions = "0";
		newTrigger.rankDay = "0";
		newTrigger.target = "0";

		return newTrigger;
	}

}
