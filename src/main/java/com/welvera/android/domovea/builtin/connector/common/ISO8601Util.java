/*
 * Parsing matches the string against one regular expression, builds a Calendar in the zone the
 * string names (or the device zone when it names none), then moves that instant into a device-zone
 * Calendar. Formatting writes the calendar's own fields with its current offset. The two methods
 * are not exact inverses, because formatting drops milliseconds.
 */
package com.welvera.android.domovea.builtin.connector.common;

import com.welvera.open.client.utils.ISOParseException;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between Calendar and the ISO 8601 date-times the home server exchanges, such as
 * 2014-05-06T14:30:00+02:00. A date-time without an offset is local time.
 */
public class ISO8601Util {

    /**
     * Groups: 1-3 the date, 4-6 an optional time with optional seconds, 7 the fraction, 8 the
     * zone; a date alone is accepted and means midnight.
     */
    private static final Pattern ISO_PATTERN = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    /**
     * Returns a calendar in the device's time zone at the instant given by the string.
     */
    public static Calendar parseDateISO8601(String date) throws ISOParseException {
        if (date == null) {
            throw new ISOParseException("No date");
        }
        Matcher m = ISO_PATTERN.matcher(date.trim());
        if (!m.matches()) {
            throw new ISOParseException("Not an ISO 8601 date : " + date);
        }
        Calendar cal;
        String zone = m.group(8);
        if (zone == null) {
            cal = Calendar.getInstance();
        } else if ("Z".equals(zone)) {
            cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        } else {
            // Normalizes the offset to GMT+hh:mm: +0530 and +05:30 both give GMT+05:30, and +02
            // gives GMT+02:00.
            String digits = zone.substring(1).replace(":", "");
            String offset = zone.charAt(0) + digits.substring(0, 2) + ":" + (digits.length() > 2 ? digits.substring(2) : "00");
            cal = Calendar.getInstance(TimeZone.getTimeZone("GMT" + offset));
        }
        // Clearing first keeps the fields not set below, such as milliseconds, at zero instead of
        // at the current time's values.
        cal.clear();
        cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        if (m.group(7) != null) {
            // Pads or cuts the fraction to three digits: .5 gives 500 ms, .12 gives 120 and
            // .123456 gives 123.
            String millis = (m.group(7) + "00").substring(0, 3);
            cal.set(Calendar.MILLISECOND, Integer.parseInt(millis));
        }

        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(cal.getTimeInMillis());
        return result;
    }

    /**
     * Writes the calendar's date and time with its time zone offset, to the second.
     */
    public static String getDateISO8601(Calendar calendar) {
        // Offset in minutes, summer time included; for example -12600000 ms gives -210, which is
        // written -03:30.
        int offsetMinutes = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02d%c%02d:%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
