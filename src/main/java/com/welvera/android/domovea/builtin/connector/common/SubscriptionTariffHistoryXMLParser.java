/*
 * Walks the XML with a pull parser and keeps the day of the open D element in a Calendar. Each
 * entry of that element's text becomes a SubscriptionHistory stamped with the server and
 * subscription ids and with the day's year, zero-based month, day and day of year. Entries that
 * fail to parse are logged and skipped, and the others are still kept.
 */
package com.welvera.android.domovea.builtin.connector.common;

import android.util.Log;
import android.util.Xml;

import com.welvera.android.domovea.builtin.bo.SubscriptionHistory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the tariff history of a subscription, in the form of the other history data: D elements
 * with a date attribute d (dd/MM/yyyy) whose text holds ';'-separated
 * "secondsSinceMidnight|tariffId" entries, each the tariff in force from that moment. The result is
 * in document order; end times and costs are left to the caller.
 */
public class SubscriptionTariffHistoryXMLParser {

    private static final String TAG = SubscriptionTariffHistoryXMLParser.class.getSimpleName();

    public static List<SubscriptionHistory> parse(String inputText, int serverId, int subscriptionId) throws XmlPullParserException, IOException {
        List<SubscriptionHistory> result = new ArrayList<SubscriptionHistory>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(inputText));

        // Day of the D element being read; it is null outside one, so text between elements is
        // ignored.
        Calendar cal = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("D")) {
                // Every D must carry d as day/month/year; its month is stored minus one, so 03
                // becomes 2, as Calendar expects.
                String[] date = parser.getAttributeValue(null, "d").split("/");
                cal = Calendar.getInstance();
                // Cleared so the calendar holds only the date, at midnight in the device time
                // zone; it is used only for its date fields.
                cal.clear();
                cal.set(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]));
            } else if (eventType == XmlPullParser.TEXT && cal != null) {
                for (String entry : parser.getText().trim().split(";")) {
                    // Each entry must be seconds|tariff; an empty or malformed entry throws inside
                    // the try and is only logged.
                    String[] infos = entry.split("\\|");
                    try {
                        SubscriptionHistory history = new SubscriptionHistory();
                        history.fkServerId = serverId;
                        history.subscriptionId = subscriptionId;
                        history.year = cal.get(Calendar.YEAR);
                        history.month = cal.get(Calendar.MONTH);
                        history.day = cal.get(Calendar.DAY_OF_MONTH);
                        history.dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
                        history.secondSinceMidnight = Integer.parseInt(infos[0].trim());
                        history.tarifId = Integer.parseInt(infos[1].trim());
                        result.add(history);
                    } catch (Exception e) {
                        Log.w(TAG, "Bad format", e);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Any closing tag ends the current day, so each D's text must come before its end
                // tag.
                cal = null;
            }
            eventType = parser.next();
        }
        return result;
    }
}
