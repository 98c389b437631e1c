/*
 * Stores the tariff histories of subscriptions in the subscription table and maps its rows to
 * SubscriptionHistory objects by column position. Each read goes through getList, which runs one
 * query and closes its cursor, so callers get plain lists. Rows of a subscription are found by
 * server id and subscription id together. The lookups by moment and the update match on year and
 * day of year, so the stored dayOfYear must agree with year, month and day for them to find a row.
 */
package com.welvera.android.domovea.builtin.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.builtin.bo.SubscriptionHistory;
import com.welvera.android.domovea.builtin.persistence.DbUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The tariff history of each subscription: which tariff, at which price, from which day and second
 * since midnight.
 */
public class SubscriptionHistoryTable {

	public static final String TABLE_NAME = "subscription";

	public static final String ID = "id";
	public static final String FK_SERVER_ID = "fk_server_id";
	public static final String SUBSCRIPTION_ID = "subscription_id";
	public static final String TYPE_ID = "type_id";
	public static final String TARIF_ID = "tarif_id";
	public static final String YEAR = "tariffYearChanged";
	public static final String MONTH = "tariffMonthChanged";
	public static final String DAY = "tariffDayChanged";
	public static final String SECOND_SINCE_MIDNIGHT = "tariffSecondSinceMidnightChanged";
	public static final String SECOND_SINCE_MIDNIGHT_END = "tariffSecondSinceMidnightEnd";
	public static final String COST = "cost";
	public static final String DAY_YEAR = "day_year";

	/**
	 * The order of this array fixes the cursor positions read by parse(Cursor): adding or moving a
	 * column means shifting the indexes there, with day_year last at 11.
	 */
	public static final String[] COL_NAME_ARRAY = { ID, FK_SERVER_ID, SUBSCRIPTION_ID, TYPE_ID, TARIF_ID, YEAR,
		MONTH, DAY, SECOND_SINCE_MIDNIGHT, SECOND_SINCE_MIDNIGHT_END, COST, DAY_YEAR };

	public static final List<String> CREATE_INDEXES = new ArrayList<String>();

	static {
		// The index leads with server and subscription, the pair that every query here filters on
		// except deleteByServer, which still uses its first column.
		CREATE_INDEXES.add("CREATE INDEX " + TABLE_NAME + "_idx1 ON " + TABLE_NAME + "(" + FK_SERVER_ID + " ASC, "
				+ SUBSCRIPTION_ID + " ASC, " + YEAR + " ASC, " + DAY_YEAR + " ASC)");
	}

	/**
	 * Time order of the rows of a subscription.
	 */
	private static final String ORDER = YEAR + ", " + DAY_YEAR + ", " + SECOND_SINCE_MIDNIGHT + ", " + ID;

	/**
	 * The two placeholders take the server id first and then the subscription id, and the longer
	 * selections append their own placeholders after these.
	 */
	private static final String BY_SUBSCRIPTION = FK_SERVER_ID + " = ? AND " + SUBSCRIPTION_ID + " = ?";

	public static SubscriptionHistory parse(Cursor cursor) {
		SubscriptionHistory result = new SubscriptionHistory();
		result.id = cursor.getInt(0);
		result.fkServerId = cursor.getInt(1);
		result.subscriptionId = cursor.getInt(2);
		result.typeId = cursor.getInt(3);
		result.tarifId = cursor.getInt(4);
		result.year = cursor.getInt(5);
		result.month = cursor.getInt(6);
		result.day = cursor.getInt(7);
		result.secondSinceMidnight = cursor.getInt(8);
		result.secondSinceMidnightEnd = cursor.getInt(9);
		result.cost = DbUtils.getDouble(cursor, 10);
		result.dayOfYear = cursor.getInt(11);
		return result;
	}

	/**
	 * The id is left out, so an insert lets the database assign it and an update keeps the row's
	 * id; a null cost is stored as NULL.
	 */
	public static ContentValues parse(SubscriptionHistory history) {
		ContentValues result = new ContentValues();
		result.put(FK_SERVER_ID, history.fkServerId);
		result.put(SUBSCRIPTION_ID, history.subscriptionId);
		result.put(TYPE_ID, history.typeId);
		result.put(TARIF_ID, history.tarifId);
		result.put(YEAR, history.year);
		result.put(MONTH, history.month);
		result.put(DAY, history.day);
		result.put(SECOND_SINCE_MIDNIGHT, history.secondSinceMidnight);
		result.put(SECOND_SINCE_MIDNIGHT_END, history.secondSinceMidnightEnd);
		result.put(COST, history.cost);
		result.put(DAY_YEAR, history.dayOfYear);
		return result;
	}

	/**
	 * A null limit returns every matching row, and the cursor is closed before returning.
	 */
	private static List<SubscriptionHistory> getList(SQLiteDatabase db, String selection, String[] args, String orderBy, String limit) {
		List<SubscriptionHistory> result = new ArrayList<SubscriptionHistory>();
		final Cursor cursor = db.query(TABLE_NAME, COL_NAME_ARRAY, selection, args, null, null, orderBy, limit);
		while (cursor.moveToNext()) {
			result.add(parse(cursor));
		}
		cursor.close();
		return result;
	}

	/**
	 * Every history of the subscription, oldest first.
	 */
	public static List<SubscriptionHistory> get(SQLiteDatabase db, int serverId, int subscriptionId) {
		return getList(db, BY_SUBSCRIPTION, new String[] { Integer.toString(serverId), Integer.toString(subscriptionId) },
				ORDER, null);
	}

	/**
	 * The histories starting on the given day (month zero-based), in time order.
	 */
	public static List<SubscriptionHistory> get(SQLiteDatabase db, int serverId, int subscriptionId, int year, int month, int day) {
		// Matches on the stored month and day columns, not on day_year, so month must be
		// zero-based like the stored value.
		return getList(db, BY_SUBSCRIPTION + " AND " + YEAR + " = ? AND " + MONTH + " = ? AND " + DAY + " = ?",
				new String[] { Integer.toString(serverId), Integer.toString(subscriptionId), Integer.toString(year),
						Integer.toString(month), Integer.toString(day) }, ORDER, null);
	}

	/**
	 * The histories starting exactly at the given moment (to the second).
	 */
	public static List<SubscriptionHistory> get(SQLiteDatabase db, int serverId, int subscriptionId, Calendar calendar) {
		// Seconds since midnight of the calendar's time: for example, 14:30:15 gives 14*3600 +
		// 30*60 + 15 = 52215. Milliseconds are dropped, and the day is read as YEAR and
		// DAY_OF_YEAR in the calendar's own time zone.
		int second = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
		return getList(db, BY_SUBSCRIPTION + " AND " + YEAR + " = ? AND " + DAY_YEAR + " = ? AND " + SECOND_SINCE_MIDNIGHT + " = ?",
				new String[] { Integer.toString(serverId), Integer.toString(subscriptionId),
						Integer.toString(calendar.get(Calendar.YEAR)), Integer.toString(calendar.get(Calendar.DAY_OF_YEAR)),
						Integer.toString(second) }, ORDER, null);
	}

	public static SubscriptionHistory getById(SQLiteDatabase db, int serverId, int subscriptionId, int id) {
		// No order is given, so if several rows match, the first one the database returns is kept.
		List<SubscriptionHistory> list = getList(db, BY_SUBSCRIPTION + " AND " + ID + " = ?",
				new String[] { Integer.toString(serverId), Integer.toString(subscriptionId), Integer.toString(id) }, null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The last history starting before the given day, or null.
	 */
	public static SubscriptionHistory getLastBySubscription(SQLiteDatabase db, int serverId, int subscriptionId, int year, int dayOfYear) {
		// Keeps rows from an earlier year, or from the same year with a smaller day of year, sorts
		// them newest first and keeps one. With year Y and dayOfYear 40, a row at day 39, second
		// 80000 wins over one at day 39, second 0. A row at day 40, second 0 is left out, so
		// histories of the given day itself never count.
		List<SubscriptionHistory> list = getList(db, BY_SUBSCRIPTION + " AND (" + YEAR + " < ? OR (" + YEAR + " = ? AND " + DAY_YEAR + " < ?))",
				new String[] { Integer.toString(serverId), Integer.toString(subscriptionId), Integer.toString(year),
						Integer.toString(year), Integer.toString(dayOfYear) },
				YEAR + " DESC, " + DAY_YEAR + " DESC, " + SECOND_SINCE_MIDNIGHT + " DESC, " + ID + " DESC", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Stores a new history and sets its id.
	 */
	public static void save(SQLiteDatabase db, SubscriptionHistory history) {
		// SQLiteDatabase.insert returns -1 when the row cannot be stored, and that value then
		// becomes the id.
		history.id = (int) db.insert(TABLE_NAME, null, parse(history));
	}

	/**
	 * Rewrites the stored history of the subscription that starts at the same moment.
	 */
	public static void update(SQLiteDatabase db, SubscriptionHistory history) {
		// Rows are matched by moment rather than by id, so every row at that moment is rewritten,
		// and a history with no stored match changes nothing.
		db.update(TABLE_NAME, parse(history), BY_SUBSCRIPTION + " AND " + YEAR + " = ? AND " + DAY_YEAR + " = ? AND "
				+ SECOND_SINCE_MIDNIGHT + " = ?", new String[] { Integer.toString(history.fkServerId),
				Integer.toString(history.subscriptionId), Integer.toString(history.year),
				Integer.toString(history.dayOfYear), Integer.toString(history.secondSinceMidnight) });
	}

	public static void deleteBySubscription(SQLiteDatabase db, int serverId, int subscriptionId) {
		db.delete(TABLE_NAME, BY_SUBSCRIPTION, new String[] { Integer.toString(serverId), Integer.toString(subscriptionId) });
	}

	public static void deleteByServer(SQLiteDatabase db, Integer serverId) {
		db.delete(TABLE_NAME, FK_SERVER_ID + " = ?", new String[] { Integer.toString(serverId) });
	}
}
