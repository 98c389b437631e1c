package com.welvera.android.domovea.builtin.bo;

/**
 * One price change of a tariff: the new price applies from the given day and second since
 * midnight (timestamp holds the same moment in milliseconds). Month is zero-based, as in Calendar.
 */
public class TariffChange {

    public int year;
    public int month;
    public int day;
    public int secondSinceMidnight;
    public long timestamp;
    public Double price;
}
