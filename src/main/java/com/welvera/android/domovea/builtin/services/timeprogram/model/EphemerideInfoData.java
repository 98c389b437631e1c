/*
 * Holds the sun times for one day: the day itself plus its noon, midnight, sunrise and sunset
 * instants.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

import java.util.Calendar;
import java.util.Date;

public class EphemerideInfoData {
    public Calendar date;
    public Date noonTime;
    public Date midnightTime;
    public Date sunriseTime;
    public Date sunsetTime;

    /**
     * date must be set before calling, because its getTime is read directly; the Date fields may
     * be null.
     */
    @Override
    public String toString() {
        return "EphemerideInfoData{" +
                "date=" + date.getTime() +
                ", noonTime=" + noonTime +
                ", midnightTime=" + midnightTime +
                ", sunriseTime=" + sunriseTime +
                ", sunsetTime=" + sunsetTime +
                '}';
    }
}
