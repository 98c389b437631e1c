/*
 * Holds one month's display state: current month, navigation flags, transition animation and the
 * day-cell grid read as [row][column].
 */
package com.welvera.android.domovea.builtin.ui.common.support.view.calendar;

import java.util.Calendar;

public class CalendarModel {
	public Calendar currentMonth;
	public boolean isNextMonthEnabled;
	public boolean isPreviousMonthEnabled;
	public AnimType animType;
	public CalendarDayModel[][] cellModel;

	public static enum AnimType {
		NONE, INCREASING, DECREASING;
	}
}
