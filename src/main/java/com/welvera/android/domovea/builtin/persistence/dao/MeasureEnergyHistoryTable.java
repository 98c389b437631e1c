/*
 * Writes one row per MeasureEnergyHistory and reads the rows back day by day. save spreads the 24
 * hour values and 24 hour costs over named columns and derives absolute_day from the date. getDays
 * is the single read path: it filters by server, device, type, an absolute-day range and an
 * optional tariff list, then folds each day's rows into one DailyMeasureEnergyHistory by summing
 * totals and hours. The get overloads and both aggregate methods build on getDays, while the
 * file-id queries and deletes work per history file.
 */
package com.welvera.android.domovea.builtin.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.builtin.bo.AggregateMeasureEnergy;
import com.welvera.android.domovea.builtin.bo.DailyMeasureEnergyHistory;
import com.welvera.android.domovea.builtin.bo.MeasureEnergyHistory;
import com.welvera.android.domovea.builtin.persistence.DbUtils;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Daily energy histories: one row per server, device, type, day and tariff, with the consumption
 * (hN) and cost (cost_hN) of each hour and the day totals. Reads add up the tariffs of a day.
 */
public class MeasureEnergyHistoryTable {

	public static final String TABLE_NAME = "measure_energy_history";

	public static final String ID = "id";
	public static final String FK_SERVER_ID = "fk_server_id";
	public static final String DEVICE_URN = "device_urn";
	public static final String DEVICE_PROPERTY_ID = "device_property_id";
	public static final String DEVICE_PROPERTY_TYPE = "device_property_type";
	public static final String YEAR = "year";
	public static final String MONTH = "month";
	public static final String DAY = "day";
	public static final String COST_PER_DAY = "cost_per_day";
	public static final String CONSUMP_PER_DAY = "consump_per_day";
	public static final String TEMPORARY = "temporary";
	public static final String FILE_ID = "file_id";
	public static final String DAY_YEAR = "day_year";
	public static final String TARIFF_ID = "tariff_id";
	public static final String RAW_CONSUMPTION_DATA = "raw_consumption_data";
	public static final String RAW_COST_DATA = "raw_cost_data";
	public static final String ABSOLUTE_DAY = "absolute_day";

	/**
	 * Positions 0 to 13 are the columns below in this order, then h0..h23 (14-37) and
	 * cost_h0..cost_h23 (38-61).
	 */
	private static final String[] READ_COLUMNS = new String[14 + 48];

	/**
	 * idx1 covers exactly the columns getDays filters and sorts on, and idx2 covers file_id for
	 * the per-file grouping and deletes.
	 */
	public static final List<String> CREATE_INDEXES = new ArrayList<String>();

	static {
		// This order fixes the positions getDays reads by index, such as 8 for cost, 9 for
		// consumption and 13 for absolute_day; tariff_id and the raw columns are written but never
		// read back here.
		String[] base = { ID, FK_SERVER_ID, DEVICE_URN, DEVICE_PROPERTY_ID, DEVICE_PROPERTY_TYPE, YEAR, MONTH, DAY,
			COST_PER_DAY, CONSUMP_PER_DAY, TEMPORARY, FILE_ID, DAY_YEAR, ABSOLUTE_DAY };
		System.arraycopy(base, 0, READ_COLUMNS, 0, base.length);
		// One pass fills both blocks: i = 5 puts h5 at 19 and cost_h5 at 43.
		for (int i = 0; i < 24; i++) {
			READ_COLUMNS[14 + i] = "h" + i;
			READ_COLUMNS[38 + i] = "cost_h" + i;
		}

		CREATE_INDEXES.add("CREATE INDEX " + TABLE_NAME + "_idx1 ON " + TABLE_NAME + "(" + FK_SERVER_ID + " ASC, "
				+ DEVICE_URN + " ASC, " + DEVICE_PROPERTY_TYPE + " ASC, " + ABSOLUTE_DAY + " ASC)");
		CREATE_INDEXES.add("CREATE INDEX " + TABLE_NAME + "_idx2 ON " + TABLE_NAME + "(" + FILE_ID + " ASC)");
	}

	public static void save(SQLiteDatabase db, MeasureEnergyHistory history) {
		// A cleared calendar in the device time zone that holds only the date, with history.month
		// zero-based as Calendar expects; it feeds absolute_day.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(history.year, history.month, history.day);

		ContentValues values = new ContentValues();
		values.put(FK_SERVER_ID, history.fkServerId);
		values.put(DEVICE_URN, history.deviceUrn);
		values.put(DEVICE_PROPERTY_ID, history.devicePropertyId);
		// A null type stores NULL, and such a row never matches the type = ? filter of getDays.
		values.put(DEVICE_PROPERTY_TYPE, history.type == null ? null : Integer.valueOf(history.type.id));
		values.put(YEAR, history.year);
		values.put(MONTH, history.month);
		values.put(DAY, history.day);
		values.put(COST_PER_DAY, history.costPerDay);
		values.put(CONSUMP_PER_DAY, history.consumpPerDay);
		values.put(TEMPORARY, DbUtils.parseBoolean(history.temporary));
		values.put(FILE_ID, history.fileId);
		values.put(DAY_YEAR, history.dayOfYear);
		values.put(TARIFF_ID, history.tariffId);
		// The raw maps are HashMaps, which are Serializable, so the cast holds; a null map stores
		// NULL.
		values.put(RAW_CONSUMPTION_DATA, history.rawConsumptionData == null ? null : DbUtils.serialize((Serializable) history.rawConsumptionData));
		values.put(RAW_COST_DATA, history.rawCostData == null ? null : DbUtils.serialize((Serializable) history.rawCostData));
		values.put(ABSOLUTE_DAY, DbUtils.getAbsoluteDay(cal));
		// An hour with no value returns null and leaves the column NULL rather than 0, and the
		// read side's add then skips it.
		for (int i = 0; i < 24; i++) {
			values.put(READ_COLUMNS[14 + i], history.getHourValue(i));
			values.put(READ_COLUMNS[38 + i], history.getCost(i));
		}
		// insert always adds a row, and getDays sums every row of a day, so each day and tariff
		// must be saved only once.
		db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Null means no tariff filter; otherwise there is one placeholder per id, so ids 1 and 3 give
	 * AND tariff_id IN (?, ?), appended after the fixed conditions.
	 */
	private static String tariffFilter(int[] tariffIds) {
		if (tariffIds == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(" AND " + TARIFF_ID + " IN (");
		for (int i = 0; i < tariffIds.length; i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.append(")").toString();
	}

	/**
	 * The tariff ids go after the fixed values, matching tariffFilter's placeholders at the end of
	 * the where clause.
	 */
	private static String[] args(List<String> fixed, int[] tariffIds) {
		List<String> result = new ArrayList<String>(fixed);
		if (tariffIds != null) {
			for (int id : tariffIds) {
				result.add(Integer.toString(id));
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Keeps null as null, so a null tariff list still means every tariff.
	 */
	private static int[] toArray(List<Integer> list) {
		if (list == null) {
			return null;
		}
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}

	/**
	 * Null-aware sum: null and null stay null, null and 2.5 give 2.5, and 1.0 and 2.5 give 3.5; a
	 * total stays null until some row holds a value, so no data differs from zero.
	 */
	private static Double add(Double sum, Double value) {
		if (value == null) {
			return sum;
		}
		return sum == null ? value : sum + value;
	}

	/**
	 * The days of the device between the two days (both included), each day adding up its rows of
	 * the given tariffs (all tariffs for null), in day order.
	 */
	private static List<DailyMeasureEnergyHistory> getDays(SQLiteDatabase db, int serverId, String deviceUrn,
			MeasureHistoryType type, Calendar begin, Calendar end, int[] tariffIds) {
		// Same order as the five placeholders of the where clause below.
		List<String> fixed = new ArrayList<String>();
		fixed.add(Integer.toString(serverId));
		fixed.add(deviceUrn);
		fixed.add(Integer.toString(type.id));
		fixed.add(Integer.toString(DbUtils.getAbsoluteDay(begin)));
		fixed.add(Integer.toString(DbUtils.getAbsoluteDay(end)));
		// Sorted by absolute_day, then by id, so days come out ascending and the first row read
		// for a day is the one with its lowest id.
		final Cursor cursor = db.query(TABLE_NAME, READ_COLUMNS, FK_SERVER_ID + " = ? AND " + DEVICE_URN + " = ? AND "
				+ DEVICE_PROPERTY_TYPE + " = ? AND " + ABSOLUTE_DAY + " >= ? AND " + ABSOLUTE_DAY + " <= ?"
				+ tariffFilter(tariffIds), args(fixed, tariffIds), null, null, ABSOLUTE_DAY + ", " + ID);

		// Both maps are keyed by absolute day and keep insertion order; the array holds running
		// sums, hours at 0-23 and costs at 24-47.
		Map<Integer, DailyMeasureEnergyHistory> byDay = new LinkedHashMap<Integer, DailyMeasureEnergyHistory>();
		Map<Integer, Double[]> valuesByDay = new LinkedHashMap<Integer, Double[]>();
		while (cursor.moveToNext()) {
			int absoluteDay = cursor.getInt(13);
			DailyMeasureEnergyHistory day = byDay.get(absoluteDay);
			Double[] values = valuesByDay.get(absoluteDay);
			// Only the first row of a day fills the identity fields, so id and device_property_id
			// come from that row; later rows only add to the sums.
			if (day == null) {
				day = new DailyMeasureEnergyHistory();
				day.id = cursor.getInt(0);
				day.fkServerId = cursor.getInt(1);
				day.deviceUrn = cursor.getString(2);
				day.devicePropertyId = cursor.getInt(3);
				day.type = type;
				day.year = cursor.getInt(5);
				day.month = cursor.getInt(6);
				day.day = cursor.getInt(7);
				day.costPerDay = null;
				day.consumpPerDay = null;
				// Starts false and is OR'd with every row, so the day is temporary when any of its
				// tariff rows is.
				day.temporary = false;
				day.dayOfYear = cursor.getInt(12);
				day.absoluteDay = absoluteDay;
				values = new Double[48];
				byDay.put(absoluteDay, day);
				valuesByDay.put(absoluteDay, values);
			}
			day.costPerDay = add(day.costPerDay, DbUtils.getDouble(cursor, 8));
			day.consumpPerDay = add(day.consumpPerDay, DbUtils.getDouble(cursor, 9));
			day.temporary = day.temporary || DbUtils.getBoolean(cursor, 10);
			// Array slot i reads column 14 + i: slot 3 is h3 at 17, and slot 30 is cost_h6 at 44.
			for (int i = 0; i < 48; i++) {
				values[i] = add(values[i], DbUtils.getDouble(cursor, 14 + i));
			}
		}
		cursor.close();

		List<DailyMeasureEnergyHistory> result = new ArrayList<DailyMeasureEnergyHistory>(byDay.size());
		for (Map.Entry<Integer, DailyMeasureEnergyHistory> e : byDay.entrySet()) {
			Double[] v = valuesByDay.get(e.getKey());
			DailyMeasureEnergyHistory d = e.getValue();
			// Copies the 48 sums into the named fields; a field stays null when none of the day's
			// rows had a value.
			d.h0 = v[0]; d.h1 = v[1]; d.h2 = v[2]; d.h3 = v[3]; d.h4 = v[4]; d.h5 = v[5];
			d.h6 = v[6]; d.h7 = v[7]; d.h8 = v[8]; d.h9 = v[9]; d.h10 = v[10]; d.h11 = v[11];
			d.h12 = v[12]; d.h13 = v[13]; d.h14 = v[14]; d.h15 = v[15]; d.h16 = v[16]; d.h17 = v[17];
			d.h18 = v[18]; d.h19 = v[19]; d.h20 = v[20]; d.h21 = v[21]; d.h22 = v[22]; d.h23 = v[23];
			d.costH0 = v[24]; d.costH1 = v[25]; d.costH2 = v[26]; d.costH3 = v[27]; d.costH4 = v[28]; d.costH5 = v[29];
			d.costH6 = v[30]; d.costH7 = v[31]; d.costH8 = v[32]; d.costH9 = v[33]; d.costH10 = v[34]; d.costH11 = v[35];
			d.costH12 = v[36]; d.costH13 = v[37]; d.costH14 = v[38]; d.costH15 = v[39]; d.costH16 = v[40]; d.costH17 = v[41];
			d.costH18 = v[42]; d.costH19 = v[43]; d.costH20 = v[44]; d.costH21 = v[45]; d.costH22 = v[46]; d.costH23 = v[47];
			result.add(d);
		}
		return result;
	}

	/**
	 * The device's day, all tariffs added up, or null when nothing is stored for it.
	 */
	public static DailyMeasureEnergyHistory get(SQLiteDatabase db, int serverId, String deviceUrn,
			MeasureHistoryType type, Calendar day) {
		// The cast picks the tariff overload, since a bare null would fit both six-argument
		// overloads.
		return get(db, serverId, deviceUrn, type, day, (int[]) null);
	}

	/**
	 * The device's day for the given tariffs, or null when nothing is stored for them.
	 */
	public static DailyMeasureEnergyHistory get(SQLiteDatabase db, int serverId, String deviceUrn,
			MeasureHistoryType type, Calendar day, int[] tariffIds) {
		List<DailyMeasureEnergyHistory> days = getDays(db, serverId, deviceUrn, type, day, day, tariffIds);
		// One day as both bounds yields at most one element.
		return days.isEmpty() ? null : days.get(0);
	}

	public static List<DailyMeasureEnergyHistory> get(SQLiteDatabase db, int serverId, String deviceUrn,
			MeasureHistoryType type, Calendar begin, Calendar end) {
		return getDays(db, serverId, deviceUrn, type, begin, end, null);
	}

	public static List<DailyMeasureEnergyHistory> get(SQLiteDatabase db, int serverId, String deviceUrn,
			MeasureHistoryType type, Calendar begin, Calendar end, int[] tariffIds) {
		return getDays(db, serverId, deviceUrn, type, begin, end, tariffIds);
	}

	/**
	 * Consumption and cost of the devices over whole days, from the first to the last (both
	 * included), for the given tariffs (all for null).
	 */
	public static AggregateMeasureEnergy getAggregateMeasureHistory(SQLiteDatabase db, int serverId,
			List<String> deviceUrns, MeasureHistoryType type, Calendar begin, Calendar end, List<Integer> tariffIds) {
		AggregateMeasureEnergy result = new AggregateMeasureEnergy();
		result.measureHistoryType = type;
		// Sums the day totals of every device and day in the range; a device with no rows, or a
		// day with null totals, leaves the sums unchanged.
		for (String urn : deviceUrns) {
			for (DailyMeasureEnergyHistory day : getDays(db, serverId, urn, type, begin, end, toArray(tariffIds))) {
				result.consumption = add(result.consumption, day.consumpPerDay);
				result.cost = add(result.cost, day.costPerDay);
			}
		}
		return result;
	}

	/**
	 * Consumption and cost of the devices on the calendar's day, from midnight up to and including
	 * the calendar's hour, for the given tariffs (all for null).
	 */
	public static AggregateMeasureEnergy getPartialAggregateHistory(SQLiteDatabase db, int serverId,
			List<String> deviceUrns, MeasureHistoryType type, Calendar partialDay, List<Integer> tariffIds) {
		AggregateMeasureEnergy result = new AggregateMeasureEnergy();
		result.measureHistoryType = type;
		for (String urn : deviceUrns) {
			// The same day serves as both bounds, so each device contributes at most one day, cut
			// by getSumBeforeDate and getCostSumBeforeDate.
			for (DailyMeasureEnergyHistory day : getDays(db, serverId, urn, type, partialDay, partialDay, toArray(tariffIds))) {
				result.consumption = add(result.consumption, day.getSumBeforeDate(partialDay));
				result.cost = add(result.cost, day.getCostSumBeforeDate(partialDay));
			}
		}
		return result;
	}

	private static List<Integer> getFileIds(SQLiteDatabase db, int serverId, String having) {
		List<Integer> result = new ArrayList<Integer>();
		// GROUP BY lists each file once; having is appended after it and is empty when there is no
		// condition.
		final Cursor cursor = db.rawQuery("SELECT " + FILE_ID + " FROM " + TABLE_NAME + " WHERE " + FK_SERVER_ID
				+ " = ? GROUP BY " + FILE_ID + having, new String[] { Integer.toString(serverId) });
		while (cursor.moveToNext()) {
			result.add(cursor.getInt(0));
		}
		cursor.close();
		return result;
	}

	/**
	 * The files of the server whose days are all final.
	 */
	public static List<Integer> getFileIdList(SQLiteDatabase db, int serverId) {
		// A file is kept only when the largest temporary value of its rows is 0, so one temporary
		// row excludes the whole file.
		return getFileIds(db, serverId, " HAVING MAX(" + TEMPORARY + ") = 0");
	}

	/**
	 * Every file with a day stored for the server.
	 */
	public static List<Integer> getAllFileIdList(SQLiteDatabase db, int serverId) {
		return getFileIds(db, serverId, "");
	}

	public static void deleteByFile(SQLiteDatabase db, int serverId, int fileId) {
		// Removes every day and tariff row of the file for that server.
		db.delete(TABLE_NAME, FK_SERVER_ID + " = ? AND " + FILE_ID + " = ?",
				new String[] { Integer.toString(serverId), Integer.toString(fileId) });
	}

	/**
	 * serverId is unboxed by Integer.toString, so it must not be null.
	 */
	public static void deleteByServer(SQLiteDatabase db, Integer serverId) {
		db.delete(TABLE_NAME, FK_SERVER_ID + " = ?", new String[] { Integer.toString(serverId) });
	}
}
