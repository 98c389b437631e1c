/*
 * Defines notification age categories, from today back to two months ago, each with a priority and
 * the string resource id of its label.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.notifications;

import com.welvera.android.domovea.builtin.R;

public enum CategoryEnum {
	TODAY(0,R.string.notifications_today_key),
	YESTERDAY(1,R.string.notifications_yesterday_key),
	SUNDAY(2,R.string.notifications_sunday_key),
	SATURDAY(3,R.string.notifications_saturday_key),
	FRIDAY(4,R.string.notifications_friday_key),
	THURSDAY(5,R.string.notifications_thursday_key),
	WEDNESDAY(6,R.string.notifications_wednesday_key),
	TUESDAY(7,R.string.notifications_tuesday_key),
	MONDAY(8,R.string.notifications_monday_key),
	LAST_WEEK(9,R.string.notifications_lastweek_key),
	TWO_WEEKS_AGO(10,R.string.notifications_twoweeksago_key),
	THREE_WEEKS_AGO(11,R.string.notifications_threeweeksago_key),
	OLD_EVENTS_AGO(12,R.string.notifications_oldest_key),
	LAST_MONTH(13,R.string.notifications_lastmonth_key),
	TWO_MONTHS_AGO(14,R.string.notifications_twomonthsago);

	/**
	 * Matches each constant's declaration position, running from 0 for TODAY to 14 for
	 * TWO_MONTHS_AGO with no gaps or repeats; it is public and not final, so callers can reassign
	 * it.
	 */
	public int priority;
	/**
	 * Android string resource id from R.string for the category's label, not the label text
	 * itself.
	 */
	public int labelId;

	private CategoryEnum(int priority, int labelId) {
		this.priority = priority;
		this.labelId = labelId;
	}
	
}
