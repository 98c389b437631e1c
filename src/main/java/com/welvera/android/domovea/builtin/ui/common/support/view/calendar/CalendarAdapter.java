/*
 * Supplies the cells of a fixed six-row by seven-column month grid from a CalendarModel. A flat
 * position maps to row position/7 and column position%7. setModel swaps the model and notifies
 * observers, which is how CalendarView learns to redraw. The getters read the month, navigation
 * flags and animation type from whatever model is current. Each cell shows its day number, a color
 * strip, a click listener and a background. When enabled, the selected day is drawn white on
 * black.
 */
package com.welvera.android.domovea.builtin.ui.common.support.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarAdapter extends DomoveaAdapter {
	public static final int NB_COL = 7;
	public static final int NB_ROW = 6;
	/**
	 * Pattern "d" gives the day of month without zero padding, e.g. 7 rather than 07.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("d");
	private CalendarModel model;
	private final boolean selectedDateActivated;

	public CalendarAdapter(Context context, boolean selectedDateActivated) {
		super(context);
		this.selectedDateActivated = selectedDateActivated;
	}

	/**
	 * notifyDataSetChanged is what triggers the grid refill and month transition in registered
	 * observers.
	 */
	public void setModel(CalendarModel model) {
		this.model = model;
		notifyDataSetChanged();
	}

	/**
	 * These getters dereference model, so setModel must have been called first.
	 */
	public Calendar getCurrentCalendar() {
		return model.currentMonth;
	}

	public boolean isNextMonthEnabled() {
		return model.isNextMonthEnabled;
	}

	public boolean isPreviousMonthEnabled() {
		return model.isPreviousMonthEnabled;
	}

	public CalendarModel.AnimType getAnimType() {
		return model.animType;
	}

	@Override
	public int getCount() {
		// Always 42 cells, whatever the month, so the model grid must cover six full weeks.
		return NB_ROW * NB_COL;
	}

	@Override
	public Object getItem(int position) {
		// Example: position 17 is row 17/7 = 2, column 17%7 = 3.
		return model.cellModel[position / NB_COL][position % NB_COL];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder cellHolder;
		// A recycled cell keeps its holder in the tag, so the child lookups happen only once per
		// inflated cell.
		if (convertView == null) {
			cellHolder = new CellHolder();
			convertView = inflater.inflate(R.layout.mobile_common_support_view_calendarcell, null);

			cellHolder.dateView = (TextView) convertView.findViewById(R.id.date);
			cellHolder.colorView = convertView.findViewById(R.id.color);

			convertView.setTag(cellHolder);
		} else {
			cellHolder = (CellHolder) convertView.getTag();
		}

		CalendarDayModel model = (CalendarDayModel) getItem(position);

		cellHolder.dateView.setText(sdf.format(model.date));
		if (selectedDateActivated) {
			cellHolder.dateView.setTextColor(model.isSelected ? Color.WHITE : Color.BLACK);
			cellHolder.dateView.setBackgroundColor((model.isSelected ? Color.BLACK : Color.TRANSPARENT));
		}
		cellHolder.colorView.setBackgroundColor(model.color);

		// Listener and background are reset on every bind so a recycled cell never keeps the
		// previous day's values.
		convertView.setOnClickListener(model.cellOnClickListener);
		convertView.setBackgroundResource(model.backgroundResourceId);

		return convertView;
	}

	private static class CellHolder {
		TextView dateView;
		View colorView;
	}

}
