/*
 * Drives a drop-down list of zoom modes from a Period. A day mode whose selected date is the
 * current calendar day is shown as the separate today mode; any other mode is selected as is.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.view.DropDownList;

import java.util.Calendar;

public class MeasureChartZoomView extends DropDownList<MeasureZoomMode> implements AdapterView.OnItemClickListener {

	public MeasureChartZoomView(Context context) {
		super(context);
	}

	public MeasureChartZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasureChartZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void changeMode(Period period) {
		MeasureZoomMode mode = period.selectedMode;
		// Example: day mode with today's date selects the today mode; day mode with yesterday's
		// date stays day mode.
		if (period.selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_DAY && isToday(period.selectedDate)) {
			mode = MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY;
		}
		super.setSelectedItem(mode);
	}

	/**
	 * Matches when both day of year and year equal those of the current time; the same day of year
	 * in a different year gives false.
	 */
	private boolean isToday(Calendar date) {
		Calendar today = Calendar.getInstance();
		int dateNum = date.get(Calendar.DAY_OF_YEAR);
		int todayNum = today.get(Calendar.DAY_OF_YEAR);
		return dateNum == todayNum && date.get(Calendar.YEAR) == today.get(Calendar.YEAR);
	}
}
