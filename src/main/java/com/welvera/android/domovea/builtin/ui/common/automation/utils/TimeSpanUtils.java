/*
 * Calendar and TimeSpan helpers: timeShift returns a shifted copy of a start calendar, and
 * formatHHmm prints a span's hour and minute fields as zero-padded text.
 */
package com.welvera.android.domovea.builtin.ui.common.automation.utils;

import com.welvera.open.client.utils.TimeSpan;

import java.util.Calendar;

public class TimeSpanUtils {
    public static Calendar timeShift(Calendar startDate,
                                     TimeSpan offset) {
        // Works on a clone, so the start calendar is unchanged; for example, 10:00 plus one day,
        // two hours and thirty minutes gives 12:30 on the next day.
        Calendar endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.DAY_OF_MONTH, offset.getDays());
        endDate.add(Calendar.HOUR, offset.getHours());
        endDate.add(Calendar.MINUTE, offset.getMinutes());
        endDate.add(Calendar.SECOND, offset.getSeconds());
        endDate.add(Calendar.MILLISECOND, offset.getMilliseconds());
        return endDate;
    }

    public static String formatHHmm(TimeSpan timeSpan) {
        StringBuilder sb = new StringBuilder();
        String h = String.valueOf(timeSpan.getHours());
        sb.append(h.length() == 1 ? "0" : "");
        sb.append(h);
        sb.append(':');
        String m = String.valueOf(timeSpan.getMinutes());
        sb.append(m.length() == 1 ? "0" : "");
        sb.append(m);
        return sb.toString();
    }
}
