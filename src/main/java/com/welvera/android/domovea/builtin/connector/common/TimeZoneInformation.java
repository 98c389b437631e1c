package com.welvera.android.domovea.builtin.connector.common;

import java.util.Date;

/**
 * Summer time of the house for one year: when it starts and ends, and its offset in minutes.
 */
public class TimeZoneInformation {

    public String timeZoneInformationYear;
    public Date timeZoneInformationStartSummer;
    public Date timeZoneInformationEndSummer;
    public int timeZoneInformationDelta;
}
