/*
 * Describes one measure history of a device property: its id, device URN, property id,
 * subscription id, measure type and a date range. The start date is fixed at construction. The end
 * date stays mutable, and null means there is no upper bound. The contains methods test a calendar
 * against that range and match the start by day.
 */
package com.welvera.android.domovea.builtin.services.history;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory;

import com.welvera.android.domovea.builtin.connector.common.ISO8601Util;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;
import com.welvera.open.client.utils.ISOParseException;

import java.util.Calendar;

/**
 * Header object
 */
public class MeasureHistoryHeader {

    public final int id;

    public final String deviceUrn;

    public final int propertyId;

    public final int subscriptionId;

    public final Calendar startDate;

    public Calendar endDate;

    public MeasureHistoryType type;

    // header without a stored history: no id and no start date
    public MeasureHistoryHeader(DeviceProperty deviceProperty) {
        id = -1;
        startDate = null;
        deviceUrn = deviceProperty.DeviceUrn;
        propertyId = deviceProperty.Id;
        // getById yields null for an unknown PropertyDataType, leaving type null.
        type = MeasureHistoryType.getById(deviceProperty.PropertyDataType);
        subscriptionId = deviceProperty.SubscriptionId;
    }

    /**
     * Throws ISOParseException when HistoryDate cannot be parsed as ISO 8601.
     */
    public MeasureHistoryHeader(MeasureHistory measureHistory, DeviceProperty deviceProperty) throws ISOParseException {
        id = measureHistory.Id;
        startDate = ISO8601Util.parseDateISO8601(measureHistory.HistoryDate);
        deviceUrn = deviceProperty.DeviceUrn;
        propertyId = deviceProperty.Id;
        type = MeasureHistoryType.getById(deviceProperty.PropertyDataType);
        subscriptionId = deviceProperty.SubscriptionId;
    }

    /**
     * The start is matched by day, so 09:00 on the start day passes even when startDate is 18:00
     * that day; the end is exclusive, so a calendar equal to or after endDate fails.
     */
    public boolean containsDate(Calendar calendar) {
        return (calendar.after(startDate) || CalendarUtils.sameDay(calendar, startDate)) && (endDate == null || calendar.before(endDate));
    }

    /**
     * Same as containsDate, except that any time on the end date's day also passes.
     */
    public boolean containsDateInclusive(Calendar calendar) {
        return (calendar.after(startDate) || CalendarUtils.sameDay(calendar, startDate)) && (endDate == null || calendar.before(endDate) || CalendarUtils.sameDay(calendar, endDate));
    }

    /**
     * Strict on all four bounds, and it reads both this.startDate and this.endDate, so it needs a
     * header with both set.
     */
    public boolean isContained(Calendar startDate, Calendar endDate) {
        return this.startDate.after(startDate) && this.startDate.before(endDate) &&
                this.endDate.after(startDate) && this.endDate.before(endDate);
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

}
