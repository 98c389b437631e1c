/*
 * Steps the shared currentDate of MeasureSettingsCustomPeriodView by whole calendar years,
 * displays it as a four-digit year, and reports the following year as the next date.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * A specific view to handle Years (see MeasureSettingsCustomPeriodView)
 */
public class MeasureSettingsYearCustomPeriodView extends
		MeasureSettingsCustomPeriodView {

	public MeasureSettingsYearCustomPeriodView(Context context) {
		super(context);
	}

	public MeasureSettingsYearCustomPeriodView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasureSettingsYearCustomPeriodView(Context context,
			AttributeSet attrs, int defStyle) {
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
		// Works on a clone so that computing the next year leaves currentDate unchanged.
		Calendar calendar = (Calendar) currentDate.clone();
		calendar.add(Calendar.YEAR, 1);
		return calendar;
	}

	public int getValue() {
		// Returns only the year field, for example 2023 for any date within that year.
		return currentDate.get(Calendar.YEAR);
	}
}
