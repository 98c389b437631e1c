/*
 * Turns a measure-history XML document into MeasureHistory rows, one per day. parse reads the root
 * M element and its id attribute. readMo walks each Mo month block and reads its month and year.
 * readD then builds one row for each D element and fills its hourly slots from the element's text.
 * The server, file and device identifiers given to parse are copied into every row, and the input
 * stream is closed when parsing ends, whether it succeeds or throws.
 */
package com.welvera.android.domovea.builtin.connector.common;

import android.util.Log;
import android.util.Xml;

import com.welvera.android.domovea.builtin.bo.HourValue;
import com.welvera.android.domovea.builtin.bo.MeasureHistory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MeasureXMLParser {

	private static final String TAG = MeasureXMLParser.class.getName();

	private static final String NS = null;

	public static List<MeasureHistory> parse(String inputText, int serverId,
			int fileId, String deviceUrn) throws XmlPullParserException,
			IOException {
		// The text is encoded as UTF-8 bytes to match the encoding the stream overload gives the
		// parser.
		ByteArrayInputStream stream = new ByteArrayInputStream(
				inputText.getBytes("UTF-8"));
		return parse(stream, serverId, fileId, deviceUrn);
	}

	public static List<MeasureHistory> parse(InputStream in, int serverId,
			int fileId, String deviceUrn) throws XmlPullParserException,
			IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, "UTF-8");
			// Moves to the first start tag, so readM can require that tag to be M.
			parser.nextTag();
			return readM(parser, serverId, fileId, deviceUrn);
		} finally {
			in.close();
		}
	}

	private static List<MeasureHistory> readM(XmlPullParser parser,
			int serverId, int fileId, String deviceUrn)
			throws XmlPullParserException, IOException {
		List<MeasureHistory> result = new ArrayList<MeasureHistory>();
		parser.require(XmlPullParser.START_TAG, NS, "M");
		// The root id must be numeric, because Integer.parseInt converts it again for each Mo
		// found.
		String devicePropId = parser.getAttributeValue(NS, "id");

		// Scans until the end of the document, so Mo elements at any depth below M are collected
		// in document order.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Starts by looking for the Mo tag
			if (name.equals("Mo")) {
				result.addAll(readMo(parser, serverId, fileId, deviceUrn,
						Integer.parseInt(devicePropId)));
			}

		}
		return result;
	}

	private static List<MeasureHistory> readMo(XmlPullParser parser,
			int serverId, int fileId, String deviceUrn, int devicePropsId)
			throws XmlPullParserException, IOException {
		List<MeasureHistory> result = new ArrayList<MeasureHistory>();
		parser.require(XmlPullParser.START_TAG, NS, "Mo");
		// The d attribute holds "month/year"; for example, "3/2021" gives a zero-based month of 2
		// and a year of 2021.
		String[] dateArray = parser.getAttributeValue(NS, "d").split("/");
		int month = Integer.parseInt(dateArray[0]) - 1;
		int year = Integer.parseInt(dateArray[1]);
		// Stops at the matching </Mo>, so only the D elements inside this month are read.
		while (parser.next() != XmlPullParser.END_TAG
				|| !parser.getName().equals("Mo")) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Starts by looking for the entry tag
			if (name.equals("D")) {
				result.add(readD(parser, serverId, fileId, deviceUrn,
						devicePropsId, month, year));
			}

		}
		return result;
	}

	// Parses the contents of an entry.
	private static MeasureHistory readD(XmlPullParser parser, int serverId,
			int fileId, String deviceUrn, int devicePropsId, int month, int year)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, NS, "D");
		MeasureHistory result = new MeasureHistory();
		result.fkServerId = serverId;
		result.fileId = fileId;
		result.deviceUrn = deviceUrn;
		result.devicePropertyId = devicePropsId;
		result.month = month;
		result.year = year;
		result.day = Integer.parseInt(parser.getAttributeValue(NS, "d"));
		result.min = Double.parseDouble(parser.getAttributeValue(NS, "min"));
		result.max = Double.parseDouble(parser.getAttributeValue(NS, "max"));
		Double min = null;
		Double max = null;
		// Only a text node directly after <D> is read. Each ';'-separated item is either
		// "seconds|value" or "seconds|[min/max]".
		if (parser.next() == XmlPullParser.TEXT) {
			for (String measure : parser.getText().split(";")) {
				String[] details = measure.split("\\|");

				HourValue value;
				int hour;
				try {
					// Seconds since midnight map to an hour slot; for example, "7200.5|12" gives
					// floor(7200.5/3600) = 2 and is stored in h2. An hour outside 0 to 23 matches
					// no case and fills no slot, but it still counts toward min/max.
					hour = (int) Math
							.floor(Float.parseFloat(details[0]) / 3600f);
					if (details[1].startsWith("[")) {
						String[] values = details[1].substring(1,
								details[1].length() - 1).split("/");
						value = new HourValue(Double.valueOf(Double.parseDouble(values[0])),
								Double.valueOf(Double.parseDouble(values[1])));
					} else {
						value = new HourValue(Double.valueOf(Double.parseDouble(details[1])));
					}
				} catch (Exception e) {
					// A malformed item, such as one without '|' or with an unparsable number, is
					// logged and skipped, so it changes neither the slots nor min/max.
					Log.w(TAG, "Bad format", e);
					continue;
				}
				switch (hour) {
				case 0:
					result.h0 = value;
					break;
				case 1:
					result.h1 = value;
					break;
				case 2:
					result.h2 = value;
					break;
				case 3:
					result.h3 = value;
					break;
				case 4:
					result.h4 = value;
					break;
				case 5:
					result.h5 = value;
					break;
				case 6:
					result.h6 = value;
					break;
				case 7:
					result.h7 = value;
					break;
				case 8:
					result.h8 = value;
					break;
				case 9:
					result.h9 = value;
					break;
				case 10:
					result.h10 = value;
					break;
				case 11:
					result.h11 = value;
					break;
				case 12:
					result.h12 = value;
					break;
				case 13:
					result.h13 = value;
					break;
				case 14:
					result.h14 = value;
					break;
				case 15:
					result.h15 = value;
					break;
				case 16:
					result.h16 = value;
					break;
				case 17:
					result.h17 = value;
					break;
				case 18:
					result.h18 = value;
					break;
				case 19:
					result.h19 = value;
					break;
				case 20:
					result.h20 = value;
					break;
				case 21:
					result.h21 = value;
					break;
				case 22:
					result.h22 = value;
					break;
				case 23:
					result.h23 = value;
					break;
				}
				// Manage min/max
				double valueMin = value.fixed == null ? value.min : value.fixed;
				if (min == null || valueMin < min.floatValue())
					min = valueMin;
				double valueMax = value.fixed == null ? value.max : value.fixed;
				if (max == null || valueMax > max.floatValue())
					max = valueMax;
			}
		}
		// Compare max/min found previously
		if (result.min != null && result.min.isInfinite())
			result.min = min;
		// An infinite attribute bound is replaced by the extreme found in the text, which stays
		// null if no item was parsed.
		if (result.max != null && result.max.isInfinite())
			result.max = max;

		// The attribute bounds are then widened to cover the hourly extremes; for example, an
		// attribute min of 5 and an hourly low of 3 give a min of 3.
		if (min != null && (result.min == null || min < result.min)) {
			result.min = min;
		}
		if (max != null && (result.max == null || max > result.max)) {
			result.max = max;
		}

		return result;
	}
}
