/*
 * Maps the application-configuration row between SQLite and ConfigurationApplication objects. get
 * queries with the column projection, hands the first row to the cursor parser and closes the
 * cursor. insert and update turn the object into ContentValues through the other parser. The
 * cursor parser reads by position, so the projection order, not the CREATE TABLE order, is what
 * the two must agree on. The index lists stay empty for this table.
 */
package com.welvera.android.domovea.builtin.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.builtin.bo.ConfigurationApplication;
import com.welvera.android.domovea.builtin.services.settings.SearchFilter;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationApplicationTable {

	public static final String TABLE_NAME = "configuration_application";

	public static final String ID = "id";
	public static final String LANGUAGE = "language";
	public static final String PREFERRED_FONT_SIZE = "preferred_font_size";
	public static final String SERVER_SWITCH_MODE = "server_switch_mode";
	public static final String SORTING_MODE = "sorting_mode";
	public static final String THEME_NAME = "theme_name";
	public static final String SEARCH_FILTER = "search_filter";
	public static final String FK_FAVORITE_SERVER = "favorite_server";
	public static final String FK_LAST_LOCAL_SERVER = "last_local_server";
	public static final String FK_LAST_DISTANT_SERVER = "last_distant_server";

	/**
	 * Order matters: parse(Cursor) reads index 0 as ID through index 9 as FK_LAST_DISTANT_SERVER,
	 * so reordering or inserting a name here shifts every field it reads.
	 */
	public static final String[] COL_NAME_ARRAY = { ID, LANGUAGE,
		PREFERRED_FONT_SIZE, SERVER_SWITCH_MODE, SORTING_MODE,
		THEME_NAME, SEARCH_FILTER, FK_FAVORITE_SERVER, FK_LAST_LOCAL_SERVER,
		FK_LAST_DISTANT_SERVER };

	public static final List<String> DROP_INDEXES = new ArrayList<String>();

	public static final List<String> CREATE_INDEXES = new ArrayList<String>();

	// CONSTANTE DE CREATION ET SUPPRESSION
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	/**
	 * The physical column order differs from COL_NAME_ARRAY; a SELECT * cursor would put
	 * FK_LAST_LOCAL_SERVER at index 0 and misalign parse(Cursor).
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
			+ " (" + FK_LAST_LOCAL_SERVER
			+ " INTEGER, " + FK_LAST_DISTANT_SERVER + " INTEGER, "
			+ FK_FAVORITE_SERVER + " INTEGER, " + ID
			+ " INTEGER PRIMARY KEY, " + LANGUAGE + " TEXT, " + PREFERRED_FONT_SIZE + " INTEGER, "
			+ SERVER_SWITCH_MODE + " INTEGER, " + SORTING_MODE + " INTEGER, "
			+ THEME_NAME + " TEXT, " + SEARCH_FILTER + " INTEGER)";

	/**
	 * Create an instance of ConfigurationApplication from the database
	 * @param in_cursor
	 * @return
	 */
	public static final ConfigurationApplication parse(Cursor in_cursor) {
		// Needs a cursor already positioned on a row and built with COL_NAME_ARRAY as its
		// projection.
		ConfigurationApplication result = new ConfigurationApplication();
		result.id = in_cursor.getInt(0);
		result.language = in_cursor.getString(1);
		result.preferredFontSize = in_cursor.getInt(2);
		result.serverSwitchMode = in_cursor.getInt(3);
		result.sortingMode = in_cursor.getInt(4);
		result.themeName = in_cursor.getString(5);
		// The filter is stored as its integer id and turned back into a SearchFilter here; when
		// writing, a missing filter becomes SQL NULL.
		result.searchFilter = SearchFilter.getById(in_cursor.getInt(6));
		result.fkFavoriteServer = in_cursor.getInt(7);
		result.fkLastLocalServer = in_cursor.getInt(8);
		result.fkLastDistantServer = in_cursor.getInt(9);

		return result;
	}

	/**
	 * Returns the ConfigurationApplication as a ContentValue (to be inserted or
	 * updated)
	 * @param in_item
	 * @return
	 */
	public static final ContentValues parse(ConfigurationApplication in_item) {
		ContentValues result = new ContentValues();
		result.put(ID, in_item.id);
		result.put(LANGUAGE, in_item.language);
		result.put(PREFERRED_FONT_SIZE, in_item.preferredFontSize);
		result.put(SERVER_SWITCH_MODE, in_item.serverSwitchMode);
		result.put(SORTING_MODE, in_item.sortingMode);
		result.put(THEME_NAME, in_item.themeName);
		result.put(SEARCH_FILTER,
				(in_item.searchFilter == null) ? null : Integer.valueOf(in_item
						.searchFilter.id));
		result.put(FK_FAVORITE_SERVER, in_item.fkFavoriteServer);
		result.put(FK_LAST_LOCAL_SERVER, in_item.fkLastLocalServer);
		result.put(FK_LAST_DISTANT_SERVER, in_item.fkLastDistantServer);

		return result;

	}

	/**
	 * Return the single record in the table.
	 * @param in_db
	 * @return
	 */
	public static ConfigurationApplication get(SQLiteDatabase in_db) {

		ConfigurationApplication result = null;

        final Cursor cursor = in_db.query(TABLE_NAME, COL_NAME_ARRAY, null, null,
				null, null, null);

		// Only the first row is read; an empty table yields null, and any further rows are
		// ignored.
		if (cursor.moveToFirst()) {
			result = parse(cursor);
		}
		cursor.close();
		return result;
	}

	/**
	 * The explicit ID goes into an INTEGER PRIMARY KEY column, so the database rejects an id that
	 * already exists; the outcome is not passed back to the caller.
	 */
	public static void insert(SQLiteDatabase in_db, ConfigurationApplication in_App) {
		in_db.insert(ConfigurationApplicationTable.TABLE_NAME, null,
				ConfigurationApplicationTable.parse(in_App));
	}

	public static void update(SQLiteDatabase in_db, ConfigurationApplication in_App) {
		// No where clause is given, so every row in the table is overwritten with these values, ID
		// included.
		in_db.update(ConfigurationApplicationTable.TABLE_NAME,
				ConfigurationApplicationTable.parse(in_App), null, null);
	}
}
