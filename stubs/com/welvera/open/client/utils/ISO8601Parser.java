// Stand-in for the home server client library's ISO 8601 parser (date-times and durations as the server writes them).
package com.welvera.open.client.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ISO8601Parser {

    private static final Pattern DATE_TIME = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");

    private static final Pattern DURATION = Pattern.compile(
            "(-)?P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:[.,]\\d+)?)S)?)?");

    private static final Pattern CLOCK = Pattern.compile("(-)?(?:(\\d+)\\.)?(\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?");

    private ISO8601Parser() {
    }

    /**
     * Reads "yyyy-MM-ddTHH:mm:ss[.fff][Z|+hh:mm]". Without a zone the time is local.
     */
    public static Date parseDateTime(String value) throws ISOParseException {
        if (value == null) {
            throw new ISOParseException("No date");
        }
        Matcher m = DATE_TIME.matcher(value.trim());
        if (!m.matches()) {
            throw new ISOParseException("Not an ISO 8601 date: " + value);
        }
        Calendar cal;
        String zone = m.group(8);
        if (zone == null) {
            cal = Calendar.getInstance();
        } else if (zone.equals("Z")) {
            cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        } else {
            String z = zone.replace(":", "");
            cal = Calendar.getInstance(TimeZone.getTimeZone("GMT" + z.substring(0, 3) + ":" + z.substring(3)));
        }
        cal.clear();
        cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        if (m.group(7) != null) {
            String ms = (m.group(7) + "00").substring(0, 3);
            cal.set(Calendar.MILLISECOND, Integer.parseInt(ms));
        }
        return cal.getTime();
    }

    /**
     * Writes a date as local "yyyy-MM-ddTHH:mm:ss" with the local offset.
     */
    public static String getIsoDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        return format.format(date);
    }

    /**
     * Reads an ISO 8601 duration ("PT5S", "-PT1H30M", "P1DT2H") or a clock form ("00:00:05", "1.02:00:00").
     */
    public static TimeSpan parseTimeSpan(String value) throws ISOParseException {
        if (value == null) {
            throw new ISOParseException("No duration");
        }
        String s = value.trim();
        Matcher m = DURATION.matcher(s);
        if (m.matches() && s.length() > (m.group(1) == null ? 1 : 2) && !s.endsWith("T")) {
            long ticks = 0;
            if (m.group(2) != null) {
                ticks += Long.parseLong(m.group(2)) * TimeSpan.TICKS_PER_DAY;
            }
            if (m.group(3) != null) {
                ticks += Long.parseLong(m.group(3)) * TimeSpan.TICKS_PER_HOUR;
            }
            if (m.group(4) != null) {
                ticks += Long.parseLong(m.group(4)) * TimeSpan.TICKS_PER_MINUTE;
            }
            if (m.group(5) != null) {
                ticks += Math.round(Double.parseDouble(m.group(5).replace(',', '.')) * TimeSpan.TICKS_PER_SECOND);
            }
            return new TimeSpan(m.group(1) != null ? -ticks : ticks);
        }
        m = CLOCK.matcher(s);
        if (m.matches()) {
            long ticks = Long.parseLong(m.group(3)) * TimeSpan.TICKS_PER_HOUR
                    + Long.parseLong(m.group(4)) * TimeSpan.TICKS_PER_MINUTE;
            if (m.group(2) != null) {
                ticks += Long.parseLong(m.group(2)) * TimeSpan.TICKS_PER_DAY;
            }
            if (m.group(5) != null) {
                ticks += Long.parseLong(m.group(5)) * TimeSpan.TICKS_PER_SECOND;
            }
            if (m.group(6) != null) {
                ticks += Long.parseLong((m.group(6) + "000").substring(0, 3)) * TimeSpan.TICKS_PER_MILLISECOND;
            }
            return new TimeSpan(m.group(1) != null ? -ticks : ticks);
        }
        throw new ISOParseException("Not an ISO 8601 duration: " + value);
    }

    static String getIsoTimeSpan(TimeSpan span) {
        long ticks = Math.abs(span.getTicks());
        StringBuilder sb = new StringBuilder();
        if (span.getTicks() < 0) {
            sb.append('-');
        }
        sb.append('P');
        long days = ticks / TimeSpan.TICKS_PER_DAY;
        if (days > 0) {
            sb.append(days).append('D');
        }
        sb.append('T');
        sb.append(ticks / TimeSpan.TICKS_PER_HOUR % 24).append('H');
        sb.append(ticks / TimeSpan.TICKS_PER_MINUTE % 60).append('M');
        sb.append(ticks / TimeSpan.TICKS_PER_SECOND % 60).append('S');
        return sb.toString();
    }

}
