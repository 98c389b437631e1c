/*
 * Stores a server's profile properties as integer key/value rows. saveProfileProperties inserts
 * one row for each entry of the profile's sparse array. It never updates or removes rows, so
 * saving again adds rows; deleteByServer clears a server's rows. loadProfileProperties reads them
 * back into a SparseArray.
 */
package com.welvera.android.domovea.builtin.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.welvera.android.domovea.builtin.bo.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * The properties of the profile chosen on a server, keyed by ProfilePropertyEnum ordinal.
 */
public class ProfilePropertiesTable {

	public static final String TABLE_NAME = "profile_properties";

	public static final String ID = "id";
	public static final String SERVER_ID = "server_id";
	public static final String KEY = "key";
	public static final String VALUE = "value";

	public static final List<String> CREATE_INDEXES = new ArrayList<String>();

	static {
		CREATE_INDEXES.add("CREATE INDEX " + TABLE_NAME + "_idx1 ON " + TABLE_NAME + "(" + SERVER_ID + " ASC)");
	}

	public static SparseArray<String> loadProfileProperties(SQLiteDatabase db, int serverId) {
		SparseArray<String> result = new SparseArray<String>();
		final Cursor cursor = db.query(TABLE_NAME, new String[] { KEY, VALUE }, SERVER_ID + " = ?",
				new String[] { Integer.toString(serverId) }, null, null, null);
		while (cursor.moveToNext()) {
			// When a key appears in more than one row, SparseArray.put keeps the value read last.
			result.put(cursor.getInt(0), cursor.getString(1));
		}
		cursor.close();
		return result;
	}

	public static void saveProfileProperties(SQLiteDatabase db, int serverId, Profile profile) {
		// An empty properties array inserts nothing.
		for (int i = 0; i < profile.properties.size(); i++) {
			ContentValues values = new ContentValues();
			values.put(SERVER_ID, serverId);
			values.put(KEY, profile.properties.keyAt(i));
			values.put(VALUE, profile.properties.valueAt(i));
			db.insert(TABLE_NAME, null, values);
		}
	}

	public static void deleteByServer(SQLiteDatabase db, Integer serverId) {
		db.delete(TABLE_NAME, SERVER_ID + " = ?", new String[] { Integer.toString(serverId) });
	}
}
