/*
 * Period stepper that moves currentDate by whole years and formats it as a four-digit year.
 * getMoreDate returns a copy one year ahead without changing currentDate, and getValue returns the
 * current year number.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

public class MeasureSettingsYearCustomPeriodView extends MeasureSettingsCustomPeriodView {

	public MeasureSettingsYearCustomPeriodView(Context context) {
		super(context);
	}

	public MeasureSettingsYearCustomPeriodView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasureSettingsYearCustomPeriodView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void minusAction() {
		currentDate.add(Calendar.YEAR, -1);
	}

	@Override
	protected void plusAction() {
		currentDate.add(Calendar.YEAR, 1);
	}

	@Override
	protected String getDateFormat() {
		return "yyyy";
	}

	@Override
	protected Calendar getMoreDate() {
		// Works on a clone, so if currentDate is year N the result is N+1 while currentDate stays
		// at N.
		Calendar calendar = (Calendar) currentDate.clone();
		calendar.add(Calendar.YEAR, 1);
		return calendar;
	}

	public int getValue() {
		return currentDate.get(Calendar.YEAR);
	}

}
