/*
 * Stores the tariffs of each server and reads them back as Tariff objects. A tariff is found by
 * the pair of server id and the server's tariff id, not by the row id. Each update method rewrites
 * only its own columns for that pair, and an update or delete that matches no row changes nothing.
 * The history and subscriptionId of a Tariff have no column here, so they are neither stored nor
 * read back.
 */
package com.welvera.android.domovea.builtin.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.builtin.bo.Tariff;

import java.util.ArrayList;
import java.util.List;

/**
 * The tariffs of each server, keyed by the server's tariff id.
 */
public class TariffTable {

	public static final String TABLE_NAME = "tariff";

	public static final String ID = "id";
	public static final String TARIFF_ID = "tariff_id";
	public static final String LABEL = "label";
	public static final String COST = "cost";
	public static final String FK_SERVER_ID = "fk_server_id";
	public static final String VERSION = "version";
	public static final String DEVICE_TARIFF_ID = "device_tariff_id";

	/**
	 * This order fixes the cursor positions read by parse(Cursor).
	 */
	public static final String[] COL_NAME_ARRAY = { ID, TARIFF_ID, LABEL, COST, FK_SERVER_ID, VERSION, DEVICE_TARIFF_ID };

	public static final List<String> CREATE_INDEXES = new ArrayList<String>();

	static {
		// The index leads with the server and tariff id pair that BY_TARIFF filters on, and getAll
		// uses its first column.
		CREATE_INDEXES.add("CREATE INDEX " + TABLE_NAME + "_idx1 ON " + TABLE_NAME + "(" + FK_SERVER_ID + " ASC, " + TARIFF_ID + " ASC)");
	}

	private static final String BY_TARIFF = FK_SERVER_ID + " = ? AND " + TARIFF_ID + " = ?";

	/**
	 * Puts the server id first to match the placeholder order of BY_TARIFF.
	 */
	private static String[] byTariffArgs(int serverId, int tariffId) {
		return new String[] { Integer.toString(serverId), Integer.toString(tariffId) };
	}

	public static Tariff parse(Cursor cursor) {
		Tariff result = new Tariff();
		result.id = cursor.getInt(0);
		result.tariffId = cursor.getInt(1);
		result.name = cursor.getString(2);
		result.cost = cursor.getDouble(3);
		result.fkServerId = cursor.getInt(4);
		result.version = cursor.getString(5);
		result.deviceTariffId = cursor.getInt(6);
		return result;
	}

	/**
	 * The server's tariffs in the order they were stored.
	 */
	public static List<Tariff> getAll(SQLiteDatabase db, int serverId) {
		List<Tariff> result = new ArrayList<Tariff>();
		final Cursor cursor = db.query(TABLE_NAME, COL_NAME_ARRAY, FK_SERVER_ID + " = ?",
				new String[] { Integer.toString(serverId) }, null, null, ID);
		while (cursor.moveToNext()) {
			result.add(parse(cursor));
		}
		cursor.close();
		return result;
	}

	/**
	 * Takes tariffId before serverId, unlike the update and delete methods, and byTariffArgs
	 * restores the selection order. Returns null when the server has no such tariff, and the first
	 * row found if several share the pair.
	 */
	public static Tariff getByTariffId(SQLiteDatabase db, int tariffId, int serverId) {
		Tariff result = null;
		final Cursor cursor = db.query(TABLE_NAME, COL_NAME_ARRAY, BY_TARIFF, byTariffArgs(serverId, tariffId),
				null, null, null);
		if (cursor.moveToFirst()) {
			result = parse(cursor);
		}
		cursor.close();
		return result;
	}

	/**
	 * Stores a new tariff and sets its id.
	 */
	public static void insert(SQLiteDatabase db, Tariff tariff) {
		ContentValues values = new ContentValues();
		values.put(TARIFF_ID, tariff.tariffId);
		values.put(LABEL, tariff.name);
		values.put(COST, tariff.cost);
		values.put(FK_SERVER_ID, tariff.fkServerId);
		values.put(VERSION, tariff.version);
		values.put(DEVICE_TARIFF_ID, tariff.deviceTariffId);
		tariff.id = (int) db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Changes cost and label only; the version and device tariff id stay as stored.
	 */
	public static void update(SQLiteDatabase db, int serverId, int tariffId, double cost, String name) {
		ContentValues values = new ContentValues();
		values.put(COST, cost);
		values.put(LABEL, name);
		db.update(TABLE_NAME, values, BY_TARIFF, byTariffArgs(serverId, tariffId));
	}

	/**
	 * A null cost is stored as NULL.
	 */
	public static void updateCost(SQLiteDatabase db, int serverId, int tariffId, Double cost) {
		ContentValues values = new ContentValues();
		values.put(COST, cost);
		db.update(TABLE_NAME, values, BY_TARIFF, byTariffArgs(serverId, tariffId));
	}

	/**
	 * The row is located by the tariff's fkServerId and tariffId, not by its row id, so both must
	 * be set.
	 */
	public static void updateVersion(SQLiteDatabase db, Tariff tariff) {
		ContentValues values = new ContentValues();
		values.put(VERSION, tariff.version);
		db.update(TABLE_NAME, values, BY_TARIFF, byTariffArgs(tariff.fkServerId, tariff.tariffId));
	}

	public static void updateDeviceTariffId(SQLiteDatabase db, int serverId, int tariffId, int deviceTariffId) {
		ContentValues values = new ContentValues();
		values.put(DEVICE_TARIFF_ID, deviceTariffId);
		db.update(TABLE_NAME, values, BY_TARIFF, byTariffArgs(serverId, tariffId));
	}

	public static void delete(SQLiteDatabase db, int serverId, int tariffId) {
		db.delete(TABLE_NAME, BY_TARIFF, byTariffArgs(serverId, tariffId));
	}

	public static void deleteByServer(SQLiteDatabase db, Integer serverId) {
		db.delete(TABLE_NAME, FK_SERVER_ID + " = ?", new String[] { Integer.toString(serverId) });
	}
}
