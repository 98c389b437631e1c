/*
 * Reads energy history XML into MeasureEnergyRawHistory records, one record per day. The root M
 * element names the device property, each Mo element gives a month and year, and each D element
 * gives a day and a text list of timed values. readM, readMo and readD descend through these
 * levels and pass the server, file, device and type values down, so every record carries them.
 */
package com.welvera.android.domovea.builtin.connector.common;

import android.util.Log;
import android.util.Xml;

import com.welvera.android.domovea.builtin.connector.MeasureEnergyRawHistory;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MeasureEnergyXMLParser {
	private static final String TAG = MeasureEnergyXMLParser.class.getName();

	private static final String ns = null;

	public static List<MeasureEnergyRawHistory> parse(String inputText, int serverId, int fileId, String deviceUrn, MeasureHistoryType type) throws XmlPullParserException, IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(inputText.getBytes("UTF-8"));
		return parse(in, serverId, fileId, deviceUrn, type);
	}

	public static List<MeasureEnergyRawHistory> parse(InputStream in, int serverId, int fileId, String deviceUrn, MeasureHistoryType type) throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, "UTF-8");
			parser.nextTag();
			return readM(parser, serverId, fileId, deviceUrn, type);
		} finally {
			// The caller's stream is closed here whether parsing succeeds or throws.
			in.close();
		}
	}

	private static List<MeasureEnergyRawHistory> readM(XmlPullParser parser, int serverId, int fileId, String deviceUrn, MeasureHistoryType type) throws XmlPullParserException, IOException {
		List<MeasureEnergyRawHistory> result = new ArrayList<MeasureEnergyRawHistory>();

		parser.require(XmlPullParser.START_TAG, ns, "M");
		String devicePropId = parser.getAttributeValue(ns, "id");
		// Scans every start tag up to the end of the document, so Mo elements are read at any
		// depth. devicePropId is parsed once per Mo, so a bad id only throws if a Mo exists.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("Mo"))
				result.addAll(readMo(parser, serverId, fileId, deviceUrn, Integer.parseInt(devicePropId), type));
		}
		return result;
	}

	private static List<MeasureEnergyRawHistory> readMo(XmlPullParser parser, int serverId, int fileId, String deviceUrn, int devicePropsId, MeasureHistoryType type) throws XmlPullParserException,
			IOException {
		List<MeasureEnergyRawHistory> result = new ArrayList<MeasureEnergyRawHistory>();

		parser.require(XmlPullParser.START_TAG, ns, "Mo");
		String[] dateArray = parser.getAttributeValue(ns, "d").split("/");
		// The d attribute holds month/year. The month is made zero-based for Calendar, so 1
		// becomes 0, which is January.
		int month = Integer.parseInt(dateArray[0]) - 1;
		int year = Integer.parseInt(dateArray[1]);
		while (parser.next() != XmlPullParser.END_TAG || !parser.getName().equals("Mo")) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("D"))
				result.add(readD(parser, serverId, fileId, deviceUrn, devicePropsId, month, year, type));
		}
		return result;
	}

	// The text of a D element holds ';'-separated "seconds since midnight|value" pairs.
	private static MeasureEnergyRawHistory readD(XmlPullParser parser, int serverId, int fileId, String deviceUrn, int devicePropsId, int month, int year, MeasureHistoryType type)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "D");
		MeasureEnergyRawHistory result = new MeasureEnergyRawHistory();
		result.fkServerId = serverId;
		result.fileId = fileId;
		result.deviceUrn = deviceUrn;
		result.devicePropertyId = devicePropsId;
		result.month = month;
		result.year = year;
		result.day = Integer.parseInt(parser.getAttributeValue(ns, "d"));
		// The Calendar starts at the current time, and only year, month and date are overwritten
		// before the day of year is read. For example, month 1 (February) with day 3 gives 34.
		// Calendar is lenient by default, so an out-of-range day rolls into a later month.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, result.year);
		cal.set(Calendar.MONTH, result.month);
		cal.set(Calendar.DATE, result.day);
		result.dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		result.type = type;
		// A D with no text yields a record with no values. When there is text, the parser is left
		// on it, and the loop in readMo then reaches the D end tag.
		if (parser.next() == XmlPullParser.TEXT) {
			// now get value(s)
			String[] ss = parser.getText().split(";");
			for (String s : ss) {
				// split takes a regex, so the pipe is escaped. A pair with no value throws
				// ArrayIndexOutOfBoundsException, which the catch below logs, and that measure is
				// skipped.
				String[] details = s.split("\\|");
				try {
					int secondsSinceMidnight = Integer.parseInt(details[0]);
					double value = Double.parseDouble(details[1]);
					result.setValue(secondsSinceMidnight, value);
				} catch (Exception e) {
					Log.w(TAG, "Bad format", e);
					// Stay robust, simply discard one measure
				}
			}

		}
		return result;
	}

}
