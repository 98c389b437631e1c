package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The ranges a chart shows for each zoom mode: the X axis of every measure and energy chart and
 * the days its data is asked for rest on them.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodTest {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth, 15, 30, 0);
        return calendar;
    }

    private static String range(Period period) {
        return DAY.format(period.getFromDay().getTime()) + ".." + DAY.format(period.getToDay().getTime());
    }

    @Test
    public void calendarPeriodsRunFromTheirFirstToTheirLastDay() throws Exception {
        // a Wednesday of a leap February
        Calendar wednesday = day(2024, Calendar.FEBRUARY, 14);
        assertEquals("2024-02-14..2024-02-14", range(new Period(wednesday, MeasureZoomMode.MEASURE_ZOOM_MODE_DAY)));
        assertEquals("2024-02-12..2024-02-18", range(new Period(wednesday, MeasureZoomMode.MEASURE_ZOOM_MODE_WEEK)));
        assertEquals("2024-02-01..2024-02-29", range(new Period(wednesday, MeasureZoomMode.MEASURE_ZOOM_MODE_MONTH)));
        assertEquals("2024-01-01..2024-12-31", range(new Period(wednesday, MeasureZoomMode.MEASURE_ZOOM_MODE_YEAR)));
        // a Sunday ends its week, also where weeks start on Sunday
        Calendar sunday = Calendar.getInstance(Locale.US);
        sunday.setTime(DAY.parse("2024-02-18"));
        assertEquals("2024-02-12..2024-02-18", range(new Period(sunday, MeasureZoomMode.MEASURE_ZOOM_MODE_WEEK)));
        // the selected date itself is left as it was
        assertEquals(15, wednesday.get(Calendar.HOUR_OF_DAY));
        assertEquals(14, wednesday.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void slidingPeriodsEndTodayAndTheirReferenceComesJustBefore() {
        Calendar today = Calendar.getInstance();
        Calendar sixDaysAgo = (Calendar) today.clone();
        sixDaysAgo.add(Calendar.DAY_OF_MONTH, -6);
        Calendar twentyNineDaysAgo = (Calendar) today.clone();
        twentyNineDaysAgo.add(Calendar.DAY_OF_MONTH, -29);

        Period sevenDays = new Period(today, MeasureZoomMode.MEASURE_ZOOM_MODE_7DAYS);
        assertEquals(DAY.format(sixDaysAgo.getTime()) + ".." + DAY.format(today.getTime()), range(sevenDays));
        Period thirtyDays = new Period(today, MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS);
        assertEquals(DAY.format(twentyNineDaysAgo.getTime()) + ".." + DAY.format(today.getTime()), range(thirtyDays));

        // the reference of the last 7 days is the 7 days before them
        Calendar referenceTo = (Calendar) sixDaysAgo.clone();
        referenceTo.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(DAY.format(referenceTo.getTime()), DAY.format(sevenDays.getReferenceTo().getTime()));
    }

    @Test
    public void theLastMomentOfYesterdayIsNotToday() {
        // Less than 24 hours ago at any hour, but on the date before: a chart on it is a day's, not today's.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 23);
        yesterday.set(Calendar.MINUTE, 59);
        yesterday.set(Calendar.SECOND, 59);
        assertFalse(CalendarUtils.isToday(yesterday));
        assertTrue(CalendarUtils.isToday(Calendar.getInstance()));
    }
}
