/*
 * Pulls through the whole document and turns each TimeZoneInformation start tag into one object
 * read from its attributes, in document order. The start and end of summer go through ISO8601Util,
 * so they become instants stored as Date.
 */
package com.welvera.android.domovea.builtin.connector.common;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the time zone information that the server gives with its info: one TimeZoneInformation
 * element per year, with the attributes Year, StartSummer and EndSummer (ISO 8601) and Delta
 * (minutes), at any depth.
 */
public class TimeZoneInformationXMLParser {

    private static final String NS = null;

    public static List<TimeZoneInformation> parse(String inputText) throws XmlPullParserException, IOException {
        List<TimeZoneInformation> result = new ArrayList<TimeZoneInformation>();
        // Null or empty input gives an empty list without creating a parser.
        if (inputText == null || inputText.length() == 0) {
            return result;
        }
        // The bytes are encoded as UTF-8, and the parser below is told the same encoding.
        InputStream in = new ByteArrayInputStream(inputText.getBytes("UTF-8"));
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, element names are compared exactly as written, prefix included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, "UTF-8");
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("TimeZoneInformation")) {
                    TimeZoneInformation info = new TimeZoneInformation();
                    info.timeZoneInformationYear = parser.getAttributeValue(NS, "Year");
                    // Both summer attributes must be present and valid ISO 8601, or
                    // parseDateISO8601 throws and parsing stops.
                    info.timeZoneInformationStartSummer = ISO8601Util.parseDateISO8601(parser.getAttributeValue(NS, "StartSummer")).getTime();
                    info.timeZoneInformationEndSummer = ISO8601Util.parseDateISO8601(parser.getAttributeValue(NS, "EndSummer")).getTime();
                    // Delta must be a whole number of minutes; otherwise NumberFormatException
                    // ends the parse.
                    info.timeZoneInformationDelta = Integer.parseInt(parser.getAttributeValue(NS, "Delta"));
                    result.add(info);
                }
            }
        } finally {
            // Runs even when parsing throws.
            in.close();
        }
        return result;
    }
}
