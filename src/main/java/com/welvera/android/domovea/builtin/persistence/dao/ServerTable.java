/*
 * Maps Server objects to and from the server table. parse(Cursor) reads by the positions of
 * COL_NAME_ARRAY, which getList always selects. parse(Server) builds the values for every column
 * but the id, storing dates as epoch milliseconds and flags through DbUtils.parseBoolean. The
 * lookups build selections with ? arguments and go through getFirst or getList, and the list
 * queries sort by ORDERING. freeOrderPosition, fillOrderPosition and updatePosition shift and set
 * that per-user ordering. The update helpers each write one column of one row chosen by id.
 */
package com.welvera.android.domovea.builtin.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.User;
import com.welvera.android.domovea.builtin.persistence.DbUtils;
import com.welvera.android.domovea.builtin.services.settings.SearchFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The houses known to the app, local servers and remote portal houses, one row each.
 */
public class ServerTable {

	public static final String TABLE_NAME = "server";

	public static final String ID = "id";
	public static final String FK_USER = "fk_user";
	public static final String ORDERING = "ordering";
	public static final String PROFILE_ID = "profile_id";
	public static final String DEFAULT_GROUP = "default_group";
	public static final String ROOT_GROUP = "root_group";
	public static final String FAVORITE_ROOT = "favorite_root";
	public static final String DEFAULT_THERMOSTAT = "default_thermostat";
	public static final String DEFAULT_WEATHERSTATION = "default_weatherstation";
	public static final String FRIENDLY_NAME = "friendly_name";
	public static final String HOST_NAME = "host_name";
	public static final String NETBIOS_NAME = "netbios_name";
	public static final String SERVER_GUID = "server_guid";
	public static final String SERVER_URN = "server_urn";
	public static final String SERVER_VERSION = "server_version";
	public static final String WEB_SERVICE_VERSION = "web_service_version";
	public static final String HOUSE_CONFIGURATION_VERSION = "house_configuration_version";
	public static final String CUSTOM_CONFIG_VERSION = "custom_config_version";
	public static final String TARIFF_VERSION = "tariff_version";
	public static final String MEASURE_VERSION = "measure_version";
	public static final String CAMERA_URL = "camera_url";
	public static final String CURRENCY_SYMBOL = "currency_symbol";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String OS = "os";
	public static final String FIRST_CONNECTION_DATE = "first_connection_date";
	public static final String LAST_CONNECTION_DATE = "last_connection_date";
	public static final String LAST_DATA_UPDATE = "last_data_update";
	public static final String SUMMER_YEAR_1 = "summer_year_1";
	public static final String SUMMER_START_DATE_1 = "summer_start_date_1";
	public static final String SUMMER_END_DATE_1 = "summer_end_date_1";
	public static final String SUMMER_DELTA_1 = "summer_delta_1";
	public static final String SUMMER_YEAR_2 = "summer_year_2";
	public static final String SUMMER_START_DATE_2 = "summer_start_date_2";
	public static final String SUMMER_END_DATE_2 = "summer_end_date_2";
	public static final String SUMMER_DELTA_2 = "summer_delta_2";
	public static final String IS_LOCAL_SERVER = "is_local_server";
	public static final String REMOTE_ACCESS = "remote_access";
	public static final String IS_ONLINE = "is_online";
	public static final String SEARCH_FILTER = "search_filter";
	public static final String SERVER_DATE = "server_date";

	/**
	 * The order here fixes the cursor positions read by parse(Cursor).
	 */
	public static final String[] COL_NAME_ARRAY = { ID, FK_USER, ORDERING, PROFILE_ID, DEFAULT_GROUP,
		ROOT_GROUP, FAVORITE_ROOT, DEFAULT_THERMOSTAT, DEFAULT_WEATHERSTATION, FRIENDLY_NAME,
		HOST_NAME, NETBIOS_NAME, SERVER_GUID, SERVER_URN, SERVER_VERSION, WEB_SERVICE_VERSION,
		HOUSE_CONFIGURATION_VERSION, CUSTOM_CONFIG_VERSION, TARIFF_VERSION, MEASURE_VERSION,
		CAMERA_URL, CURRENCY_SYMBOL, LATITUDE, LONGITUDE, OS, FIRST_CONNECTION_DATE,
		LAST_CONNECTION_DATE, LAST_DATA_UPDATE, SUMMER_YEAR_1, SUMMER_START_DATE_1,
		SUMMER_END_DATE_1, SUMMER_DELTA_1, SUMMER_YEAR_2, SUMMER_START_DATE_2, SUMMER_END_DATE_2,
		SUMMER_DELTA_2, IS_LOCAL_SERVER, REMOTE_ACCESS, IS_ONLINE, SEARCH_FILTER };

	/**
	 * The index on fk_user serves the per-user lookups and the per-user ordering updates.
	 */
	public static final List<String> CREATE_INDEXES = new ArrayList<String>();

	static {
		CREATE_INDEXES.add("CREATE INDEX " + TABLE_NAME + "_idx1 ON " + TABLE_NAME + "(" + FK_USER + " ASC)");
	}

	/**
	 * The null check comes first, so a missing date yields null without calling DbUtils.getDate.
	 */
	private static Date getNullableDate(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : DbUtils.getDate(cursor, index);
	}

	/**
	 * A date is stored as its epoch milliseconds; null stays null, so the column gets SQL NULL.
	 */
	private static Long parseNullableDate(Date date) {
		return date == null ? null : Long.valueOf(date.getTime());
	}

	/**
	 * Each index is the position of the column in COL_NAME_ARRAY. Adding or moving a column there
	 * means shifting the reads below to match.
	 */
	public static Server parse(Cursor cursor) {
		Server result = new Server();
		result.id = cursor.getInt(0);
		result.fkUser = cursor.getInt(1);
		result.ordering = cursor.getInt(2);
		result.profileId = DbUtils.getInteger(cursor, 3);
		result.fkDefaultGroup = DbUtils.getInteger(cursor, 4);
		result.fkRootGroup = DbUtils.getInteger(cursor, 5);
		result.fkFavoriteRoot = DbUtils.getInteger(cursor, 6);
		result.fkDefaultThermostat = DbUtils.getInteger(cursor, 7);
		result.fkDefaultWeatherStation = DbUtils.getInteger(cursor, 8);
		result.friendlyName = cursor.getString(9);
		result.hostName = cursor.getString(10);
		result.netbiosName = cursor.getString(11);
		result.serverGUID = cursor.getString(12);
		result.serverUrn = cursor.getString(13);
		result.serverVersion = cursor.getString(14);
		result.webServiceVersion = cursor.getString(15);
		result.houseConfigurationVersion = cursor.getString(16);
		result.customConfigurationnVersion = cursor.getString(17);
		result.tariffVersion = cursor.getString(18);
		result.measureVersion = cursor.getString(19);
		result.cameraUrl = cursor.getString(20);
		result.currencySymbol = cursor.getString(21);
		result.latitude = cursor.getString(22);
		result.longitude = cursor.getString(23);
		result.os = cursor.getString(24);
		result.firstConnectionDate = getNullableDate(cursor, 25);
		result.lastConnectionDate = getNullableDate(cursor, 26);
		result.lastDataUpdate = getNullableDate(cursor, 27);
		result.timeZoneInformationYear1 = cursor.getString(28);
		result.timeZoneInformationStartSummerYear1 = getNullableDate(cursor, 29);
		result.timeZoneInformationEndSummerYear1 = getNullableDate(cursor, 30);
		result.timeZoneInformationDeltaYear1 = cursor.getInt(31);
		result.timeZoneInformationYear2 = cursor.getString(32);
		result.timeZoneInformationStartSummerYear2 = getNullableDate(cursor, 33);
		result.timeZoneInformationEndSummerYear2 = getNullableDate(cursor, 34);
		result.timeZoneInformationDeltaYear2 = cursor.getInt(35);
		result.localServer = DbUtils.getBoolean(cursor, 36);
		result.remoteAccess = DbUtils.getBoolean(cursor, 37);
		// The online flag has three states: NULL reads as null, and any other value goes through
		// DbUtils.getBoolean.
		result.online = cursor.isNull(38) ? null : Boolean.valueOf(DbUtils.getBoolean(cursor, 38));
		result.searchFilter = SearchFilter.getById(cursor.getInt(39));
		return result;
	}

	/**
	 * Every column but the id.
	 */
	public static ContentValues parse(Server server) {
		// Leaving out ID lets insert get a new id from SQLite, and keeps update from changing the
		// row's id.
		ContentValues result = new ContentValues();
		result.put(FK_USER, server.fkUser);
		result.put(ORDERING, server.ordering);
		result.put(PROFILE_ID, server.profileId);
		result.put(DEFAULT_GROUP, server.fkDefaultGroup);
		result.put(ROOT_GROUP, server.fkRootGroup);
		result.put(FAVORITE_ROOT, server.fkFavoriteRoot);
		result.put(DEFAULT_THERMOSTAT, server.fkDefaultThermostat);
		result.put(DEFAULT_WEATHERSTATION, server.fkDefaultWeatherStation);
		result.put(FRIENDLY_NAME, server.friendlyName);
		result.put(HOST_NAME, server.hostName);
		result.put(NETBIOS_NAME, server.netbiosName);
		result.put(SERVER_GUID, server.serverGUID);
		result.put(SERVER_URN, server.serverUrn);
		result.put(SERVER_VERSION, server.serverVersion);
		result.put(WEB_SERVICE_VERSION, server.webServiceVersion);
		result.put(HOUSE_CONFIGURATION_VERSION, server.houseConfigurationVersion);
		result.put(CUSTOM_CONFIG_VERSION, server.customConfigurationnVersion);
		result.put(TARIFF_VERSION, server.tariffVersion);
		result.put(MEASURE_VERSION, server.measureVersion);
		result.put(CAMERA_URL, server.cameraUrl);
		result.put(CURRENCY_SYMBOL, server.currencySymbol);
		result.put(LATITUDE, server.latitude);
		result.put(LONGITUDE, server.longitude);
		result.put(OS, server.os);
		result.put(FIRST_CONNECTION_DATE, parseNullableDate(server.firstConnectionDate));
		result.put(LAST_CONNECTION_DATE, parseNullableDate(server.lastConnectionDate));
		result.put(LAST_DATA_UPDATE, parseNullableDate(server.lastDataUpdate));
		result.put(SUMMER_YEAR_1, server.timeZoneInformationYear1);
		result.put(SUMMER_START_DATE_1, parseNullableDate(server.timeZoneInformationStartSummerYear1));
		result.put(SUMMER_END_DATE_1, parseNullableDate(server.timeZoneInformationEndSummerYear1));
		result.put(SUMMER_DELTA_1, server.timeZoneInformationDeltaYear1);
		result.put(SUMMER_YEAR_2, server.timeZoneInformationYear2);
		result.put(SUMMER_START_DATE_2, parseNullableDate(server.timeZoneInformationStartSummerYear2));
		result.put(SUMMER_END_DATE_2, parseNullableDate(server.timeZoneInformationEndSummerYear2));
		result.put(SUMMER_DELTA_2, server.timeZoneInformationDeltaYear2);
		result.put(IS_LOCAL_SERVER, DbUtils.parseBoolean(server.localServer));
		result.put(REMOTE_ACCESS, DbUtils.parseBoolean(server.remoteAccess));
		// Mirrors the three-state read in parse(Cursor): null is stored as NULL, otherwise as the
		// integer from parseBoolean.
		result.put(IS_ONLINE, server.online == null ? null : Integer.valueOf(DbUtils.parseBoolean(server.online)));
		result.put(SEARCH_FILTER, server.searchFilter == null ? null : Integer.valueOf(server.searchFilter.id));
		return result;
	}

	/**
	 * The cursor is closed after every row has been turned into a Server.
	 */
	private static List<Server> getList(SQLiteDatabase db, String selection, String[] args, String orderBy) {
		List<Server> result = new ArrayList<Server>();
		final Cursor cursor = db.query(TABLE_NAME, COL_NAME_ARRAY, selection, args, null, null, orderBy);
		while (cursor.moveToNext()) {
			result.add(parse(cursor));
		}
		cursor.close();
		return result;
	}

	/**
	 * Loads every matching row and returns the first, or null when nothing matches. Without
	 * orderBy, which row comes first is left to SQLite.
	 */
	private static Server getFirst(SQLiteDatabase db, String selection, String[] args, String orderBy) {
		List<Server> list = getList(db, selection, args, orderBy);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Turns the flag into the same integer string parse(Server) writes to is_local_server, so the
	 * selection compares like with like.
	 */
	private static String localArg(boolean local) {
		return Integer.toString(DbUtils.parseBoolean(local));
	}

	/**
	 * The local (or remote) servers, in the user's order.
	 */
	public static List<Server> getList(SQLiteDatabase db, Boolean local) {
		// local is unboxed when passed to localArg, so it must not be null.
		return getList(db, IS_LOCAL_SERVER + " = ?", new String[] { localArg(local) }, ORDERING);
	}

	public static List<Server> getListByUser(SQLiteDatabase db, int userId) {
		return getList(db, FK_USER + " = ?", new String[] { Integer.toString(userId) }, ORDERING);
	}

	public static List<Server> getRemoteListByUser(SQLiteDatabase db, User user) {
		// Only the user's remote servers, those whose is_local_server holds the false value, in
		// the user's order.
		return getList(db, FK_USER + " = ? AND " + IS_LOCAL_SERVER + " = ?",
				new String[] { Integer.toString(user.id), localArg(false) }, ORDERING);
	}

	public static Server getById(SQLiteDatabase db, int id) {
		return getFirst(db, ID + " = ?", new String[] { Integer.toString(id) }, null);
	}

	/**
	 * With a null user, the servers of every user are searched.
	 */
	public static Server getByGUID(SQLiteDatabase db, String guid, User user) {
		if (user == null) {
			// With no user filter and no ordering, a GUID shared by several users returns
			// whichever matching row SQLite yields first.
			return getFirst(db, SERVER_GUID + " = ?", new String[] { guid }, null);
		}
		return getFirst(db, SERVER_GUID + " = ? AND " + FK_USER + " = ?",
				new String[] { guid, Integer.toString(user.id) }, null);
	}

	public static Server getByHouse(SQLiteDatabase db, String houseName, String houseId, User user) {
		// houseName is matched against host_name and houseId against server_guid, within the given
		// user's servers.
		return getFirst(db, HOST_NAME + " = ? AND " + SERVER_GUID + " = ? AND " + FK_USER + " = ?",
				new String[] { houseName, houseId, Integer.toString(user.id) }, null);
	}

	public static Server getByUrn(SQLiteDatabase db, String urn, boolean local) {
		// A null urn returns null without running a query.
		if (urn == null) {
			return null;
		}
		return getFirst(db, SERVER_URN + " = ? AND " + IS_LOCAL_SERVER + " = ?",
				new String[] { urn, localArg(local) }, null);
	}

	/**
	 * With a null user, the servers of every user are searched.
	 */
	public static Server getByFriendlyName(SQLiteDatabase db, String friendlyName, boolean local, User user) {
		if (user == null) {
			// The name match is exact, and without a user it may match a server of any user.
			return getFirst(db, FRIENDLY_NAME + " = ? AND " + IS_LOCAL_SERVER + " = ?",
					new String[] { friendlyName, localArg(local) }, null);
		}
		return getFirst(db, FRIENDLY_NAME + " = ? AND " + IS_LOCAL_SERVER + " = ? AND " + FK_USER + " = ?",
				new String[] { friendlyName, localArg(local), Integer.toString(user.id) }, null);
	}

	/**
	 * The local (or remote) server connected last, or null when none was ever connected.
	 */
	public static Server getMostRecent(SQLiteDatabase db, boolean local) {
		// Rows with no last connection date are left out. The rest are sorted newest first, so
		// getFirst returns the most recent.
		return getFirst(db, IS_LOCAL_SERVER + " = ? AND " + LAST_CONNECTION_DATE + " IS NOT NULL",
				new String[] { localArg(local) }, LAST_CONNECTION_DATE + " DESC");
	}

	/**
	 * Stores a new server and sets its id.
	 */
	public static void insert(SQLiteDatabase db, Server server) {
		// SQLiteDatabase.insert returns -1 on failure, and that value is then stored as the
		// server's id.
		server.id = (int) db.insert(TABLE_NAME, null, parse(server));
	}

	public static void update(SQLiteDatabase db, Server server) {
		// Rewrites every column but the id from the object, found by server.id; nothing changes
		// when no row has that id.
		db.update(TABLE_NAME, parse(server), ID + " = ?", new String[] { Integer.toString(server.id) });
	}

	public static void delete(SQLiteDatabase db, int id) {
		db.delete(TABLE_NAME, ID + " = ?", new String[] { Integer.toString(id) });
	}

	/**
	 * The highest ordering in use, 0 for an empty table.
	 */
	public static int maxOrdering(SQLiteDatabase db) {
		// MAX runs over the rows of every user. On an empty table it yields NULL, which the check
		// below turns into 0.
		int result = 0;
		final Cursor cursor = db.rawQuery("SELECT MAX(" + ORDERING + ") FROM " + TABLE_NAME, null);
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * Makes room at the given position: the user's servers from there on move one place down.
	 */
	public static void freeOrderPosition(SQLiteDatabase db, int fkUser, int position) {
		// With orderings 1, 2, 3 and position 2, the rows become 1, 3, 4, so a server can then
		// take position 2. Only the given user's rows shift.
		db.execSQL("UPDATE " + TABLE_NAME + " SET " + ORDERING + " = " + ORDERING + " + 1 WHERE "
				+ FK_USER + " = ? AND " + ORDERING + " >= ?", new Object[] { fkUser, position });
	}

	/**
	 * Closes the gap left at the given position: the user's servers after it move one place up.
	 */
	public static void fillOrderPosition(SQLiteDatabase db, int fkUser, int position) {
		// With orderings 1, 3, 4 after the server at 2 is removed, position 2 turns them into 1,
		// 2, 3. Rows at the position itself are not moved.
		db.execSQL("UPDATE " + TABLE_NAME + " SET " + ORDERING + " = " + ORDERING + " - 1 WHERE "
				+ FK_USER + " = ? AND " + ORDERING + " > ?", new Object[] { fkUser, position });
	}

	public static void updatePosition(SQLiteDatabase db, int id, int position) {
		// Sets only this row's ordering, without shifting the others; freeOrderPosition and
		// fillOrderPosition keep the sequence without gaps or duplicates.
		updateColumn(db, id, ORDERING, position);
	}

	/**
	 * Forgets the groups and devices of a removed configuration.
	 */
	public static void cleanGroups(SQLiteDatabase db, Integer serverId) {
		// Clears the default, root and favorite group links and the default thermostat and weather
		// station. The profile id and every other column stay as they are.
		ContentValues values = new ContentValues();
		values.putNull(DEFAULT_GROUP);
		values.putNull(ROOT_GROUP);
		values.putNull(FAVORITE_ROOT);
		values.putNull(DEFAULT_THERMOSTAT);
		values.putNull(DEFAULT_WEATHERSTATION);
		db.update(TABLE_NAME, values, ID + " = ?", new String[] { Integer.toString(serverId) });
	}

	public static void updateDefaultGroup(SQLiteDatabase db, Server server, Integer groupId) {
		updateColumn(db, server.id, DEFAULT_GROUP, groupId);
	}

	public static void updateDefaultThermostat(SQLiteDatabase db, Server server, Integer deviceId) {
		updateColumn(db, server.id, DEFAULT_THERMOSTAT, deviceId);
	}

	public static void updateProfileId(SQLiteDatabase db, int id, Integer profileId) {
		updateColumn(db, id, PROFILE_ID, profileId);
	}

	public static void updateSearchFilter(SQLiteDatabase db, int id, SearchFilter filter) {
		// A null filter is stored as NULL.
		updateColumn(db, id, SEARCH_FILTER, filter == null ? null : Integer.valueOf(filter.id));
	}

	public static void updateServerDisponibility(SQLiteDatabase db, Server server, boolean online) {
		// The flag is written through parseBoolean, so this method never stores NULL, the unknown
		// state parse(Cursor) reads as null.
		updateColumn(db, server.id, IS_ONLINE, DbUtils.parseBoolean(online));
	}

	/**
	 * A null value is stored as SQL NULL. The row is chosen by id, and no row changes when the id
	 * is unknown.
	 */
	private static void updateColumn(SQLiteDatabase db, int id, String column, Integer value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		db.update(TABLE_NAME, values, ID + " = ?", new String[] { Integer.toString(id) });
	}
}
