/*
 * Callback that receives a start calendar, an end calendar and the selected days of a week model.
 */
package com.welvera.android.domovea.builtin.ui.common.automation;

import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;

import java.util.Calendar;

public interface ModifyCalendarAction {
	
	void run(Calendar startCalendar, Calendar endCalendar, WeekModel selectedDays);
}
