/*
 * Supports energy history screens. It maps a device to the history type to query, and computes a
 * percentage trend comparing consumption in a main period with a reference period. getCurrentTrend
 * moves both periods' starts to midnight. A finished main period runs to 23:59:59.999 of its last
 * day. A period covering now is cut at current server time, and the reference period is cut at the
 * same day offset and time of day, so both windows cover comparable spans. It then fetches both
 * aggregates from HistoryService; either fetch can raise NotConnectedException.
 */
package com.welvera.android.domovea.builtin.ui.common.multienergy.utils;

import com.welvera.android.domovea.builtin.bo.AggregateMeasureEnergy;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;
import com.welvera.android.domovea.builtin.utils.NumericUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class EnergyUtils {
    /**
     * Production meters map to ELECTRICAL_PRODUCTION, every other electric type to
     * ELECTRICAL_CONSUMPTION. Devices EnergyTypeEnum cannot classify give null.
     */
    public static MeasureHistoryType getMeasureHistoryTypeWithSubscription(Device device) {
        MeasureHistoryType measurehistoryType = null;
        EnergyTypeEnum type = EnergyTypeEnum.getEnergyType(device);
        if (type == EnergyTypeEnum.ELECTRIC) {
            if (device.objectType == ItemTypeEnum.PRODUCTION_ELECTRIC_METER.id) {
                measurehistoryType = MeasureHistoryType.ELECTRICAL_PRODUCTION;
            } else {
                measurehistoryType = MeasureHistoryType.ELECTRICAL_CONSUMPTION;
            }
        } else if (type == EnergyTypeEnum.WATER) {
            measurehistoryType = MeasureHistoryType.WATER;
        } else if (type == EnergyTypeEnum.GAS) {
            measurehistoryType = MeasureHistoryType.GAS;
        }
        return measurehistoryType;
    }

    public static Double getCurrentTrend(
            HistoryService historyService, ServerTimeService serverTimeService,
            MeasureHistoryType measureHistoryType, UnitEnum unit, DataObject mainDevice,
            List<Integer> tariffIdList, Period mainPeriod, Period referencePeriod
    ) throws NotConnectedException {
        // Server time rather than the handset clock decides whether the main period is still
        // running.
        Calendar currentServerTime = serverTimeService.getCurrentServerTime();
        Calendar fromDay = fixStartPeriod(mainPeriod.getFromDay());
        Calendar refFromDay = fixStartPeriod(referencePeriod.getFromDay());

        // The main end must be computed first because fixReferenceEndPeriod derives the reference
        // end from it.
        Calendar toDay = fixEndPeriod(mainPeriod, currentServerTime, serverTimeService);
        Calendar refToDay = fixReferenceEndPeriod(fromDay, toDay, referencePeriod, serverTimeService);

        AggregateMeasureEnergy periodAggregateMeasureEnergy = historyService.getEnergyHistoryForDates(
                measureHistoryType, unit, Collections.singletonList(mainDevice.objectId),
                fromDay, toDay,
                tariffIdList, null
        );
        AggregateMeasureEnergy referencePeriodAggregateMeasureEnergy = historyService.getEnergyHistoryForDates(
                measureHistoryType, unit, Collections.singletonList(mainDevice.objectId),
                refFromDay, refToDay,
                tariffIdList, null
        );

        Double trend;
        // A trend exists only when the reference consumption is valid. Missing current consumption
        // counts as zero. Example: current 120, reference 100 gives (120 - 100) * 100 / 100 = 20;
        // invalid current gives (0 - 100) * 100 / 100 = -100.
        if (NumericUtils.isValueValid(referencePeriodAggregateMeasureEnergy.consumption)) {
            Double currentConsuption = periodAggregateMeasureEnergy.consumption;
            if (!NumericUtils.isValueValid(currentConsuption)) {
                currentConsuption = 0d;
            }
            trend = ((currentConsuption - referencePeriodAggregateMeasureEnergy.consumption)
            			* 100)
            			/ referencePeriodAggregateMeasureEnergy.consumption;
        } else {
            trend = null;
        }
        return trend;
    }

    /**
     * A period counts as running when its last day is today, or when it started before now and
     * ends after now. A running period ends at a copy of the current time; otherwise it ends at
     * the last millisecond of its last day. Cloning leaves the Period's calendars untouched.
     */
    private static Calendar fixEndPeriod(Period period, Calendar currentServerTime, ServerTimeService serverTimeService) {
        Calendar toDay;
        if (!serverTimeService.isToday(period.getToDay()) && !(
                period.getFromDay().before(currentServerTime) && period.getToDay().after(currentServerTime)
        )) {
            toDay = (Calendar) period.getToDay().clone();
            toDay.set(Calendar.HOUR_OF_DAY, 23);
            toDay.set(Calendar.MINUTE, 59);
            toDay.set(Calendar.SECOND, 59);
            toDay.set(Calendar.MILLISECOND, 999);
        } else {
            toDay = (Calendar) currentServerTime.clone();
        }
        return toDay;
    }

    private static Calendar fixReferenceEndPeriod(
            Calendar mainFromDay, Calendar mainToDay, Period referencePeriod, ServerTimeService serverTimeService
    ) {
        Calendar current = serverTimeService.getCurrentServerTime();
        Calendar toDay;
        // Same running-period test as fixEndPeriod, applied to the normalised main start and the
        // computed main end, with server time fetched again.
        if (!serverTimeService.isToday(mainToDay) && !(
                mainFromDay.before(current) && mainToDay.after(current)
        )) {
            toDay = (Calendar) referencePeriod.getToDay().clone();
            toDay.set(Calendar.HOUR_OF_DAY, 23);
            toDay.set(Calendar.MINUTE, 59);
            toDay.set(Calendar.SECOND, 59);
            toDay.set(Calendar.MILLISECOND, 999);
        } else {
            // Shifts the reference start by the main period's day difference and copies the main
            // end's time of day. Example: main from the 1st 00:00 to the 4th 14:30 with a day
            // difference of 3, and a reference starting on a previous month's 1st; the reference
            // then ends on that month's 4th at 14:30.
            toDay = (Calendar) referencePeriod.getFromDay().clone();
            int dayDiff = CalendarUtils.dayDiff(mainFromDay, mainToDay);
            toDay.add(Calendar.DAY_OF_MONTH, dayDiff);

            toDay.set(Calendar.HOUR_OF_DAY, mainToDay.get(Calendar.HOUR_OF_DAY));
            toDay.set(Calendar.MINUTE, mainToDay.get(Calendar.MINUTE));
            toDay.set(Calendar.SECOND, mainToDay.get(Calendar.SECOND));
            toDay.set(Calendar.MILLISECOND, mainToDay.get(Calendar.MILLISECOND));
        }
        return toDay;
    }

    /**
     * Works on a clone so the caller's calendar keeps its time of day.
     */
    private static Calendar fixStartPeriod(Calendar cal) {
        Calendar fromDay = (Calendar) cal.clone();
        fromDay.set(Calendar.HOUR_OF_DAY, 0);
        fromDay.set(Calendar.MINUTE, 0);
        fromDay.set(Calendar.SECOND, 0);
        fromDay.set(Calendar.MILLISECOND, 0);
        return fromDay;
    }
}
