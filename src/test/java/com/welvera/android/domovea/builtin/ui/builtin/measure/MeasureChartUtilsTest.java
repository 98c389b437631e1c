/*
 * Checks the X axes that MeasureChartUtils builds for the month, week, last-7-days and
 * last-30-days charts, reading back the axis bounds and text labels. Each builder gets a context
 * and a unit; all but the week builder also get a Period made from a date and a zoom mode.
 * Expected weekday names come from DateFormatSymbols for the default locale.
 */
package com.welvera.android.domovea.builtin.ui.builtin.measure;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYMultipleSeriesRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The X axis of the measure charts: one slot per column, labelled from the period's first day.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureChartUtilsTest {

    /**
     * Returns the labels in the iteration order of getXTextLabels(); the index checks below rely
     * on that order matching the slot order, so label 0 belongs to the first slot.
     */
    private static List<String> labels(XYMultipleSeriesRenderer renderer) {
        return new ArrayList<String>(renderer.getXTextLabels().values());
    }

    @Test
    public void slotsAndLabelsFollowThePeriod() {
        Context context = RuntimeEnvironment.getApplication();
        // getShortWeekdays() is indexed by the Calendar day constants (SUNDAY is 1, index 0 holds
        // no day), so weekdays[Calendar.MONDAY] is Monday's short name.
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();

        // a leap February: 29 slots, labelled 1 to 29
        Calendar february = Calendar.getInstance();
        february.set(2024, Calendar.FEBRUARY, 10);
        XYMultipleSeriesRenderer month = MeasureChartUtils.createMonthRenderer(context, UnitEnum.CELSIUS, new Period(february, MeasureZoomMode.MEASURE_ZOOM_MODE_MONTH));
        // Slots sit at x = 0 to 28, and a half-slot margin on each side gives 0 - 0.5 = -0.5 and
        // 28 + 0.5 = 28.5, so 29 slots in all.
        assertEquals(-0.5, month.getXAxisMin(), 0);
        assertEquals(28.5, month.getXAxisMax(), 0);
        assertEquals(29, labels(month).size());
        // Index 28 is the 29th and last slot, so it carries the month's last day.
        assertEquals("29", labels(month).get(28));

        // a week always starts on Monday
        List<String> week = labels(MeasureChartUtils.createWeekRenderer(context, UnitEnum.CELSIUS));
        assertEquals(weekdays[Calendar.MONDAY], week.get(0));
        assertEquals(weekdays[Calendar.SUNDAY], week.get(6));

        // the last 7 days start 6 days ago and end today
        Calendar today = Calendar.getInstance();
        Calendar sixDaysAgo = (Calendar) today.clone();
        // The test goes back 6 days, not 7, because today is itself one of the seven slots: slots
        // 0 to 6 run from sixDaysAgo to today.
        sixDaysAgo.add(Calendar.DAY_OF_MONTH, -6);
        List<String> sevenDays = labels(MeasureChartUtils.create7daysRenderer(context, UnitEnum.CELSIUS, new Period(today, MeasureZoomMode.MEASURE_ZOOM_MODE_7DAYS)));
        assertEquals(weekdays[sixDaysAgo.get(Calendar.DAY_OF_WEEK)], sevenDays.get(0));
        assertEquals(weekdays[today.get(Calendar.DAY_OF_WEEK)], sevenDays.get(6));

        // the last 30 days are labelled with their days of month, from the first one to today
        Calendar twentyNineDaysAgo = (Calendar) today.clone();
        // Likewise, 29 days back gives 30 slots, 0 to 29, with today at index 29.
        twentyNineDaysAgo.add(Calendar.DAY_OF_MONTH, -29);
        List<String> thirtyDays = labels(MeasureChartUtils.create30daysRenderer(context, UnitEnum.CELSIUS, new Period(today, MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS)));
        assertEquals(String.valueOf(twentyNineDaysAgo.get(Calendar.DAY_OF_MONTH)), thirtyDays.get(0));
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), thirtyDays.get(29));
    }
}
