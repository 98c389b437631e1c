/*
 * Static helpers that measure gaps between Calendar instants, build calendars from day, month and
 * year, turn a Period into display text chosen by its zoom mode, and test whether two calendars
 * share a year, week, month, day or 7/30-day window. No method keeps state; each reads its
 * arguments, the current clock, or the Context's locale and builtin size. The 7- and 30-day tests
 * wrap each calendar in a Period and reuse sameDay on the end days, and isToday reuses sameDay
 * against a calendar for now.
 */
package com.welvera.android.domovea.builtin.utils;

import android.content.Context;

import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class CalendarUtils {
    public static int dayDiff(Calendar cal1, Calendar cal2) {
        return diff(cal1, cal2, TimeUnit.DAYS);
    }

    public static int secondDiff(Calendar cal1, Calendar cal2) {
        return diff(cal1, cal2, TimeUnit.SECONDS);
    }

    /**
     * Takes the absolute millisecond gap and integer-divides it by the length of one unit, so
     * argument order does not matter and partial units are dropped: two instants 36 hours apart
     * give 1 day. A count larger than an int can hold is cut to its low 32 bits by intValue.
     */
    public static int diff(Calendar cal1, Calendar cal2, TimeUnit unit) {
        long time1 = cal1.getTimeInMillis();
        long time2 = cal2.getTimeInMillis();
        long diff = Math.abs(time1 - time2) / unit.toMillis(1);
        return new Long(diff).intValue();
    }

    /**
     * Starts from the current date and time and overwrites year, month and day. Month is
     * zero-based as in Calendar (0 = January), and the default lenient calendar rolls out-of-range
     * days forward: day 32 of month 0 becomes February 1, day of year 32.
     */
    public static int dayOfYear(int day, int month, int year) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        return cal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Same setup as dayOfYear, so the returned calendar keeps the current hour, minute, second and
     * millisecond.
     */
    public static Calendar getCalendar(int day, int month, int year) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        return cal;
    }

    /**
     * Picks the format from period.selectedMode: a full single date for the two day modes, a
     * "begin - end" range for 7 days, 30 days and week, and fixed patterns for month and year; any
     * other mode throws IllegalStateException.
     */
    public static String formatPeriod(Period period, Context context) {
        String s = null;
        SimpleDateFormat sdf = null;
        Calendar begin;
        Calendar end;
        switch (period.selectedMode) {
            case MEASURE_ZOOM_MODE_TODAY:
            case MEASURE_ZOOM_MODE_DAY:
                DateFormat dayFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.FULL,
                        context.getResources().getConfiguration().locale);
                s = dayFormat.format(period.getFromDay().getTime());
                break;
            case MEASURE_ZOOM_MODE_7DAYS:
            case MEASURE_ZOOM_MODE_30DAYS:
                sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG,
                        context.getResources().getConfiguration().locale);
                // On builtin size SEVEN the MEDIUM style replaces LONG for both ends of the range;
                // other sizes keep LONG.
                if (PlatformInfo.getBuiltinSize(context) == BuiltinSizeEnum.SEVEN) {
                    sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM,
                            context.getResources().getConfiguration().locale);
                }
                begin = period.getFromDay();
                end = period.getToDay();
                s = sdf.format(begin.getTime()) + " - " + sdf.format(end.getTime());
                break;
            case MEASURE_ZOOM_MODE_WEEK:
                sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG,
                        context.getResources().getConfiguration().locale);
                begin = period.getFromDay();
                end = period.getToDay();
                s = sdf.format(begin.getTime()) + " - " + sdf.format(end.getTime());
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                // These pattern formatters use the default locale rather than the Context's locale
                // used by the other branches, and show only the period's first day.
                SimpleDateFormat monthSimpleFormat = new SimpleDateFormat("MMMM yyyy");
                s = monthSimpleFormat.format(period.getFromDay().getTime());
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                SimpleDateFormat yearSimpleFormat = new SimpleDateFormat("yyyy");
                s = yearSimpleFormat.format(period.getFromDay().getTime());
                break;
            default:
                throw new IllegalStateException("Unknown zoom mode : " + period.selectedMode);
        }
        return s;
    }

    /**
     * True when cal falls on the same calendar date (year, month and day) as now.
     */
    public static boolean isToday(Calendar cal) {
        return sameDay(cal, Calendar.getInstance());
    }

    public static boolean sameYear(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean sameWeek(Calendar cal1, Calendar cal2) {
        // Compares calendar YEAR with WEEK_OF_YEAR, so two dates in a week that crosses New Year
        // have different years and do not match even when their week numbers do. Week numbering
        // follows each calendar's own first-day settings.
        return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)));
    }

    public static boolean sameMonth(Calendar cal1, Calendar cal2) {
        return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)));
    }

    public static boolean sameDay(Calendar cal1, Calendar cal2) {
        // Compares fields rather than instants, so each calendar is read in its own time zone and
        // the time of day is ignored.
        return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) && (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)));
    }

    public static boolean same7Days(Calendar cal1, Calendar cal2) {
        // Only the last day of each period is compared
        Period period1 = new Period(cal1, MeasureZoomMode.MEASURE_ZOOM_MODE_7DAYS);
        // Both windows are built the same way, so they match when their end days fall on the same
        // date.
        Period period2 = new Period(cal2, MeasureZoomMode.MEASURE_ZOOM_MODE_7DAYS);
        return sameDay(period1.getToDay(), period2.getToDay());
    }

    public static boolean same30Days(Calendar cal1, Calendar cal2) {
        // Only the last day of each period is compared
        Period period1 = new Period(cal1, MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS);
        Period period2 = new Period(cal2, MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS);
        return sameDay(period1.getToDay(), period2.getToDay());
    }

    public static int secondsSinceMidnight(Calendar cal) {
        // Reads clock fields rather than elapsed time, with HOUR_OF_DAY in 0-23 and milliseconds
        // dropped; 13:05:09 gives 9 + 300 + 46800 = 47109, and the range is 0 to 86399.
        return cal.get(Calendar.SECOND) + (60 * cal.get(Calendar.MINUTE)) + (3600 * cal.get(Calendar.HOUR_OF_DAY));
    }
}
