/*
 * Supplies the energy-specific steps that the base engine's day, period and year preparation
 * relies on, turning DailyMeasureEnergyHistory records from the history service into
 * EnergyChartDetail bars holding a consumption value and a cost. A day view fetches one history
 * and builds one detail per hour from it. Week and month views fetch a map keyed by day of year
 * and build one detail per day. A year view groups the days of that map by their month field and
 * then sums each group. Both fetch methods pass the displayed period indexes to the service only
 * when that list is non-null.
 */
package com.welvera.android.domovea.builtin.ui.common.measure.data.impl;

import com.welvera.android.domovea.builtin.bo.AggregateMeasureEnergy;
import com.welvera.android.domovea.builtin.bo.DailyMeasureEnergyHistory;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.common.measure.data.MeasureDataEngine;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyChartDetail;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyLoadingCanceller;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.android.domovea.builtin.utils.list.ListHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class EnergyDataEngine extends MeasureDataEngine<EnergyChartDetail, DailyMeasureEnergyHistory> {

    private static final String TAG = EnergyDataEngine.class.getSimpleName();

    public EnergyDataEngine(MeasureHistoryType measureHistoryType, HistoryService historyService) {
        super(measureHistoryType, historyService);
    }


    /**
     * A null index list selects the service overload without indexes; otherwise the list is
     * converted to an int array with ListHelper before the call.
     */
    @Override
    protected DailyMeasureEnergyHistory getHistory(MeasureHistoryType measureHistoryType, UnitEnum unit, Device dataObject, Calendar selectedDate, final ArrayList<Integer> displayedPeriodIndexList, EnergyLoadingCanceller canceller) throws NotConnectedException {
        return displayedPeriodIndexList == null ?
                historyService.getEnergyHistory(measureHistoryType, unit, dataObject, selectedDate, canceller) :
                historyService.getEnergyHistory(measureHistoryType, unit, dataObject, selectedDate, canceller, ListHelper.toIntArray(displayedPeriodIndexList));
    }

    /**
     * When the history is null, the detail keeps its field defaults of 0 for value and cost, so
     * isEmpty reports false for that hour and it is drawn as zero rather than as missing.
     */
    @Override
    protected EnergyChartDetail createChartDetailFromMeasureHistory(DailyMeasureEnergyHistory measureHistory, int hour) {
        EnergyChartDetail detail = new EnergyChartDetail();
        if (measureHistory != null) {
            detail.value = measureHistory.getHourValue(hour);
            detail.cost = measureHistory.getCost(hour);
        }
        return detail;
    }

    @Override
    protected HashMap<Integer, DailyMeasureEnergyHistory> getHistory(MeasureHistoryType measureHistoryType, UnitEnum unit, Device dataObject, Calendar firstDayCalendar, Calendar lastDayCalendar,final ArrayList<Integer> displayedPeriodIndexList, EnergyLoadingCanceller canceller) throws NotConnectedException {
        return displayedPeriodIndexList == null ?
                historyService.getEnergyHistory(measureHistoryType, unit, dataObject, firstDayCalendar, lastDayCalendar, canceller)
                : historyService.getEnergyHistory(measureHistoryType, unit, dataObject, firstDayCalendar, lastDayCalendar, canceller, ListHelper.toIntArray(displayedPeriodIndexList));
    }

    /**
     * A null history leaves the 0 defaults in place; a history whose consumpPerDay is null makes
     * value null, so that day's detail counts as empty.
     */
    @Override
    protected EnergyChartDetail createChartDetailDayFromMeasureHistory(DailyMeasureEnergyHistory measureHistory) {
        EnergyChartDetail detail = new EnergyChartDetail();
        if (measureHistory != null) {
            detail.value = measureHistory.consumpPerDay;
            detail.cost = measureHistory.costPerDay;
        }
        return detail;
    }

    /**
     * Sums daily consumption and cost over one month, skipping null entries. For example,
     * consumptions 2.0, null, 3.5 with costs 0.4, 0.6, null give value 5.5 and cost 1.0. A null or
     * value-less list leaves the detail at its defaults of 0.
     */
    @Override
    protected EnergyChartDetail createChartDetailMonthFromMeasureHistory(List<DailyMeasureEnergyHistory> monthMeasureHistoryList) {
        Double sum = null;
        Double costSum = null;
        if (monthMeasureHistoryList != null) {
            for (DailyMeasureEnergyHistory measureHistory : monthMeasureHistoryList) {
                Double value = measureHistory.consumpPerDay;
                Double cost = measureHistory.costPerDay;
                // add value if not null
                if (value != null) {
                    // The sums start as null rather than 0 so that a month with no values can be
                    // told apart from one whose values add up to zero.
                    if (sum == null) {
                        sum = 0.;
                    }
                    sum += value;
                }

                if (cost != null) {
                    if (costSum == null) {
                        costSum = 0.;
                    }
                    costSum += cost;

                }
            }
        }

        EnergyChartDetail detail = new EnergyChartDetail();

        // Cost is copied only when some consumption was found; in that case costSum may still be
        // null if every cost was null.
        if (sum != null) {
            detail.value = sum;
            detail.cost = costSum;
        }
        return detail;
    }

    /**
     * Each list is created the first time its month key appears, with room for 31 days. Days
     * inside a list follow the HashMap's iteration order, not calendar order. The base class reads
     * keys 0 to 11, so only entries whose month falls in that range reach the year chart.
     */
    @Override
    protected HashMap<Integer, List<DailyMeasureEnergyHistory>> aggregateMeasureHistoryByMonth(HashMap<Integer, DailyMeasureEnergyHistory> measureHistoryMap) {
        HashMap<Integer, List<DailyMeasureEnergyHistory>> monthMap = new HashMap<Integer, List<DailyMeasureEnergyHistory>>(12);
        for (DailyMeasureEnergyHistory measureHistory : measureHistoryMap.values()) {
            if (!monthMap.containsKey(measureHistory.month))
                monthMap.put(measureHistory.month, new ArrayList<DailyMeasureEnergyHistory>(31));

            monthMap.get(measureHistory.month).add(measureHistory);
        }
        return monthMap;
    }

    /**
     * Delegates to the service's date-range query over a list of device ids, passing null as the
     * argument between toDate and the canceller.
     */
    public AggregateMeasureEnergy getHistoryBetweenDates(MeasureZoomMode zoom, MeasureHistoryType measureHistoryType, UnitEnum unit, List<String> devicesIdList, Calendar fromDate, Calendar toDate, EnergyLoadingCanceller canceller)throws NotConnectedException
    {
        return historyService.getEnergyHistoryForDates(measureHistoryType, unit, devicesIdList, fromDate, toDate, null, canceller);
    }
}
