/*
 * Value pairing a calendar time with a flag that tells whether the house status is affected;
 * equality and hashing use both fields.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

import java.util.Calendar;

public class NextTimeProgram {
    public Calendar date;
    public boolean isHouseStatusImpacted;

    public NextTimeProgram(Calendar date, boolean isHouseStatusImpacted) {
        this.date = date;
        this.isHouseStatusImpacted = isHouseStatusImpacted;
    }

    /**
     * The flags are compared first. Dates use Calendar.equals, which also compares calendar
     * parameters such as time zone, not only the instant. Two null dates are equal.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NextTimeProgram that = (NextTimeProgram) o;

        if(this.isHouseStatusImpacted != that.isHouseStatusImpacted) return false;
        return !(date != null ? !date.equals(that.date) : that.date != null);
    }

    /**
     * Mixes the date hash with 1 or 0 for the flag, matching equals.
     */
    @Override
    public int hashCode() {
        int result = date != null ? date.hashCode() : 0 ;
        result = 31 * result + (isHouseStatusImpacted ? 1: 0);

        return result;
    }
}
