/*
 * Converts a MeasureConfiguration to an XML string and reads one back from bytes. Writer and
 * reader must agree on element order, attribute names and the "(null)" marker written for a
 * missing date or sliding day type. The two private parseDate overloads convert dates to and from
 * the yyyy/MM/dd pattern. The reader walks tags strictly in the order the writer emits them and
 * stops once it has read the attributes of the Sliding element.
 */
package com.welvera.android.domovea.builtin.connector.common;

import android.util.Xml;

import com.welvera.android.domovea.builtin.bo.ComparisonModeEnum;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.bo.ReferenceTypeEnum;
import com.welvera.android.domovea.builtin.bo.SlidingDayTypeEnum;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MeasureConfigurationXMLParser {
	private static final String TAG = MeasureConfigurationXMLParser.class.getName();

	/**
	 * A null namespace makes require and getAttributeValue match on the plain name, which fits
	 * with namespace processing being turned off.
	 */
	private static final String ns = null;

	/**
	 * mode and referenceType must be non-null, because their localId is read without a check.
	 */
	public static String parse(MeasureConfiguration conf) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("\n");
		sb.append("<MeasureConfiguration id=\"").append(conf.id);
		sb.append("\" mode=\"").append(conf.mode.localId).append("\">").append("\n");

		// The count written equals the number of non-null comparison ids: 2 when both are set, 1
		// when one is set, and 0 with an empty Comparisons element when neither is.
		int comparisonFieldCount = 0;
		if (conf.comparisonPropertyId1 != null && conf.comparisonPropertyId2 != null) {
			comparisonFieldCount = 2;
		} else if (conf.comparisonPropertyId1 != null || conf.comparisonPropertyId2 != null) {
			comparisonFieldCount = 1;
		}
		sb.append("<Comparisons count=").append("\"").append(comparisonFieldCount).append("\">").append("\n");
		if (conf.comparisonPropertyId1 != null)
			sb.append("<DeviceProperty id=").append("\"").append(conf.comparisonPropertyId1).append("\"/>").append("\n");
		if (conf.comparisonPropertyId2 != null)
			sb.append("<DeviceProperty id=\"").append(conf.comparisonPropertyId2).append("\"/>").append("\n");
		sb.append("</Comparisons>").append("\n");

		sb.append("<References mode=\"").append(conf.referenceType.localId).append("\">").append("\n");
		sb.append("<Fixed Date=\"").append(parseDate(conf.fixedDate)).append("\" />").append("\n");
		sb.append("<Sliding SlidingDays=\"").append(conf.slidingDays);
		sb.append("\" AlignDays=\"").append(conf.alignDays);
		sb.append("\" SlidingDaysType=\"");
		if (conf.slidingDayType != null) {
			sb.append(conf.slidingDayType.localId);
		} else {
			sb.append("(null)");
		}
		sb.append("\" />").append("\n");
		sb.append("</References>").append("\n");
		sb.append("</MeasureConfiguration>");

		return sb.toString();
	}

	private static String parseDate(Calendar date) {
		String s;
		if (date == null) {
			s = "(null)";
		} else {
			// A new SimpleDateFormat is built on each call because instances are not thread-safe.
			// It formats in the default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			s = sdf.format(date.getTime());
		}
		return s;
	}

	/**
	 * Inverse of the Calendar overload: "(null)" gives null; otherwise the result is that date at
	 * midnight in the default time zone. Text that does not match yyyy/MM/dd throws
	 * ParseException.
	 */
	private static Calendar parseDate(String dateStr) throws ParseException {
		Calendar cal;
		if ("(null)".equals(dateStr)) {
			cal = null;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			cal = Calendar.getInstance();
			cal.setTime(sdf.parse(dateStr));
		}
		return cal;
	}

	public static MeasureConfiguration parse(byte[] data, int devicePropertyId) throws IOException, XmlPullParserException, NumberFormatException, ParseException {
		MeasureConfiguration conf;
		ByteArrayInputStream in = null;
		try {
			in = new ByteArrayInputStream(data);
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, "UTF-8");
			parser.nextTag();

			conf = new MeasureConfiguration();

			for (;;) { // single pass, always left by the break below
				parser.require(XmlPullParser.START_TAG, ns, "MeasureConfiguration");
				conf.id = Integer.parseInt(parser.getAttributeValue(ns, "id"));
				conf.mode = ComparisonModeEnum.getByLocalId(parser.getAttributeValue(ns, "mode"));

				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, ns, "Comparisons");
				// The count attribute drives the loop. Ids past the second are read and checked
				// but not stored, and a missing count throws NumberFormatException.
				int count = Integer.parseInt(parser.getAttributeValue(ns, "count"));
				for (int i = 0; i < count; i++) {
					parser.nextTag();
					parser.require(XmlPullParser.START_TAG, ns, "DeviceProperty");
					int id = Integer.parseInt(parser.getAttributeValue(ns, "id"));
					if (i == 0) {
						conf.comparisonPropertyId1 = id;
					}
					if (i == 1) {
						conf.comparisonPropertyId2 = id;
					}
					// DeviceProperty must be empty or self-closing, because the next tag has to be
					// its end tag.
					parser.nextTag();
					parser.require(XmlPullParser.END_TAG, ns, "DeviceProperty");
				}
				parser.nextTag();
				// Advances to the Comparisons end tag; with count 0, the first nextTag already
				// lands there.
				while (!parser.getName().equals("Comparisons"))
					parser.nextTag();

				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, ns, "References");
				conf.referenceType = ReferenceTypeEnum.getByLocalId(parser.getAttributeValue(ns, "mode"));

				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, ns, "Fixed");
				conf.fixedDate = parseDate(parser.getAttributeValue(ns, "Date"));

				parser.nextTag();
				parser.require(XmlPullParser.END_TAG, ns, "Fixed");
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, ns, "Sliding");

				conf.slidingDays = Integer.parseInt(parser.getAttributeValue(ns, "SlidingDays"));
				// Only the exact text "true" sets alignDays, which matches what the writer appends
				// for a boolean.
				conf.alignDays = "true".equals(parser.getAttributeValue(ns, "AlignDays"));
				conf.slidingDayType = SlidingDayTypeEnum.getByLocalId(parser.getAttributeValue(ns, "SlidingDaysType"));

				// Nothing after the Sliding start tag is read or checked.
				break;
			}

		} finally {
			if (in != null) {
				in.close();
			}
		}
		return conf;
	}
}
