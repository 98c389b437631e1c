package com.welvera.android.domovea.builtin.ui.common.measure.data;

import android.util.Log;
import android.util.SparseArray;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyLoadingCanceller;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto.ChartDetail;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Base engine that turns fetched histories into chart bars keyed by bar position from 0. T is the
 * bar detail and M is one day's history.
 */
public abstract class MeasureDataEngine<T extends ChartDetail, M> {

	private static final String TAG = MeasureDataEngine.class.getSimpleName();

	protected final MeasureHistoryType measureHistoryType;
	protected final HistoryService historyService;

	public MeasureDataEngine(MeasureHistoryType measureHistoryType, HistoryService historyService) {
		this.measureHistoryType = measureHistoryType;
		this.historyService = historyService;
	}

	/**
	 * When the fetch succeeds there are always 24 entries, keyed by hour 0 to 23. The day's
	 * history is passed on even when it is null.
	 */
	public SparseArray<T> prepareDayDetailMap(UnitEnum unit, DataObject dataObject, Period period, ArrayList<Integer> displayedPeriodIndexList, EnergyLoadingCanceller canceller) {
		SparseArray<T> detailMap = new SparseArray<T>();
		try {
			// 1 - get data of the selected day
			M measureHistory = getHistory(measureHistoryType, unit, (Device) dataObject, period.selectedDate, displayedPeriodIndexList, canceller);

			// 2 - for each hour : create ChartDetail not empty (add, cost and hour informations)
			for (int k = 0; k < 24; k++) {
				detailMap.put(k, createChartDetailFromMeasureHistory(measureHistory, k));
			}
		} catch (NotConnectedException e) {
			// Only the fetch throws this, so the caller gets an empty array rather than an
			// exception and must handle zero bars.
			Log.w(TAG, "NotConnected exception ignored", e);
		}

		return detailMap;
	}

	/**
	 * Prepare chart details for either a week or a month
	 */
	public SparseArray<T> preparePeriodDetailMap(UnitEnum unit, DataObject dataObject, Period period, ArrayList<Integer> displayedPeriodIndexList, EnergyLoadingCanceller canceller) {
		SparseArray<T> detailMap = new SparseArray<T>();
		try {
			Calendar firstDayCalendar = period.getFromDay();
			Calendar lastDayCalendar = period.getToDay();
			// The returned map is keyed by day of year, so it is read with the same numbering
			// below.
			HashMap<Integer, M> measureHistoryMap = getHistory(measureHistoryType, unit, (Device) dataObject, firstDayCalendar, lastDayCalendar, displayedPeriodIndexList, canceller);  //1 - get data of every day of the selected period


			// 2 - add all the measure histories sorted by day of year into the sparseArray
			int currentDay = firstDayCalendar.get(Calendar.DAY_OF_YEAR);
			int lastDay = lastDayCalendar.get(Calendar.DAY_OF_YEAR);
			// The bar key counts from 0 and is independent of the day of year.
			int k = 0;
			// period spanning the new year : fill up to the end of the first year, then restart at day 1
			if (currentDay > lastDay) {
				// The period crosses the new year, so the end of the first year is walked first.
				// Example: from day 363 to day 3 of a 365-day year gives days 363 to 365 at keys 0
				// to 2, then days 1 to 3 at keys 3 to 5.
				for (; currentDay <= firstDayCalendar.getActualMaximum(Calendar.DAY_OF_YEAR); currentDay++) {
					// A day with no data gives null from the map, so the subclass must accept
					// null.
					detailMap.put(k, createChartDetailDayFromMeasureHistory(measureHistoryMap.get(currentDay)));
					k++;
				}
				currentDay = 1;
			}
			for (; currentDay <= lastDay; currentDay++) {
				detailMap.put(k, createChartDetailDayFromMeasureHistory(measureHistoryMap.get(currentDay)));
				k++;
			}
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
		return detailMap;
	}

	public SparseArray<T> prepareMonthDetailMap(UnitEnum unit, DataObject dataObject, Period period, ArrayList<Integer> displayedPeriodIndexList, EnergyLoadingCanceller canceller) {
		// The month view uses the same day-by-day bars, with the range taken from the period's
		// from and to days.
		return preparePeriodDetailMap(unit, dataObject, period, displayedPeriodIndexList, canceller);
	}

	/**
	 * Prepare bar chart details for a year
	 */
	public SparseArray<T> prepareYearDetailMap(UnitEnum unit, DataObject dataObject, Period period, ArrayList<Integer> displayedPeriodIndexList, EnergyLoadingCanceller canceller) {
		SparseArray<T> detailMap = new SparseArray<T>();
		try {
			// 1 - get data for the current year
			HashMap<Integer, M> measureHistoryMap = getHistory(measureHistoryType, unit, (Device) dataObject, period.getFromDay(), period.getToDay(), displayedPeriodIndexList, canceller);

			// 2 - group data by month : from 366 to 12 months
			HashMap<Integer, List<M>> monthMap = aggregateMeasureHistoryByMonth(measureHistoryMap);

			// 3 - create ChartDetail and add it into the sparseArray
			for (int i = 0; i < 12; i++) {
				// The month key i runs from 0 to 11. A month with no data passes a null list on.
				detailMap.put(i, createChartDetailMonthFromMeasureHistory(monthMap.get(i)));
			}
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
		return detailMap;
	}


	/**
	 * Group M items into months
	 */
	protected abstract HashMap<Integer, List<M>> aggregateMeasureHistoryByMonth(HashMap<Integer, M> measureHistoryMap);

	/**
	 * Create a ChartDetail item for a month
	 */
	protected abstract T createChartDetailMonthFromMeasureHistory(List<M> monthMeasureHistoryList);

	/**
	 * Receives null for days that have no entry in the fetched map.
	 */
	protected abstract T createChartDetailDayFromMeasureHistory(M measureHistory);

	/**
	 * Create a map of M items indexed by day of year
	 */
	protected abstract HashMap<Integer, M> getHistory(MeasureHistoryType measureHistoryType, UnitEnum unit, Device dataObject, Calendar firstDayCalendar, Calendar lastDayCalendar, ArrayList<Integer> displayedPeriodIndexList, EnergyLoadingCanceller canceller) throws NotConnectedException;

	/**
	 * The history may be null. The index is the hour, from 0 to 23.
	 */
	protected abstract T createChartDetailFromMeasureHistory(M measureHistory, int i);

	/** Get the measure history by DataObject on the selected day */
	protected abstract M getHistory(MeasureHistoryType measureHistoryType, UnitEnum unit, Device dataObject, Calendar selectedDate, ArrayList<Integer> displayedPeriodIndexList, EnergyLoadingCanceller canceller) throws NotConnectedException;

}
