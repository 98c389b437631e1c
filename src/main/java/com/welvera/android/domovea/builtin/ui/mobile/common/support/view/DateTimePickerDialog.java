/*
 * Builds both pickers from the starting calendar but adds only the requested ones to the layout.
 * On OK, a copy of the stored calendar is overwritten with the fields of each attached picker,
 * detected by a non-null parent, so a hidden picker leaves its part unchanged. The negative button
 * has no callback.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.support.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.welvera.android.domovea.builtin.R;

import java.util.Calendar;

/**
 * Dialog picking a date, a time of day, or both at once. OK hands the chosen moment to the
 * listener; the picker shown alone keeps the other part of the starting calendar.
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(TimePicker view, DatePicker datePicker, Calendar calendar);
	}

	private final OnDateTimeSetListener listener;
	private final Calendar calendar;
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public DateTimePickerDialog(Context context, OnDateTimeSetListener listener, Calendar calendar, boolean showDate, boolean showTime, Integer titleResId) {
		super(context);
		this.listener = listener;
		// Cloned so that the caller's later edits to its calendar do not leak into the result.
		this.calendar = (Calendar) calendar.clone();
		if (titleResId != null) {
			setTitle(titleResId);
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(context);
		// No change listener is set: picker values are read only when OK is clicked.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(context));
		// Hour and minute are copied; seconds are not shown by the picker.
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		// With both flags false the layout is empty and OK reports the starting moment unchanged.
		if (showDate) {
			layout.addView(datePicker);
		}
		if (showTime) {
			layout.addView(timePicker);
		}
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getText(R.string.ok_key), this);
		setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel_key), this);
	}

	/** Shows the day of the given calendar; null keeps the one shown. */
	public void updateDate(Calendar calendar) {
		if (calendar != null) {
			// Only the picker changes; when the date picker is hidden this has no effect on the
			// result, because onClick reads attached pickers only.
			datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}
	}

	public DatePicker getDatePicker() {
		return datePicker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && listener != null) {
			Calendar value = (Calendar) calendar.clone();
			if (datePicker.getParent() != null) {
				// Sets year, month and day only, leaving the time fields as they were.
				value.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			}
			if (timePicker.getParent() != null) {
				value.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
				value.set(Calendar.MINUTE, timePicker.getMinute());
				// Seconds and milliseconds are zeroed only here: starting at 10:15:42 and picking
				// 11:30 gives 11:30:00.000, while a date-only dialog keeps :42.
				value.set(Calendar.SECOND, 0);
				value.set(Calendar.MILLISECOND, 0);
			}
			// Both pickers are passed even when one is not shown.
			listener.onDateTimeSet(timePicker, datePicker, value);
		}
	}
}
