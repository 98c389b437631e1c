/*
 * Checks, under Robolectric, the parsers for ISO 8601 date text, time zone XML, tariff history XML
 * and energy history XML, and the metadata lookup by id; each test feeds a literal input, so every
 * expected number follows from it.
 */
package com.welvera.android.domovea.builtin.connector.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.welvera.android.domovea.builtin.bo.MeasureEnergyHistory;
import com.welvera.android.domovea.builtin.bo.SubscriptionHistory;
import com.welvera.android.domovea.builtin.connector.MeasureEnergyRawHistory;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.open.client.utils.ISOParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The parsers of the data the home server sends besides the configuration: ISO dates, time zone
 * information, subscription tariff histories and energy histories.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDataParsersTest {

    @Test
    public void isoDatesKeepTheInstantAndRejectOtherText() {
        // An explicit offset fixes the instant: 14:30 at +02:00 is 12:30 in GMT, so the hour is
        // read through a GMT calendar, not the default zone.
        Calendar cal = ISO8601Util.parseDateISO8601("2014-05-06T14:30:15+02:00");
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        utc.setTimeInMillis(cal.getTimeInMillis());
        assertEquals(12, utc.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, utc.get(Calendar.MINUTE));

        // Text with no offset is read in the local zone, so the hour stays 14, and formatting then
        // parsing again must give the same instant.
        Calendar local = ISO8601Util.parseDateISO8601("2014-05-06T14:30:15");
        assertEquals(14, local.get(Calendar.HOUR_OF_DAY));
        assertEquals(local.getTimeInMillis(),
                ISO8601Util.parseDateISO8601(ISO8601Util.getDateISO8601(local)).getTimeInMillis());
        try {
            // Slash-separated text is not ISO 8601, so the parse must throw; reaching fail() means
            // it was accepted.
            ISO8601Util.parseDateISO8601("06/05/2014");
            fail();
        } catch (ISOParseException expected) {
        }
    }

    @Test
    public void timeZoneAndSubscriptionHistoriesAreReadPerEntry() throws Exception {
        List<TimeZoneInformation> zones = TimeZoneInformationXMLParser.parse("<TimeZoneInformations>"
                + "<TimeZoneInformation Year=\"2014\" StartSummer=\"2014-03-30T02:00:00\" EndSummer=\"2014-10-26T03:00:00\" Delta=\"60\"/>"
                + "<TimeZoneInformation Year=\"2015\" StartSummer=\"2015-03-29T02:00:00\" EndSummer=\"2015-10-25T03:00:00\" Delta=\"60\"/>"
                + "</TimeZoneInformations>");
        assertEquals(2, zones.size());
        assertEquals("2015", zones.get(1).timeZoneInformationYear);
        assertEquals(60, zones.get(1).timeZoneInformationDelta);

        // Entries in a D element are seconds-since-midnight|tariff id pairs split by semicolons,
        // so the two elements give 2 + 1 = 3 histories, each with server id 7 and subscription id
        // 12.
        List<SubscriptionHistory> histories = SubscriptionTariffHistoryXMLParser.parse(
                "<H><D d=\"01/02/2014\">0|3;28800|4</D><D d=\"03/02/2014\">3600|3</D></H>", 7, 12);
        assertEquals(3, histories.size());
        SubscriptionHistory second = histories.get(1);
        assertEquals(2014, second.year);
        assertEquals(Calendar.FEBRUARY, second.month);
        assertEquals(1, second.day);
        // The d attribute reads day/month/year: day 1 of February is day 31 + 1 = 32 of the year,
        // and 28800 s is 8 hours.
        assertEquals(32, second.dayOfYear);
        assertEquals(28800, second.secondSinceMidnight);
        assertEquals(4, second.tarifId);
        assertEquals(12, second.subscriptionId);
        assertEquals(7, second.fkServerId);
        assertEquals(3, histories.get(2).day);
    }

    @Test
    public void energyValuesAddUpPerHourOfTheDay() throws Exception {
        // The malformed last entry must not fail the parse; the Mo and D attributes give day 3 of
        // month 2, day 31 + 3 = 34.
        List<MeasureEnergyRawHistory> days = MeasureEnergyXMLParser.parse(
                "<M id=\"5\"><Mo d=\"2/2014\"><D d=\"3\">0|1.5;1800|2;7200|4;bad</D></Mo></M>", 1, 9, "urn:meter",
                MeasureHistoryType.ELECTRICAL_CONSUMPTION);
        assertEquals(1, days.size());
        MeasureEnergyRawHistory day = days.get(0);
        assertEquals(34, day.dayOfYear);

        MeasureEnergyHistory history = day.getMeasureEnergyHistory();
        // Handed to the history, 0 s and 1800 s both count for hour 0 and add to 1.5 + 2 = 3.5,
        // 7200 s is hour 2 with 4, and hour 1, with no entry, reads as null.
        for (java.util.Map.Entry<Integer, Double> value : day.values.entrySet()) {
            history.addHourValue(value.getKey(), value.getValue());
        }
        assertEquals(9, history.fileId);
        assertEquals(3.5, history.getHourValue(0), 0);
        assertNull(history.getHourValue(1));
        assertEquals(4, history.getHourValue(2), 0);
    }

    @Test
    public void windAndFrostAlarmMetadataAreEachFoundByTheirId() {
        // Round-trips both alarm entries through getById, so each id must lead back to its own
        // entry.
        assertEquals(MetadataEnum.USE_WIND_ALARM, MetadataEnum.getById(MetadataEnum.USE_WIND_ALARM.id));
        assertEquals(MetadataEnum.USE_FROST_ALARM, MetadataEnum.getById(MetadataEnum.USE_FROST_ALARM.id));
    }
}
