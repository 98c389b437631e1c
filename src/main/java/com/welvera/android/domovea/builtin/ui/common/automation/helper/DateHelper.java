/*
 * Static helpers that turn a Calendar into display text: the day tests compare dates at midnight
 * in the date's own time zone, and the formatting methods combine a Today or Tomorrow label or a
 * weekday name with a locale short date or a time.
 */
package com.welvera.android.domovea.builtin.ui.common.automation.helper;

import android.content.Context;
import android.text.format.DateFormat;

import com.welvera.android.domovea.builtin.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateHelper {

    /**
     * Builds now in the date's time zone so that isSameDay compares calendars with the same zone.
     */
    public static boolean isToday(Calendar date) {
        return isSameDay(Calendar.getInstance(date.getTimeZone()), date);
    }

    public static boolean isTomorrow(Calendar date) {
        Calendar tmpToday = Calendar.getInstance(date.getTimeZone());
        // Adding to DAY_OF_MONTH rolls over month and year, so January 31 becomes February 1.
        tmpToday.add(Calendar.DAY_OF_MONTH, 1);
        return isSameDay(tmpToday, date);
    }

    /**
     * Works on clones, so neither argument changes; Calendar.equals also compares the time zone
     * and other calendar settings, so calendars that differ in those are never the same day.
     */
    public static boolean isSameDay(Calendar today, Calendar selectedDate) {
        Calendar tmpToday = (Calendar) today.clone();
        tmpToday.set(Calendar.HOUR_OF_DAY, 0);
        tmpToday.set(Calendar.MINUTE, 0);
        tmpToday.set(Calendar.SECOND, 0);
        tmpToday.set(Calendar.MILLISECOND, 0);

        Calendar tmpCal = (Calendar) selectedDate.clone();
        tmpCal.set(Calendar.HOUR_OF_DAY, 0);
        tmpCal.set(Calendar.MINUTE, 0);
        tmpCal.set(Calendar.SECOND, 0);
        tmpCal.set(Calendar.MILLISECOND, 0);
        return tmpCal.equals(tmpToday);
    }

    /***
     * Display the name of the day followed by the short date
     * @return e.g. "Today 15/02/2018" or "Tuesday 31/01/2011"
     */
    public static String getLongDayFormat(Calendar date, Context ctx) {
        String formattedDate = "";
        if (DateHelper.isToday(date)) {
            formattedDate += ctx.getString(R.string.notifications_today_key);
        } else if (DateHelper.isTomorrow(date)) {
            formattedDate += ctx.getString(R.string.time_program_tomorrow_key);
        } else {
            // EEEE gives the full weekday name in the default locale, such as Tuesday.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            formattedDate += sdf.format(date.getTime());
        }
        return formattedDate + " " + getDayFormat(date, ctx);
    }

    /***
     * Display the date for automatism section
     * @return "Today 16:15" or "EE dd MMMMM HH:mm", with a 12 hour time when the device uses it
     */
    public static String getAutomatismDateFormat(Calendar date, Context ctx) {
        String formattedDate = "";
        if (DateHelper.isToday(date)) {
            formattedDate += ctx.getString(R.string.notifications_today_key);
        } else if (DateHelper.isTomorrow(date)) {
            formattedDate += ctx.getString(R.string.time_program_tomorrow_key);
        } else {
            // Gives the abbreviated weekday, the day of month and the full month name, such as Fri
            // 15 February.
            SimpleDateFormat sdf = new SimpleDateFormat("EE dd MMMMM");
            formattedDate += sdf.format(date.getTime());
        }
        SimpleDateFormat sdf;
        // Follows the device 12 or 24 hour setting; these formatters use the default time zone,
        // not the Calendar's own.
        if (DateFormat.is24HourFormat(ctx)) {
            sdf = new SimpleDateFormat("HH:mm");
        } else {
            sdf = new SimpleDateFormat("hh:mm a");
        }
        return formattedDate + " " + sdf.format(date.getTime());
    }

    /***
     * Display day format thinking about locale
     * @return e.g. "19/02/2018" or "2/15/2019"
     */
    public static String getDayFormat(Calendar date, Context ctx) {
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.getDefault());
        // Takes the short date pattern of the default locale and turns hyphens into slashes, so
        // y-MM-dd becomes y/MM/dd.
        String pattern = simpleDateFormat.toPattern().replace("-", "/").trim();

        // Ensure that we have a pattern with a 4 years
        if (!pattern.contains("yyyy") && pattern.contains("yy")) {
            // A two-digit year is widened, so dd/MM/yy becomes dd/MM/yyyy, while a pattern with a
            // lone y is left as is.
            pattern = pattern.replace("yy", "yyyy");
        }

        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(pattern);
        return simpleDateFormat1.format(date.getTime());
    }

    /**
     * Returns a string like 19/02/18 11:30
     */
    public static String getShortDateAndHour(Calendar date) {
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.getDefault());
        String pattern = simpleDateFormat.toPattern().replace("-", "/").trim();
        // Unlike getDayFormat, the year is not widened and the hour is always 24-hour, whatever
        // the device setting.
        pattern = pattern.concat(" HH:mm");

        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(pattern);
        return simpleDateFormat1.format(date.getTime());
    }
}
