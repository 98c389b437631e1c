/*
 * Maps daily measure histories between MeasureHistory objects and the measure_history table.
 * parse(Cursor) reads a row by the fixed positions of COL_NAME_ARRAY. parse(MeasureHistory) builds
 * the values to write and derives the day-of-year and absolute-day columns from year, month and
 * day. Reads go through getList, which always selects COL_NAME_ARRAY and sorts by absolute day, so
 * the cursor positions and parse stay in step. saveOrUpdate keys a row on server id, device URN,
 * type id and absolute day: it updates a matching row, or inserts one when nothing matched.
 */
package com.welvera.android.domovea.builtin.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.builtin.bo.HourValue;
import com.welvera.android.domovea.builtin.bo.MeasureHistory;
import com.welvera.android.domovea.builtin.persistence.DbUtils;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Daily measure histories of the sensors: the day's min and max, and per hour a fixed value
 * (hN) or a min/max pair (hN_min, hN_max). One row per server, device, type and day.
 */
public class MeasureHistoryTable {

	public static final String TABLE_NAME = "measure_history";

	public static final String ID = "id";
	public static final String FK_SERVER_ID = "fk_server_id";
	public static final String DEVICE_URN = "device_urn";
	public static final String DEVICE_PROPERTY_ID = "device_property_id";
	public static final String DEVICE_PROPERTY_TYPE = "device_property_type";
	public static final String YEAR = "year";
	public static final String MONTH = "month";
	public static final String DAY = "day";
	public static final String MIN = "min";
	public static final String MAX = "max";
	public static final String TEMPORARY = "temporary";
	public static final String FILE_ID = "file_id";
	public static final String DAY_YEAR = "day_year";
	public static final String ABSOLUTE_DAY = "absolute_day";

	/**
	 * Positions 0 to 13 are the columns above in this order, then h0..h23 (14-37), h0_min..h23_min
	 * (38-61) and h0_max..h23_max (62-85).
	 */
	public static final String[] COL_NAME_ARRAY = new String[14 + 72];

	/**
	 * idx1 follows the columns of BY_DEVICE plus absolute_day, the filter used by both get methods
	 * and saveOrUpdate; idx2 serves the file_id grouping in getFileIdList.
	 */
	public static final List<String> CREATE_INDEXES = new ArrayList<String>();

	/**
	 * Both statements use IF EXISTS, so dropping succeeds whether or not the indexes were created.
	 */
	public static final List<String> DROP_INDEXES = new ArrayList<String>();

	static {
		String[] base = { ID, FK_SERVER_ID, DEVICE_URN, DEVICE_PROPERTY_ID, DEVICE_PROPERTY_TYPE, YEAR, MONTH, DAY,
			MIN, MAX, TEMPORARY, FILE_ID, DAY_YEAR, ABSOLUTE_DAY };
		// The fixed columns fill positions 0 to 13 first, so the loop below can start the hour
		// columns at 14.
		System.arraycopy(base, 0, COL_NAME_ARRAY, 0, base.length);
		for (int i = 0; i < 24; i++) {
			// For i = 5 this places "h5" at 19, "h5_min" at 43 and "h5_max" at 67, the positions
			// parse(Cursor) reads for hour 5.
			COL_NAME_ARRAY[14 + i] = "h" + i;
			COL_NAME_ARRAY[38 + i] = "h" + i + "_min";
			COL_NAME_ARRAY[62 + i] = "h" + i + "_max";
		}

		CREATE_INDEXES.add("CREATE INDEX " + TABLE_NAME + "_idx1 ON " + TABLE_NAME + "(" + FK_SERVER_ID + " ASC, "
				+ DEVICE_URN + " ASC, " + DEVICE_PROPERTY_TYPE + " ASC, " + ABSOLUTE_DAY + " ASC)");
		CREATE_INDEXES.add("CREATE INDEX " + TABLE_NAME + "_idx2 ON " + TABLE_NAME + "(" + FILE_ID + " ASC)");
		DROP_INDEXES.add("DROP INDEX IF EXISTS " + TABLE_NAME + "_idx1");
		DROP_INDEXES.add("DROP INDEX IF EXISTS " + TABLE_NAME + "_idx2");
	}

	/**
	 * clear() zeroes every field, the time of day included, before the date is set, so the same
	 * year, month and day always give the same absolute day. month goes straight to Calendar,
	 * which counts months from 0.
	 */
	private static int getAbsoluteDay(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day);
		return DbUtils.getAbsoluteDay(cal);
	}

	/**
	 * The cursor must hold the COL_NAME_ARRAY columns in that order, as getList selects them,
	 * because every field is read by position.
	 */
	public static MeasureHistory parse(Cursor cursor) {
		MeasureHistory result = new MeasureHistory();
		result.id = cursor.getInt(0);
		result.fkServerId = cursor.getInt(1);
		result.deviceUrn = cursor.getString(2);
		result.devicePropertyId = cursor.getInt(3);
		result.type = MeasureHistoryType.getById(cursor.getInt(4));
		result.year = cursor.getInt(5);
		result.month = cursor.getInt(6);
		result.day = cursor.getInt(7);
		result.min = DbUtils.getDouble(cursor, 8);
		result.max = DbUtils.getDouble(cursor, 9);
		result.temporary = DbUtils.getBoolean(cursor, 10);
		result.fileId = cursor.getInt(11);
		result.dayOfYear = cursor.getInt(12);
		result.absoluteDay = cursor.getInt(13);
		for (int i = 0; i < 24; i++) {
			// An hour whose HourValue comes back null stays unset. A fixed value takes precedence,
			// and min/max are used only when fixed is null.
			HourValue value = DbUtils.getHourValue(cursor, 14 + i, 38 + i, 62 + i);
			if (value != null) {
				if (value.fixed != null) {
					result.setHourValue(i, value.fixed);
				} else {
					result.setHourValue(i, value.min, value.max);
				}
			}
		}
		return result;
	}

	/**
	 * ID is never put, so an update keeps the row's id and an insert lets SQLite assign one.
	 */
	public static ContentValues parse(MeasureHistory history) {
		ContentValues result = new ContentValues();
		result.put(FK_SERVER_ID, history.fkServerId);
		result.put(DEVICE_URN, history.deviceUrn);
		result.put(DEVICE_PROPERTY_ID, history.devicePropertyId);
		result.put(DEVICE_PROPERTY_TYPE, history.type == null ? null : Integer.valueOf(history.type.id));
		result.put(YEAR, history.year);
		result.put(MONTH, history.month);
		result.put(DAY, history.day);
		result.put(MIN, history.min);
		result.put(MAX, history.max);
		result.put(TEMPORARY, DbUtils.parseBoolean(history.temporary));
		result.put(FILE_ID, history.fileId);
		// Calendar counts months from 0, so month 1 and day 1 give day of year 32.
		result.put(DAY_YEAR, new java.util.GregorianCalendar(history.year, history.month, history.day).get(Calendar.DAY_OF_YEAR));
		result.put(ABSOLUTE_DAY, getAbsoluteDay(history.year, history.month, history.day));
		// All three columns are written for every hour, nulls included, so an update clears hour
		// values the history no longer holds.
		for (int i = 0; i < 24; i++) {
			HourValue value = history.getHourValue(i);
			result.put(COL_NAME_ARRAY[14 + i], value == null ? null : value.fixed);
			result.put(COL_NAME_ARRAY[38 + i], value == null ? null : value.min);
			result.put(COL_NAME_ARRAY[62 + i], value == null ? null : value.max);
		}
		return result;
	}

	private static List<MeasureHistory> getList(SQLiteDatabase db, String selection, String[] args) {
		List<MeasureHistory> result = new ArrayList<MeasureHistory>();
		// Rows come back in ascending absolute-day order, so the range query lists days in
		// calendar order.
		final Cursor cursor = db.query(TABLE_NAME, COL_NAME_ARRAY, selection, args, null, null, ABSOLUTE_DAY);
		while (cursor.moveToNext()) {
			result.add(parse(cursor));
		}
		cursor.close();
		return result;
	}

	private static final String BY_DEVICE = FK_SERVER_ID + " = ? AND " + DEVICE_URN + " = ? AND " + DEVICE_PROPERTY_TYPE + " = ?";

	/**
	 * The history of the device on the calendar's day, or null.
	 */
	public static MeasureHistory get(SQLiteDatabase db, int serverId, String deviceUrn, MeasureHistoryType type, Calendar day) {
		List<MeasureHistory> list = getList(db, BY_DEVICE + " AND " + ABSOLUTE_DAY + " = ?",
				new String[] { Integer.toString(serverId), deviceUrn, Integer.toString(type.id),
						Integer.toString(DbUtils.getAbsoluteDay(day)) });
		// Returns the first row when several match the same device, type and day; returns null
		// when none match.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The histories of the device from the first day to the last, both included.
	 */
	public static List<MeasureHistory> get(SQLiteDatabase db, int serverId, String deviceUrn, MeasureHistoryType type, Calendar begin, Calendar end) {
		// When begin lies after end, no absolute day meets both bounds and the list is empty.
		return getList(db, BY_DEVICE + " AND " + ABSOLUTE_DAY + " >= ? AND " + ABSOLUTE_DAY + " <= ?",
				new String[] { Integer.toString(serverId), deviceUrn, Integer.toString(type.id),
						Integer.toString(DbUtils.getAbsoluteDay(begin)), Integer.toString(DbUtils.getAbsoluteDay(end)) });
	}

	/**
	 * Replaces the stored day of the same device and type, or stores a new one.
	 */
	public static void saveOrUpdate(SQLiteDatabase db, MeasureHistory history) {
		ContentValues values = parse(history);
		// The day key comes from the history's own year, month and day through the same
		// getAbsoluteDay that parse writes, so the WHERE clause and the stored value agree. A null
		// type is matched as "0".
		String[] args = new String[] { Integer.toString(history.fkServerId), history.deviceUrn,
				Integer.toString(history.type == null ? 0 : history.type.id),
				Integer.toString(getAbsoluteDay(history.year, history.month, history.day)) };
		// Update is tried first; its return value is the number of rows it changed.
		int updated = db.update(TABLE_NAME, values, BY_DEVICE + " AND " + ABSOLUTE_DAY + " = ?", args);
		if (updated == 0) {
			// The id is set only when a new row is inserted; after an update history.id keeps its
			// previous value. SQLiteDatabase.insert returns -1 on failure, which then becomes the
			// id.
			history.id = (int) db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * The files of the server whose days are all final.
	 */
	public static List<Integer> getFileIdList(SQLiteDatabase db, int serverId) {
		List<Integer> result = new ArrayList<Integer>();
		// GROUP BY yields one id per file, and HAVING drops any file with a non-zero temporary
		// flag on any of its days. The query has no ORDER BY.
		final Cursor cursor = db.rawQuery("SELECT " + FILE_ID + " FROM " + TABLE_NAME + " WHERE " + FK_SERVER_ID
				+ " = ? GROUP BY " + FILE_ID + " HAVING MAX(" + TEMPORARY + ") = 0", new String[] { Integer.toString(serverId) });
		while (cursor.moveToNext()) {
			result.add(cursor.getInt(0));
		}
		cursor.close();
		return result;
	}

	public static void deleteByServer(SQLiteDatabase db, Integer serverId) {
		// Removes every day of every device and file of the server.
		db.delete(TABLE_NAME, FK_SERVER_ID + " = ?", new String[] { Integer.toString(serverId) });
	}
}
