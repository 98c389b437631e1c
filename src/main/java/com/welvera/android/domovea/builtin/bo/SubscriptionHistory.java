package com.welvera.android.domovea.builtin.bo;

import java.util.Calendar;

/**
 * The tariff of a subscription from a day and second since midnight up to secondSinceMidnightEnd
 * (exclusive), with the price in force then. Month is zero-based, as in Calendar.
 */
public class SubscriptionHistory implements Cloneable {

    public int id;
    public int year;
    public int month;
    public int day;
    public int dayOfYear;
    public int secondSinceMidnight;
    public int secondSinceMidnightEnd;
    public int tarifId;
    public int typeId;
    public int subscriptionId;
    public int fkServerId;
    public Double cost;

    /**
     * The start of this history in milliseconds, in the device's time zone.
     */
    public Long getTimestamp() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day);
        cal.add(Calendar.SECOND, secondSinceMidnight);
        return cal.getTimeInMillis();
    }

    @Override
    public SubscriptionHistory clone() {
        try {
            return (SubscriptionHistory) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
