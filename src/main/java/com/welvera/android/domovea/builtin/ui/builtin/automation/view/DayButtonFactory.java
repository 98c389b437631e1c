/*
 * Produces and refreshes a single date button for a ViewSwitcher. The button shows a day label
 * (today, tomorrow or the weekday name) above a short date without the year. The factory keeps one
 * midnight-truncated Calendar as shared state: makeView renders it, and the changeDay methods
 * first move or replace it, then redraw a given view in place. A view is drawn selected when its
 * day matches the selected date passed by the caller, or, from makeView, when it is today. Any tap
 * runs the supplied runnable.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation.view;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.automation.helper.DateHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DayButtonFactory implements ViewSwitcher.ViewFactory {

	/**
	 * The day shown by every view this factory draws, kept at 00:00:00.000. getCalendar returns
	 * this same object.
	 */
	private Calendar cal;
	private Context context;
	private Runnable cellClickRunnable;


	private static class CellHolder {
		public TextView dayText;
		public TextView dateText;
		public LinearLayout backgroundView;
	}

	public DayButtonFactory(Context context, Calendar date, Runnable cellClickRunnable) {
		// Cloned so that moving the day never alters the caller's Calendar.
		cal = (Calendar) date.clone();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		this.context = context;
		this.cellClickRunnable = cellClickRunnable;
	}

	@Override
	public View makeView() {
		// ViewSwitcher calls makeView for each of its children, so all children start on the same
		// day, selected only when that day is today.
		return this.generateView(null, this.cal, DateHelper.isToday(this.cal));
	}

	private View generateView(View convertView, Calendar cal, boolean selected) {

		CellHolder cellHolder;
		// A non-null convertView must carry a CellHolder tag, as views made by this method do.
		if (convertView == null) {
			cellHolder = new CellHolder();
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			LayoutInflater inflater = 
					(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.builtin_automation_view_datebutton, null);
			convertView.setLayoutParams(layoutParams);
			convertView.setTag(cellHolder);

			cellHolder.dayText = (TextView) convertView.findViewById(R.id.day_text);
			cellHolder.dateText = (TextView) convertView.findViewById(R.id.day_date_text);
			cellHolder.backgroundView = (LinearLayout) convertView.findViewById(R.id.background_view);
			// The click is set on the background layout and runs the same runnable whatever date
			// the cell shows.
			cellHolder.backgroundView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cellClickRunnable.run();
				}
			});
		} else {
			cellHolder = (CellHolder) convertView.getTag();
		}
		if (DateHelper.isToday(cal)) {
			cellHolder.dayText.setText(context.getString(R.string.builtin_day_today));
		} else if (DateHelper.isTomorrow(cal)) {
			cellHolder.dayText.setText(context.getString(R.string.builtin_day_tomorrow));
		} else {
			// Full weekday name from the default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
			cellHolder.dayText.setText(sdf.format(cal.getTime()));
		}

		// The system date-format setting may be null or empty, which selects the locale's short
		// format.
		String osPattern = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
		DateFormat format;
		if (TextUtils.isEmpty(osPattern)) {
			// default System Settings
			format = SimpleDateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
			String datePattern = ((SimpleDateFormat)format).toPattern();
			// Removes each run of y together with its surrounding non-letter separators. For
			// example, a short pattern "M/d/yy" becomes "M/d".
			datePattern = datePattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", ""); // strip the year field
			((SimpleDateFormat)format).applyPattern(datePattern);
		} else {
			// os specific setting
			// remove the year
			osPattern = osPattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "").trim();
			// For a system pattern "dd-MM-yyyy", the result is "dd-MM" and then "dd/MM". The year
			// field is removed wherever it stands, with its separators.
			osPattern = osPattern.replace("-", "/").trim();
			format = new SimpleDateFormat(osPattern);
		}
		cellHolder.dateText.setText(format.format(cal.getTime()));
		// Selection changes both the background state and the text colours: white when selected,
		// hintGrey otherwise.
		cellHolder.backgroundView.setSelected(selected);
		cellHolder.dayText.setTextColor((selected)?Color.WHITE:context.getResources().getColor(R.color.hintGrey));
		cellHolder.dateText.setTextColor((!selected)?context.getResources().getColor(R.color.hintGrey):Color.WHITE);
		return convertView;
	}

	/**
	 * Moves the shared day by one before redrawing, so calls add up. For example, two forward
	 * calls from Monday show Wednesday, and month ends roll over.
	 */
	public void changeDay(View convertView, boolean forward, Calendar currentSelectedDate) {
		cal.add(Calendar.DAY_OF_MONTH, forward ? 1 : -1);

		generateView(convertView, cal, DateHelper.isSameDay(currentSelectedDate, cal));
	}

	/**
	 * Replaces the shared day with a truncated copy of newCal, so the time of day in newCal never
	 * matters.
	 */
	public void changeDay(View convertView, Calendar newCal,
			Calendar currentSelectedDate) {
		cal = (Calendar) newCal.clone();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		generateView(convertView, cal, DateHelper.isSameDay(currentSelectedDate, cal));
		
	}

	public Calendar getCalendar() {
		return cal;
	}


}
