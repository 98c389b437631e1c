/*
 * Stores the accounts and reads them back as User objects, one row each. Each single lookup goes
 * through getFirst, which returns the lowest-id match or null. The rule of at most one valid user
 * is kept by the callers: resetValidRemoteUser clears the flag on every row, after which one user
 * can be saved or updated as valid.
 */
package com.welvera.android.domovea.builtin.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.builtin.bo.User;
import com.welvera.android.domovea.builtin.persistence.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts: the default user owning local servers, and portal logins, of which at most one is
 * valid (the one in use).
 */
public class UserTable {

	public static final String TABLE_NAME = "user";

	public static final String ID = "id";
	public static final String LAST_CONNECTED_SERVER = "last_connected_server";
	public static final String IS_VALID = "is_valid";
	public static final String SAVE_PASSWORD = "save_password";
	public static final String USER_NAME = "user_name";
	public static final String USER_PASSWORD = "user_password";

	/**
	 * The order here fixes the cursor positions read by parse(Cursor).
	 */
	public static final String[] COL_NAME_ARRAY = { ID, LAST_CONNECTED_SERVER, IS_VALID, SAVE_PASSWORD,
		USER_NAME, USER_PASSWORD };

	public static final List<String> CREATE_INDEXES = new ArrayList<String>();

	static {
		// This index backs getByName.
		CREATE_INDEXES.add("CREATE INDEX " + TABLE_NAME + "_idx1 ON " + TABLE_NAME + "(" + USER_NAME + " ASC)");
	}

	public static User parse(Cursor cursor) {
		User result = new User();
		result.id = cursor.getInt(0);
		result.fkLastConnectedServer = cursor.getInt(1);
		result.valid = DbUtils.getBoolean(cursor, 2);
		result.savePassword = DbUtils.getBoolean(cursor, 3);
		result.userName = cursor.getString(4);
		result.userPassword = cursor.getString(5);
		return result;
	}

	/**
	 * Leaves out the id, so save lets the database assign it and update keeps it.
	 */
	public static ContentValues parse(User user) {
		ContentValues result = new ContentValues();
		result.put(LAST_CONNECTED_SERVER, user.fkLastConnectedServer);
		result.put(IS_VALID, DbUtils.parseBoolean(user.valid));
		result.put(SAVE_PASSWORD, DbUtils.parseBoolean(user.savePassword));
		result.put(USER_NAME, user.userName);
		result.put(USER_PASSWORD, user.userPassword);
		return result;
	}

	private static User getFirst(SQLiteDatabase db, String selection, String[] args) {
		User result = null;
		// Ordered by id, so when several rows match, for example two valid users, the oldest one
		// is returned.
		final Cursor cursor = db.query(TABLE_NAME, COL_NAME_ARRAY, selection, args, null, null, ID);
		if (cursor.moveToFirst()) {
			result = parse(cursor);
		}
		cursor.close();
		return result;
	}

	public static User get(SQLiteDatabase db, int id) {
		return getFirst(db, ID + " = ?", new String[] { Integer.toString(id) });
	}

	public static User getByName(SQLiteDatabase db, String userName) {
		return getFirst(db, USER_NAME + " = ?", new String[] { userName });
	}

	/**
	 * The portal login in use, or null.
	 */
	public static User getValidUser(SQLiteDatabase db) {
		// Compares with the literal 1, so this finds a user only if DbUtils.parseBoolean stores
		// true as 1.
		return getFirst(db, IS_VALID + " = 1", null);
	}

	public static void resetValidRemoteUser(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(IS_VALID, 0);
		// There is no selection, so every row is cleared, the default user included.
		db.update(TABLE_NAME, values, null, null);
	}

	/**
	 * Stores a new user and sets its id.
	 */
	public static void save(SQLiteDatabase db, User user) {
		user.id = (int) db.insert(TABLE_NAME, null, parse(user));
	}

	public static void update(SQLiteDatabase db, User user) {
		// Rewrites every column of the row, the password included, so a User with a null password
		// clears the stored one.
		db.update(TABLE_NAME, parse(user), ID + " = ?", new String[] { Integer.toString(user.id) });
	}

	public static void cleanPassword(SQLiteDatabase db, int userId) {
		ContentValues values = new ContentValues();
		// Only the password column is cleared; the save-password flag keeps its stored value.
		values.putNull(USER_PASSWORD);
		db.update(TABLE_NAME, values, ID + " = ?", new String[] { Integer.toString(userId) });
	}
}
