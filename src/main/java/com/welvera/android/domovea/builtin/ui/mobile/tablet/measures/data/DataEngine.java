/*
 * Turns HistoryService measure histories into chart columns. The four prepare methods here forward
 * to the parent's five-argument forms with null as the last two arguments. The two getHistory
 * overrides fetch either one date's history or a range keyed by day of year. The createChartDetail
 * methods then build an hour column from one history, a day from its 24 hours and a month from its
 * days. Each column ends with withVisibleBounds, which widens its drawing range to cover value,
 * min and max.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data;

import android.util.SparseArray;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.HourValue;
import com.welvera.android.domovea.builtin.bo.MeasureHistory;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.common.measure.data.MeasureDataEngine;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyLoadingCanceller;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto.ChartDetail;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto.DailyChartDetail;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Measure engine (temperature, humidity...): each column holds a value and its min and max, taken
 * from the daily measure histories (one per hour of a day, one per day of a period, one per month
 * of a year).
 */
public class DataEngine extends MeasureDataEngine<ChartDetail, MeasureHistory> {

    public DataEngine(MeasureHistoryType measureHistoryType, HistoryService historyService) {
        super(measureHistoryType, historyService);
    }

    /**
     * Each of the four short forms passes null as the index list and the canceller.
     */
    public SparseArray<ChartDetail> prepareDayDetailMap(UnitEnum unit, DataObject dataObject, Period period) {
        return prepareDayDetailMap(unit, dataObject, period, null, null);
    }

    public SparseArray<ChartDetail> preparePeriodDetailMap(UnitEnum unit, DataObject dataObject, Period period) {
        return preparePeriodDetailMap(unit, dataObject, period, null, null);
    }

    public SparseArray<ChartDetail> prepareMonthDetailMap(UnitEnum unit, DataObject dataObject, Period period) {
        return prepareMonthDetailMap(unit, dataObject, period, null, null);
    }

    public SparseArray<ChartDetail> prepareYearDetailMap(UnitEnum unit, DataObject dataObject, Period period) {
        return prepareYearDetailMap(unit, dataObject, period, null, null);
    }

    @Override
    protected MeasureHistory getHistory(MeasureHistoryType measureHistoryType, UnitEnum unit, Device dataObject, Calendar selectedDate, ArrayList<Integer> displayedPeriodIndexList, EnergyLoadingCanceller canceller) throws NotConnectedException {
        // The index list and the canceller are not used here: the date's whole history is fetched,
        // and nothing in this override checks for cancellation.
        return historyService.getHistory(measureHistoryType, unit, dataObject, selectedDate);
    }

    @Override
    protected HashMap<Integer, MeasureHistory> getHistory(MeasureHistoryType measureHistoryType, UnitEnum unit, Device dataObject, Calendar firstDayCalendar, Calendar lastDayCalendar, ArrayList<Integer> displayedPeriodIndexList, EnergyLoadingCanceller canceller) throws NotConnectedException {
        // The range query gives one MeasureHistory per key, and aggregateMeasureHistoryByMonth
        // reads those keys as days of the year.
        return historyService.getHistory(measureHistoryType, unit, dataObject, firstDayCalendar, lastDayCalendar);
    }

    /** An hour: its fixed value (also its min and max, as MeasureHistory counts it), or the middle of its min and max. */
    @Override
    protected ChartDetail createChartDetailFromMeasureHistory(MeasureHistory measureHistory, int hour) {
        ChartDetail detail = new ChartDetail();
        // A null history or an hour with no value leaves min, max and value null, so the column
        // stays empty rather than showing zero.
        HourValue hourValue = null != measureHistory ? measureHistory.getHourValue(hour) : null;
        if (null != hourValue) {
            detail.min = hourValue.fixed != null ? hourValue.fixed : hourValue.min;
            detail.max = hourValue.fixed != null ? hourValue.fixed : hourValue.max;
            // For example, min 18.0 and max 22.0 with no fixed value give a value of 20.0. If
            // either bound is null, value stays null while the other bound is kept.
            detail.value = hourValue.fixed != null ? hourValue.fixed : middle(hourValue.min, hourValue.max);
        }
        return withVisibleBounds(detail);
    }

    /** A day: the mean of its hours as value, its min and max, and its average. */
    @Override
    protected ChartDetail createChartDetailDayFromMeasureHistory(MeasureHistory measureHistory) {
        DailyChartDetail detail = new DailyChartDetail();
        if (null != measureHistory) {
            // A stored min or max wins; the calculated one is used only when the stored field is
            // null.
            detail.min = measureHistory.min != null ? measureHistory.min : measureHistory.getCalculatedMin();
            detail.max = measureHistory.max != null ? measureHistory.max : measureHistory.getCalculatedMax();
            detail.dailyAverage = measureHistory.getAverage();
            double sum = 0;
            int count = 0;
            // Each hour goes through the hour rule, so the fixed value or the midpoint is what
            // gets averaged. Hours without a value are skipped, not counted as zero: two hours of
            // 20.0 and 22.0 give 21.0.
            for (int hour = 0; hour < 24; hour++) {
                Double value = createChartDetailFromMeasureHistory(measureHistory, hour).value;
                if (null != value) {
                    sum += value;
                    count++;
                }
            }
            // A day with no hourly value falls back to the history's average, which may itself be
            // null.
            detail.value = count > 0 ? Double.valueOf(sum / count) : detail.dailyAverage;
        }
        return withVisibleBounds(detail);
    }

    /** A month: the mean of its days' values, the lowest min and the highest max. */
    @Override
    protected ChartDetail createChartDetailMonthFromMeasureHistory(List<MeasureHistory> monthMeasureHistoryList) {
        ChartDetail detail = new ChartDetail();
        // A null list leaves the month column empty apart from its visible bounds.
        if (null != monthMeasureHistoryList) {
            double sum = 0;
            int count = 0;
            for (MeasureHistory measureHistory : monthMeasureHistoryList) {
                // Each day goes through the day rule, so a day with no hourly values contributes
                // its daily average as its value.
                ChartDetail day = createChartDetailDayFromMeasureHistory(measureHistory);
                if (null != day.value) {
                    sum += day.value;
                    count++;
                }
                // The running min starts as null, so the first non-null day min is taken as it is.
                // For example, days with min 12.0, 9.5 and null give 9.5.
                if (null != day.min && (null == detail.min || day.min < detail.min)) {
                    detail.min = day.min;
                }
                if (null != day.max && (null == detail.max || day.max > detail.max)) {
                    detail.max = day.max;
                }
            }
            // If no day has a value, the month's value stays null even when min and max are set.
            if (count > 0) {
                detail.value = sum / count;
            }
        }
        return withVisibleBounds(detail);
    }

    /** Months 0 to 11, from each history's year and day of year (the map's key). */
    @Override
    protected HashMap<Integer, List<MeasureHistory>> aggregateMeasureHistoryByMonth(HashMap<Integer, MeasureHistory> measureHistoryMap) {
        HashMap<Integer, List<MeasureHistory>> monthMap = new HashMap<Integer, List<MeasureHistory>>(12);
        // One Calendar is reused for every entry. clear() drops the previous entry's fields, so
        // only the year and the day of year decide the month.
        Calendar calendar = Calendar.getInstance();
        for (Map.Entry<Integer, MeasureHistory> entry : measureHistoryMap.entrySet()) {
            calendar.clear();
            calendar.set(Calendar.YEAR, entry.getValue().year);
            // The year matters because day 60 falls in month 1 in a leap year and in month 2
            // otherwise; day 32 is month 1 in every year.
            calendar.set(Calendar.DAY_OF_YEAR, entry.getKey());
            // Calendar.MONTH is zero-based, so the keys run from 0 to 11.
            int month = calendar.get(Calendar.MONTH);
            // A list is created on first use, so a month with no history has no key at all.
            if (!monthMap.containsKey(month)) {
                monthMap.put(month, new ArrayList<MeasureHistory>(31));
            }
            monthMap.get(month).add(entry.getValue());
        }
        return monthMap;
    }

    /** The lowest and highest of the value, the min and the max. */
    private static ChartDetail withVisibleBounds(ChartDetail detail) {
        // Bounds are only lowered or raised. For example, value 20.0, min 18.0 and max null give
        // visibleMin 18.0 and visibleMax 20.0, and three nulls leave both null.
        for (Double bound : new Double[] { detail.value, detail.min, detail.max }) {
            if (null != bound && (null == detail.visibleMin || bound < detail.visibleMin)) {
                detail.visibleMin = bound;
            }
            if (null != bound && (null == detail.visibleMax || bound > detail.visibleMax)) {
                detail.visibleMax = bound;
            }
        }
        return detail;
    }

    private static Double middle(Double min, Double max) {
        // The result is null unless both bounds exist; for example, (18 + 22) / 2 gives 20.
        return min != null && max != null ? Double.valueOf((min + max) / 2D) : null;
    }
}
