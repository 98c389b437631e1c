/*
 * Stores every kind of object a server exposes (groups, devices, cameras, sequences, shortcuts,
 * house statuses) as one wide row of the data_object SQLite table, leaving each kind's specific
 * columns null for the other kinds. The save methods insert one kind each and copy the new row id
 * back into the object. Reads select DATA_OBJECT_COL, whose fixed column order the parse methods
 * index by position, and parse picks the parser from data_object_type. Group membership comes from
 * joins with group_child; recursive walks over it give descendant id lists for search and
 * favorites, and a depth-first ranked list that precalculateMenuOrder writes into menu_order and
 * menu_rank. Every method works on the caller's SQLiteDatabase, opens no transaction and closes
 * each cursor it opens.
 */
package com.welvera.android.domovea.builtin.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.SparseArray;

import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.FavoriteIdentifier;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.HouseStatus;
import com.welvera.android.domovea.builtin.bo.RankedObject;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.bo.Shortcut;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.persistence.DbUtils;
import com.welvera.android.domovea.builtin.services.settings.DataObjectLight;
import com.welvera.android.domovea.builtin.services.settings.SearchFilter;
import com.welvera.android.domovea.builtin.utils.text.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static members and constants, so the class holds no state between calls; callers pass the
 * database on each call.
 */
public class DataObjectTable {

	// Structure of the table data_object

	public static final String TABLE_NAME = "data_object";

	/**
	 * Integer primary key, so SQLite assigns it on insert; every save method copies the returned
	 * row id into the object's id field.
	 */
	public static final String ID = "id";

	/**
	 * Text identifier of the object on its server; lookups pair it with object_type and
	 * fk_server_id, since the same identifier can occur on several servers.
	 */
	public static final String OBJECT_ID = "object_id";

	public static final String OBJECT_NAME = "object_name";

	/**
	 * Normalized name, used for search
	 */
	public static final String OBJECT_NORMALIZED_NAME = "object_normalized_name";

	public static final String ICON_PATH = "icon_path";

	public static final String IS_VISIBLE = "is_visible";

	public static final String OBJECT_DESCRIPTION = "object_description";

	public static final String RIGHTS = "rights";

	/**
	 * Holds ItemTypeEnum.id values, as the queries bind type.id and ident.teItemType.id against
	 * it.
	 */
	public static final String OBJECT_TYPE = "object_type";

	/**
	 * Holds the DataObjectTypeEnum constant chosen by each save method; parse reads it to decide
	 * which Java class a row becomes.
	 */
	public static final String DATA_OBJECT_TYPE = "data_object_type";

	/**
	 * Id of the owning server; deleteByServer, clearGroupMenuOrder and most queries filter on it
	 * to keep servers apart.
	 */
	public static final String FK_SERVER_ID = "fk_server_id";

	// Group-related fields

	public static final String DEV_METADATA = "dev_metadata";

	// Device-related fields

	public static final String DEV_URN = "dev_urn";

	/**
	 * Stored through DbUtils.parseBoolean and read back with DbUtils.getBoolean, like the other
	 * NUMERIC flag columns.
	 */
	public static final String DEV_IS_EXCLUDED_FROM_GROUP_COMMANDS = "dev_is_excluded_from_group_commands";

	// Camera-related fields

	public static final String CAM_BELL_URN = "cam_bell_urn";

	public static final String CAM_CAMERA_LOGIN = "cam_camera_login";

	public static final String CAM_CAMERA_PASSWORD = "cam_camera_password";

	public static final String CAM_DISPLAY_LIGHT_BUTTON = "cam_display_light_button";

	public static final String CAM_DISPLAY_PULSE_BUTTON = "cam_display_pulse_button";

	public static final String CAM_IS_DOOR_OPEN = "cam_is_door_open";

	public static final String CAM_IS_PAN = "cam_is_pan";

	public static final String CAM_IS_PRESET_ENABLED = "cam_is_preset_enabled";

	public static final String CAM_IS_TILT = "cam_is_tilt";

	public static final String CAM_IS_ZOOM = "cam_is_zoom";

	/**
	 * Declared NUMERIC but read with getString in parseCamera, so callers get the delay as text.
	 */
	public static final String CAM_JUMP_DELAY = "cam_jump_delay";

	public static final String CAM_LIGHT_URN = "cam_light_urn";

	public static final String CAM_MEDIA_TYPE = "cam_media_type";

	public static final String CAM_MJPEG_STREAM = "cam_mjpeg_stream";

	public static final String CAM_PULSE_BUTTON_URN = "cam_pulse_button_urn";

	public static final String CAM_STILL_IMAGE_STREAM = "cam_still_image_stream";

	// Menu-related field
	public static final String MENU_ORDER = "menu_order";

	/**
	 * Depth of a group in the ranked menu tree: precalculateMenuOrder starts at 1 for the root's
	 * direct children and adds 1 per level.
	 */
	public static final String MENU_RANK = "menu_rank";

	/**
	 * Position in the camera list; saveOrder writes 0, 1, 2 … in list order and getListByTypes
	 * sorts on it for DeviceOrderType.CAMERA.
	 */
	public static final String CAMERA_ORDER = "camera_order";

	/**
	 * Position in the sequence list, written and read the same way as camera_order.
	 */
	public static final String SEQUENCE_ORDER = "sequence_order";

	/**
	 * Position in the device list; it is also the column parse reads into deviceOrder at index 31.
	 */
	public static final String DEVICE_ORDER = "device_order";

	// Shortcut-related field
	/**
	 * Contains Group ObjectIdentifier for Shortcut
	 */
	public static final String GROUP_OBJECT_ID = "group_object_id";
	
	// Group-related field
	
	public static final String GROUP_CUSTOM_ORDER = "group_custom_order";

    public static final String GROUP_BACKGROUND_PATH = "group_background_path";

    //autres infos

	public static final String UNIQUE_ID = "unique_id";


	/**
	 * DEV_METADATA uses NONE affinity so the serialized metadata blob is stored as given;
	 * group_custom_order is TEXT because it holds ids joined by ';'.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + //
			FK_SERVER_ID + " INTEGER, " //
			+ ID + " INTEGER PRIMARY KEY, " //
			+ CAM_STILL_IMAGE_STREAM + " TEXT, " //
			+ CAM_PULSE_BUTTON_URN + " TEXT, " //
			+ CAM_MJPEG_STREAM + " TEXT, " //
			+ CAM_MEDIA_TYPE + " TEXT, " //
			+ CAM_LIGHT_URN + " TEXT, " //
			+ CAM_JUMP_DELAY + " NUMERIC, " //
			+ CAM_IS_ZOOM + " NUMERIC, " //
			+ CAM_IS_TILT + " NUMERIC, " //
			+ CAM_IS_PRESET_ENABLED + " NUMERIC, " //
			+ CAM_IS_PAN + " NUMERIC, " //
			+ CAM_IS_DOOR_OPEN + " NUMERIC, " //
			+ CAM_DISPLAY_PULSE_BUTTON + " NUMERIC, " //
			+ CAM_DISPLAY_LIGHT_BUTTON + " NUMERIC, " //
			+ CAM_CAMERA_PASSWORD + " TEXT, " //
			+ CAM_CAMERA_LOGIN + " TEXT, " //
			+ CAM_BELL_URN + " TEXT, " //
			+ DEV_URN + " TEXT, " //
			+ DEV_METADATA + " NONE, " //
			+ DEV_IS_EXCLUDED_FROM_GROUP_COMMANDS + " NUMERIC, " //
			+ RIGHTS + " INTEGER, " //
			+ OBJECT_NAME + " TEXT, " //
			+ OBJECT_NORMALIZED_NAME + " TEXT, " //
			+ ICON_PATH + " TEXT, " //
			+ IS_VISIBLE + " NUMERIC, " //
			+ OBJECT_DESCRIPTION + " TEXT, " //
			+ OBJECT_ID + " TEXT, " //
			+ OBJECT_TYPE + " INTEGER, " //
			+ DATA_OBJECT_TYPE + " INTEGER, " //
			+ MENU_ORDER + " INTEGER, " //
			+ MENU_RANK + " INTEGER, " //
			+ CAMERA_ORDER + " INTEGER, " //
			+ SEQUENCE_ORDER + " INTEGER, " //
			+ DEVICE_ORDER + " INTEGER, " //
			+ UNIQUE_ID + " TEXT, " //
			+ GROUP_CUSTOM_ORDER + " TEXT, " 
			+ GROUP_BACKGROUND_PATH + " TEXT, " 
			+ GROUP_OBJECT_ID + " TEXT" 
			+ ")";

	/**
	 * Dropping the table also removes its indexes in SQLite; DROP_INDEXES covers the case where
	 * only the indexes must be rebuilt.
	 */
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	/**
	 * Paired with CREATE_INDEXES; each uses IF EXISTS so it runs without error when an index was
	 * never created.
	 */
	public static final List<String> DROP_INDEXES = new ArrayList<String>();
	static {
		DROP_INDEXES.add("DROP INDEX IF EXISTS data_object_server_index");
		DROP_INDEXES.add("DROP INDEX IF EXISTS data_object_key_index");
	}
	
	public static final List<String> CREATE_INDEXES = new ArrayList<String>();
	static {
		// Both indexes lead with fk_server_id, matching the queries that filter one server and
		// then object_type or data_object_type.
		CREATE_INDEXES.add("CREATE INDEX data_object_server_index ON data_object(fk_server_id ASC, object_type ASC)");
		CREATE_INDEXES.add("CREATE INDEX data_object_key_index ON data_object(fk_server_id ASC, data_object_type ASC)");
	}

	/**
	 * Column order is a contract: parse methods read by position, e.g. index 9 is
	 * data_object_type, 11 metadata, 29 unique_id, 31 device_order, 33 group_object_id. Adding a
	 * column anywhere but the end shifts every index below it. Names are prefixed with the table
	 * so the same array works in joins with group_child and server.
	 */
	private static final String[] DATA_OBJECT_COL = new String[] {//
	TABLE_NAME + "." + ID, //
			TABLE_NAME + "." + OBJECT_ID, //
			TABLE_NAME + "." + OBJECT_NAME, //
			TABLE_NAME + "." + OBJECT_TYPE, //
			TABLE_NAME + "." + OBJECT_DESCRIPTION, //
			TABLE_NAME + "." + ICON_PATH, //
			TABLE_NAME + "." + IS_VISIBLE, //
			TABLE_NAME + "." + RIGHTS, //
			TABLE_NAME + "." + FK_SERVER_ID, //
			TABLE_NAME + "." + DATA_OBJECT_TYPE, //
			TABLE_NAME + "." + DEV_URN, //
			TABLE_NAME + "." + DEV_METADATA, //
			TABLE_NAME + "." + DEV_IS_EXCLUDED_FROM_GROUP_COMMANDS, //
			TABLE_NAME + "." + CAM_BELL_URN, //
			TABLE_NAME + "." + CAM_CAMERA_LOGIN, //
			TABLE_NAME + "." + CAM_CAMERA_PASSWORD, //
			TABLE_NAME + "." + CAM_DISPLAY_LIGHT_BUTTON, //
			TABLE_NAME + "." + CAM_DISPLAY_PULSE_BUTTON, //
			TABLE_NAME + "." + CAM_IS_DOOR_OPEN, //
			TABLE_NAME + "." + CAM_IS_PAN, //
			TABLE_NAME + "." + CAM_IS_PRESET_ENABLED, //
			TABLE_NAME + "." + CAM_IS_TILT, //
			TABLE_NAME + "." + CAM_IS_ZOOM, //
			TABLE_NAME + "." + CAM_JUMP_DELAY, //
			TABLE_NAME + "." + CAM_LIGHT_URN, //
			TABLE_NAME + "." + CAM_MEDIA_TYPE, //
			TABLE_NAME + "." + CAM_MJPEG_STREAM, //
			TABLE_NAME + "." + CAM_PULSE_BUTTON_URN, //
			TABLE_NAME + "." + CAM_STILL_IMAGE_STREAM, //
			TABLE_NAME + "." + UNIQUE_ID, //
			TABLE_NAME + "." + GROUP_CUSTOM_ORDER,
			TABLE_NAME + "." + DEVICE_ORDER,
            TABLE_NAME + "." + GROUP_BACKGROUND_PATH,
            TABLE_NAME + "." + GROUP_OBJECT_ID

	};

	/**
	 * Fallback for kinds without their own parser, such as house status rows; it fills only the
	 * common columns. The empty anonymous subclass builds a DataObject whether or not that class
	 * is abstract.
	 */
	private static final DataObject parseDataObject(Cursor cursor) {
		DataObject result = new DataObject() {
		};

		result.id = cursor.getInt(0);
		result.objectId = cursor.getString(1);
		result.objectName = cursor.getString(2);
		result.objectType = cursor.getInt(3);
		result.objectDescription = cursor.getString(4);
		result.iconPath = cursor.getString(5);
		result.visible = DbUtils.getBoolean(cursor, 6);
		result.rights = cursor.getInt(7);
		result.fkServerId = cursor.getInt(8);
		result.dataObjectType = cursor.getInt(9);
		// Index 29 is unique_id in DATA_OBJECT_COL; indexes 10 to 28 hold device and camera
		// columns that this parser skips.
		result.uniqueId = cursor.getString(29);
		result.deviceOrder = cursor.getInt(31);

		return result;
	}

	/**
	 * Same common fields as parseDataObject but typed as Sequence so callers can cast the result
	 * from parse.
	 */
	private static final Sequence parseSequence(Cursor cursor) {
		Sequence result = new Sequence();

		result.id = cursor.getInt(0);
		result.objectId = cursor.getString(1);
		result.objectName = cursor.getString(2);
		result.objectType = cursor.getInt(3);
		result.objectDescription = cursor.getString(4);
		result.iconPath = cursor.getString(5);
		result.visible = DbUtils.getBoolean(cursor, 6);
		result.rights = cursor.getInt(7);
		result.fkServerId = cursor.getInt(8);
		result.dataObjectType = cursor.getInt(9);
		result.uniqueId = cursor.getString(29);
		result.deviceOrder = cursor.getInt(31);

		return result;
	}

	/**
	 * Groups add the deserialized metadata blob (index 11), the custom order string (30) and the
	 * background path (32) to the common fields.
	 */
	private static final Group parseGroup(Cursor cursor) {
		Group result = new Group();

		result.id = cursor.getInt(0);
		result.objectId = cursor.getString(1);
		result.objectName = cursor.getString(2);
		result.objectType = cursor.getInt(3);
		result.objectDescription = cursor.getString(4);
		result.iconPath = cursor.getString(5);
		result.visible = DbUtils.getBoolean(cursor, 6);
		result.rights = cursor.getInt(7);
		result.fkServerId = cursor.getInt(8);
		result.dataObjectType = cursor.getInt(9);
		// The unchecked cast assumes the blob was written by DbUtils.serialize from a
		// HashMap<Integer, String>, as saveGroup and saveMetadata do.
		result.metadata = (HashMap<Integer, String>) DbUtils.deserialize(cursor.getBlob(11));
		result.uniqueId = cursor.getString(29);
		result.customOrder = cursor.getString(30);
		result.deviceOrder = cursor.getInt(31);
		result.backgroundPath = cursor.getString(32);
		
		return result;
	}
	
	/**
	 * Shortcuts add group_object_id at index 33, the last column of DATA_OBJECT_COL.
	 */
	private static final Shortcut parseShortcut(Cursor cursor) {
		Shortcut result = new Shortcut();

		result.id = cursor.getInt(0);
		result.objectId = cursor.getString(1);
		result.objectName = cursor.getString(2);
		result.objectType = cursor.getInt(3);
		result.objectDescription = cursor.getString(4);
		result.iconPath = cursor.getString(5);
		result.visible = DbUtils.getBoolean(cursor, 6);
		result.rights = cursor.getInt(7);
		result.fkServerId = cursor.getInt(8);
		result.dataObjectType = cursor.getInt(9);
		result.uniqueId = cursor.getString(29);
		result.deviceOrder = cursor.getInt(31);
		// Read from the last column; if DATA_OBJECT_COL gains a column before it, this index must
		// move too.
		result.groupObjectId = cursor.getString(33);

		return result;
	}

	/**
	 * Devices add urn (10), metadata (11) and the excluded-from-group-commands flag (12) to the
	 * common fields.
	 */
	private static final Device parseDevice(Cursor cursor) {
		Device result = new Device();

		result.id = cursor.getInt(0);
		result.objectId = cursor.getString(1);
		result.objectName = cursor.getString(2);
		result.objectType = cursor.getInt(3);
		result.objectDescription = cursor.getString(4);
		result.iconPath = cursor.getString(5);
		result.visible = DbUtils.getBoolean(cursor, 6);
		result.rights = cursor.getInt(7);
		result.fkServerId = cursor.getInt(8);
		result.dataObjectType = cursor.getInt(9);
		result.urn = cursor.getString(10);
		result.metadata = (HashMap<Integer, String>) DbUtils.deserialize(cursor.getBlob(11));
		result.excludedFromGroup = DbUtils.getBoolean(cursor, 12);
		result.uniqueId = cursor.getString(29);
		result.deviceOrder = cursor.getInt(31);

		return result;
	}

	/**
	 * Cameras read every column from 13 to 28; flags go through DbUtils.getBoolean, text fields
	 * are read as stored.
	 */
	private static final Camera parseCamera(Cursor cursor) {
		Camera result = new Camera();

		result.id = cursor.getInt(0);
		result.objectId = cursor.getString(1);
		result.objectName = cursor.getString(2);
		result.objectType = cursor.getInt(3);
		result.objectDescription = cursor.getString(4);
		result.iconPath = cursor.getString(5);
		result.visible = DbUtils.getBoolean(cursor, 6);
		result.rights = cursor.getInt(7);
		result.fkServerId = cursor.getInt(8);
		result.dataObjectType = cursor.getInt(9);

		result.bellUrn = cursor.getString(13);
		result.cameraLogin = cursor.getString(14);
		result.cameraPassword = cursor.getString(15);
		result.displayLightButton = DbUtils.getBoolean(cursor, 16);
		result.displayPulseButton = DbUtils.getBoolean(cursor, 17);
		result.doorOpened = DbUtils.getBoolean(cursor, 18);
		result.pan = DbUtils.getBoolean(cursor, 19);
		result.presetEnabled = DbUtils.getBoolean(cursor, 20);
		result.tilt = DbUtils.getBoolean(cursor, 21);
		result.zoom = DbUtils.getBoolean(cursor, 22);
		// Read as text even though the column has NUMERIC affinity.
		result.jumpDelay = cursor.getString(23);
		result.lightUrn = cursor.getString(24);
		result.mediaType = cursor.getString(25);
		result.mjpegStream = cursor.getString(26);
		result.pulseButtonUrn = cursor.getString(27);
		result.stillImageStream = cursor.getString(28);
		result.uniqueId = cursor.getString(29);
		result.deviceOrder = cursor.getInt(31);

		return result;
	}

	// Data object types: 1 group, 2 sequence, 3 house status, 4 device, 5 camera, 6 shortcut
	private static final DataObject parse(Cursor cursor) {
        // Dispatches on index 9 (data_object_type): a row typed as a group becomes a Group, and so
        // on; any value with no branch, for example house status, falls back to parseDataObject
        // with only common fields.
        DataObject result;
		if (cursor.getInt(9) == DataObjectTypeEnum.GROUP) {
			result = parseGroup(cursor);
		} else if (cursor.getInt(9) == DataObjectTypeEnum.DEVICE) {
			result = parseDevice(cursor);
		} else if (cursor.getInt(9) == DataObjectTypeEnum.CAMERA) {
			result = parseCamera(cursor);
		} else if (cursor.getInt(9) == DataObjectTypeEnum.SEQUENCE) {
			result = parseSequence(cursor);
		} else if (cursor.getInt(9) == DataObjectTypeEnum.SHORTCUT) {
			result = parseShortcut(cursor);
		} else {
			result = parseDataObject(cursor);
		}

		return result;
	}
	
	/**
	 * Returns every row of one item type on one server, each built by parse; order is whatever
	 * SQLite returns since no orderBy is given. Empty list when nothing matches.
	 */
	public static List<DataObject> getListByType(SQLiteDatabase db, ItemTypeEnum type, int serverId) {
		List<DataObject> resultList = new ArrayList<DataObject>();

		Cursor cursor = db.query(TABLE_NAME, //
				DATA_OBJECT_COL, //
				OBJECT_TYPE + " = ? AND " + FK_SERVER_ID + "=?", //
				new String[] { Integer.toString(type.id), Integer.toString(serverId) }, // selectionArgs
				null, // groupBy
				null, // having
				null); // orderBy

		while (cursor.moveToNext()) {
			resultList.add(parse(cursor));
		}
		cursor.close();

		return resultList;
	}
	
	/**
	 * Like getListByType but for several item types at once, sorted by the ordering column that
	 * matches order.
	 */
	public static List<DataObject> getListByTypes(SQLiteDatabase db, int serverId, DeviceOrderType order, ItemTypeEnum... types) {
		List<DataObject> resultList = new ArrayList<DataObject>();

		String orderColumn;
		// FAVORITE and any other value have no column here, so orderColumn stays null and no ORDER
		// BY is added.
		switch (order) {
		case CAMERA:
			orderColumn = CAMERA_ORDER;
			break;
		case DEVICE:
			orderColumn = DEVICE_ORDER;
			break;
		case SEQUENCE:
			orderColumn = SEQUENCE_ORDER;
			break;
		default:
			orderColumn = null;
			break;
		}
		// Builds an SQL list from the type ids: types with ids 4 and 5 give "(4,5)". The length
		// check skips the comma before the first entry because the builder then holds only "(".
		StringBuilder typesRestr = new StringBuilder();
		typesRestr.append("(");
		for (ItemTypeEnum type : types) {
			if (typesRestr.length() != 1) {
				typesRestr.append(",");
			}
			typesRestr.append(type.id);
		}
		typesRestr.append(")");
		Cursor cursor = db.query(TABLE_NAME, //
				DATA_OBJECT_COL, //
				OBJECT_TYPE + " IN " + typesRestr.toString() + " AND " + FK_SERVER_ID + "=?", //
				new String[] { Integer.toString(serverId) }, // selectionArgs
				null, // groupBy
				null, // having
				orderColumn); // orderBy

		while (cursor.moveToNext()) {
			resultList.add(parse(cursor));
		}
		cursor.close();

		return resultList;
	}
	
	/**
	 * Same filter as getListByTypes but reads only object_id, for callers that need identifiers
	 * without building objects.
	 */
	public static List<String> getIdListByTypes(SQLiteDatabase db, int serverId, ItemTypeEnum... types) {
		List<String> resultList = new ArrayList<String>();

		StringBuilder typesRestr = new StringBuilder();
		typesRestr.append("(");
		for (ItemTypeEnum type : types) {
			if (typesRestr.length() != 1) {
				typesRestr.append(",");
			}
			typesRestr.append(type.id);
		}
		typesRestr.append(")");
		Cursor cursor = db.query(TABLE_NAME, //
				new String[] {OBJECT_ID}, //
				OBJECT_TYPE + " IN " + typesRestr.toString() + " AND " + FK_SERVER_ID + "=?", //
				new String[] { Integer.toString(serverId) }, // selectionArgs
				null, // groupBy
				null, // having
				null); // orderBy

		while (cursor.moveToNext()) {
			resultList.add(cursor.getString(0));
		}
		cursor.close();

		return resultList;
	}
	
	/**
	 * Ids and types are both written into the SQL as literal lists, so no selection arguments are
	 * bound; withOrder sorts by device_order, otherwise order is unspecified.
	 */
	public static List<DataObject> getListByIdAndTypes(SQLiteDatabase db, List<Integer> ids, boolean withOrder, ItemTypeEnum... types) {
		List<DataObject> resultList = new ArrayList<DataObject>();

		// Same comma rule as the type list: ids 12, 15 give "(12,15)".
		StringBuilder idRestr = new StringBuilder();
		idRestr.append("(");
		for (Integer id : ids) {
			if (idRestr.length() != 1) {
				idRestr.append(",");
			}
			idRestr.append(id.toString());
		}
		idRestr.append(")");

		StringBuilder typesRestr = new StringBuilder();
		typesRestr.append("(");
		for (ItemTypeEnum type : types) {
			if (typesRestr.length() != 1) {
				typesRestr.append(",");
			}
			typesRestr.append(type.id);
		}
		typesRestr.append(")");
		
		Cursor cursor = db.query(TABLE_NAME, //
				DATA_OBJECT_COL, //
				OBJECT_TYPE + " IN " + typesRestr.toString() + " AND " + ID + " IN " + idRestr.toString(), //
				null, // selectionArgs
				null, // groupBy
				null, // having
				withOrder ? DEVICE_ORDER : null); // orderBy

		while (cursor.moveToNext()) {
			resultList.add(parse(cursor));
		}
		cursor.close();

		return resultList;
	}

	/**
	 * Matches searchStr, trimmed and wrapped in % on both sides, against the normalized name with
	 * LIKE, limited to one server and to data object types chosen by searchFilter. Rows are kept
	 * only if their id lies somewhere below defaultGroupId, so objects outside that group's tree
	 * are dropped even when their name matches.
	 */
	public static List<DataObject> search(SQLiteDatabase db,  String searchStr, int serverId,SearchFilter searchFilter, int defaultGroupId) {
		List<DataObject> resultList = new ArrayList<DataObject>();

		// Include the children of the default group
		List<Integer> defaultGroupChildren = DataObjectTable.getAllChildrenIdList(db, defaultGroupId);
		
		String objectTypeRestr = null;
		// Per the type numbering above parse: ALL covers cameras, devices, groups and sequences;
		// DEVICES drops groups; GROUPS keeps only groups.
		switch (searchFilter) {
		case ALL:
			objectTypeRestr = "(5, 4,1,2)";
			break;
		case DEVICES:
			objectTypeRestr = "(5, 4,2)";
			break;
		case GROUPS:
			objectTypeRestr = "(1)";
			break;
		default:
			break;
		}
		Cursor cursor = db.query(TABLE_NAME, //
				DATA_OBJECT_COL, //
				OBJECT_NORMALIZED_NAME + " LIKE ? " + " AND " + FK_SERVER_ID + "=? AND "+DATA_OBJECT_TYPE+" IN "+objectTypeRestr, //
				new String[] { "%"+searchStr.trim()+"%", Integer.toString(serverId) }, // selectionArgs
				null, // groupBy
				null, // having
				null); // orderBy

		while (cursor.moveToNext()) {
			// The descendant list is filled before the query by getAllChildrenIdList; contains is
			// a linear scan of that list for each matching row.
			if (defaultGroupChildren.contains(cursor.getInt(0))) {
				resultList.add(parse(cursor));
			}
		}
		cursor.close();

		return resultList;
	}

	/**
	 * Returns the children linked to parentId in group_child whose data object type is in types,
	 * ordered per order; returns null rather than an empty list when types is null or empty, so
	 * callers must check for null.
	 */
	public static List<DataObject> getDirectChildren(SQLiteDatabase db, int parentId, List<Integer> types, DeviceOrderType order) {
		List<DataObject> resultList = new ArrayList<DataObject>();

		if (types != null && ! types.isEmpty()) {
			StringBuilder typesRestr = new StringBuilder();
			typesRestr.append("(");
			for (Integer typeId : types) {
				if (typesRestr.length() != 1) {
					typesRestr.append(",");
				}
				typesRestr.append(typeId);
			}
			typesRestr.append(")");
			
			String orderColumn = null;
			// FAVORITE sorts by child_order, which is not a data_object column and so comes from
			// the joined group_child row, giving the position inside the parent; any other
			// unlisted value leaves the order unspecified.
			if (order == DeviceOrderType.FAVORITE) {
				orderColumn = "child_order";
				
			} else if (order == DeviceOrderType.DEVICE) {
				orderColumn = DEVICE_ORDER;
				
			} else if (order == DeviceOrderType.CAMERA) {
				orderColumn = CAMERA_ORDER;
				
			} else if (order == DeviceOrderType.SEQUENCE) {
				orderColumn = SEQUENCE_ORDER;
			}
			// The first argument true makes the query SELECT DISTINCT, so a child linked twice to
			// the same parent with identical columns appears once.
			String sql = SQLiteQueryBuilder.buildQueryString(true,
					"data_object INNER JOIN group_child ON data_object.id = group_child.data_object_id", DATA_OBJECT_COL,
					"group_child.parent_id= ? AND " + TABLE_NAME + "." + DATA_OBJECT_TYPE + " IN " + typesRestr, null, null,
					orderColumn, null);
			Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(parentId) });

			while (cursor.moveToNext()) {
				resultList.add(parse(cursor));
			}
			cursor.close();
		} else {
			// Something wrong
			resultList = null;
		}

		return resultList;
	}
	
	
	/**
	 * Light variant of getDirectChildren for favorites: reads only data object type and object id
	 * and always orders by position in the parent. Same null result when types is null or empty.
	 */
	public static List<FavoriteIdentifier> getDirectChildrenFavoriteIdentifier(SQLiteDatabase db, int parentId, List<Integer> types) {
		List<FavoriteIdentifier> resultList = new ArrayList<FavoriteIdentifier>();

		if (types != null && ! types.isEmpty()) {
			StringBuilder typesRestr = new StringBuilder();
			typesRestr.append("(");
			for (Integer typeId : types) {
				if (typesRestr.length() != 1) {
					typesRestr.append(",");
				}
				typesRestr.append(typeId);
			}
			typesRestr.append(")");
			
			// Contextual order: child_order is the column from group_child holding each child's
			// position within its parent.
			String orderColumn = "child_order";
			
			// Contextual order : order by the position inside the container
			String sql = SQLiteQueryBuilder.buildQueryString(true,
					"data_object INNER JOIN group_child ON data_object.id = group_child.data_object_id",
					new String[] {DATA_OBJECT_TYPE, OBJECT_ID},
					"group_child.parent_id= ? AND " + TABLE_NAME + "." + DATA_OBJECT_TYPE + " IN " + typesRestr, null, null,
					orderColumn, null);
			Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(parentId) });

			while (cursor.moveToNext()) {
				FavoriteIdentifier identifier = new FavoriteIdentifier(cursor.getInt(0), cursor.getString(1));
				resultList.add(identifier);
			}
			cursor.close();
		} else {
			// Something wrong
			resultList = null;
		}

		return resultList;
	}
	
	/**
	 * Direct child groups of parentId sorted by normalized name, which makes the order case and
	 * accent independent as far as TextHelper.normalize folds them. Group type is bound as the
	 * second argument.
	 */
	public static List<Group> getDirectGroupChildrenOrderedByName(SQLiteDatabase db, int parentId) {
		List<Group> resultList = new ArrayList<Group>();

		String sql = SQLiteQueryBuilder.buildQueryString(//
				true, ///
				"data_object INNER JOIN group_child ON data_object.id = group_child.data_object_id", //
				DATA_OBJECT_COL, //
				"group_child.parent_id= ? AND " + TABLE_NAME + "." + DATA_OBJECT_TYPE + " = ? ", //
				null, //
				null, //
				OBJECT_NORMALIZED_NAME, //
				null);

		Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(parentId), Integer.toString(DataObjectTypeEnum.GROUP) });

		while (cursor.moveToNext()) {
			Group group = parseGroup(cursor);
			resultList.add(group);
		}
		cursor.close();

		return resultList;
	}
	
	/**
	 * Loads the given group ids sorted by menu_order and pairs each with its stored menu_rank, for
	 * building the menu from values written by precalculateMenuOrder. Ids that are not groups are
	 * filtered out by the type condition; a null or empty id list returns an empty list without
	 * querying.
	 */
	public static List<RankedObject<Group>> getGroupChildrenOrderedForMenu(SQLiteDatabase db, List<Integer> ids) {
		List<RankedObject<Group>> resultList = new ArrayList<RankedObject<Group>>();
		if (ids != null && !ids.isEmpty()) {
			StringBuilder idRestr = new StringBuilder();
			idRestr.append("(");
			for (Integer typeId : ids) {
				if (idRestr.length() != 1) {
					idRestr.append(",");
				}
				idRestr.append(typeId);
			}
			idRestr.append(")");

			// Only the columns needed for the menu
			String[] columns = new String[] {//
			TABLE_NAME + "." + ID, //
					TABLE_NAME + "." + OBJECT_ID, //
					TABLE_NAME + "." + OBJECT_NAME, //
					TABLE_NAME + "." + OBJECT_TYPE, //
					TABLE_NAME + "." + OBJECT_DESCRIPTION, //
					TABLE_NAME + "." + ICON_PATH, //
					TABLE_NAME + "." + IS_VISIBLE, //
					TABLE_NAME + "." + RIGHTS, //
					TABLE_NAME + "." + FK_SERVER_ID, //
					TABLE_NAME + "." + DATA_OBJECT_TYPE, //
					TABLE_NAME + "." + DEV_METADATA, //
					TABLE_NAME + "." + MENU_RANK, //
					TABLE_NAME + "." + GROUP_CUSTOM_ORDER, //
				    TABLE_NAME + "." + GROUP_BACKGROUND_PATH

			};

			// Uses its own column list, so indexes differ from DATA_OBJECT_COL: metadata is 10,
			// menu_rank 11, custom order 12, background path 13.
			String sql = SQLiteQueryBuilder.buildQueryString(//
					true, ///
					TABLE_NAME, ///
					columns, //
					ID + " IN " + idRestr + " AND " + TABLE_NAME + "." + DATA_OBJECT_TYPE + " = ? ", //
					null, //
					null, //
					MENU_ORDER, //
					null);

			Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(DataObjectTypeEnum.GROUP) });

			while (cursor.moveToNext()) {
				// Manual parsing
				Group obj = new Group();

				obj.id = cursor.getInt(0);
				obj.objectId = cursor.getString(1);
				obj.objectName = cursor.getString(2);
				obj.objectType = cursor.getInt(3);
				obj.objectDescription = cursor.getString(4);
				obj.iconPath = cursor.getString(5);
				obj.visible = DbUtils.getBoolean(cursor, 6);
				obj.rights = cursor.getInt(7);
				obj.fkServerId = cursor.getInt(8);
				obj.dataObjectType = cursor.getInt(9);
				obj.metadata = (HashMap<Integer, String>) DbUtils.deserialize(cursor.getBlob(10));
				obj.customOrder = cursor.getString(12);
                obj.backgroundPath = cursor.getString(13);
				
				
				// The rank comes from menu_rank at index 11; a null rank reads as 0 through
				// getInt.
				resultList.add(new RankedObject<>(obj, cursor.getInt(11)));
			}
			cursor.close();

		}
		return resultList;
	}
	
	/**
	 * Lists objects of one server that could be added under parentId: not already a child of it,
	 * not parentId itself, and below defaultGroupId in the tree; sorted by normalized name.
	 */
	public static List<DataObject> getEligibleFavorites(SQLiteDatabase db, int parentId, int serverId, boolean onlyGroups, boolean withGroups,
			int defaultGroupId) {
		List<DataObject> resultList = new ArrayList<DataObject>();
		
		// Include the children of the default group
		List<Integer> defaultGroupChildren = DataObjectTable.getAllChildrenIdList(db, defaultGroupId);

		// HouseStatus cannot be added
		String groupRestiction = "data_object.data_object_type != 3 AND ";
		// The restrictions replace each other rather than combine: withGroups false wins over
		// onlyGroups true, and both false and true keep "not 1 and not 3". Type 3 is house status
		// per the numbering above parse.
		if (onlyGroups) {
			groupRestiction = "data_object.data_object_type = 1 AND ";
		}
		if (!withGroups) {
			groupRestiction = "data_object.data_object_type != 1 AND data_object.data_object_type != 3 AND ";
		}
		// The NOT EXISTS subquery and the id check both use parentId, which is why it is bound
		// twice in the arguments below.
		String sql = SQLiteQueryBuilder.buildQueryString(//
				false, ///
				DataObjectTable.TABLE_NAME, ///
				DataObjectTable.DATA_OBJECT_COL, //
				groupRestiction
						+ " NOT EXISTS (SELECT 1 FROM group_child WHERE group_child.parent_id= ? AND group_child.data_object_id= data_object.id ) AND id != ? AND fk_server_id=?",
				null, //
				null, //
				OBJECT_NORMALIZED_NAME, //
				null);

		Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(parentId), Integer.toString(parentId), Integer.toString(serverId) });

		while (cursor.moveToNext()) {
			if (defaultGroupChildren.contains(cursor.getInt(0))) {
				// Rows go through parseDataObject, not parse, so results carry only common fields
				// whatever their kind.
				resultList.add(parseDataObject(cursor));
			}
		}
		cursor.close();

		return resultList;
	}
	

	/**
	 * Returns the group with this row id, or null when the id is missing or belongs to another
	 * kind of object.
	 */
	public static Group getGroup(SQLiteDatabase db, int id) {
		Group result = null;

		Cursor cursor = db.query(//
				TABLE_NAME, //
				DATA_OBJECT_COL, //
				DataObjectTable.ID + " = ? AND " + DataObjectTable.DATA_OBJECT_TYPE + " = ?", //
				new String[] { Integer.toString(id), Integer.toString(DataObjectTypeEnum.GROUP) }, // selectionArgs
				null, // groupBy
				null, // having
				null); // orderBy

		if (cursor.moveToFirst()) {
			result = parseGroup(cursor);
		}
		cursor.close();

		return result;
	}
	
	/**
	 * Finds the group whose id is stored in server.favorite_root for serverId; null when the
	 * server row or that group is missing.
	 */
	public static Group getFavoriteRoot(SQLiteDatabase db, int serverId) {
		Group result = null;

		String sql = SQLiteQueryBuilder.buildQueryString(//
				true, ///
				"data_object INNER JOIN server ON data_object.id = server.favorite_root", //
				DATA_OBJECT_COL, //
				"server.id= ?", //
				null, //
				null, //
				null, //
				null);

		Cursor cursor = db.rawQuery(sql, //
				new String[] { Integer.toString(serverId) });

		if (cursor.moveToFirst()) {
			result = parseGroup(cursor);
		}
		cursor.close();

		return result;
	}
	
	/**
	 * Same lookup as getFavoriteRoot but through server.root_group.
	 */
	public static Group getRootGroup(SQLiteDatabase db, int serverId) {
		Group result = null;

		String sql = SQLiteQueryBuilder.buildQueryString(//
				true, ///
				"data_object INNER JOIN server ON data_object.id = server.root_group", //
				DATA_OBJECT_COL, //
				"server.id= ?", //
				null, //
				null, //
				null, //
				null);

		Cursor cursor = db.rawQuery(sql, //
				new String[] { Integer.toString(serverId) });

		if (cursor.moveToFirst()) {
			result = parseGroup(cursor);
		}
		cursor.close();

		return result;
	}

    /**
     * Same lookup through server.default_group; its id is the one search and getEligibleFavorites
     * use to limit results.
     */
    public static Group getDefaultGroup(SQLiteDatabase db, int serverId) {
        Group result = null;

        String sql = SQLiteQueryBuilder.buildQueryString(//
                true, ///
                "data_object INNER JOIN server ON data_object.id = server.default_group", //
                DATA_OBJECT_COL, //
                "server.id= ?", //
                null, //
                null, //
                null, //
                null);

        Cursor cursor = db.rawQuery(sql, //
                new String[] { Integer.toString(serverId) });

        if (cursor.moveToFirst()) {
            result = parseGroup(cursor);
        }
        cursor.close();

        return result;
    }
	
	/**
	 * Inserts a new group row with its normalized name for search and serialized metadata; custom
	 * order and menu columns stay null until later calls fill them.
	 */
	public static void saveGroup(SQLiteDatabase db, Group group) {
		ContentValues values = new ContentValues();
		values.put(OBJECT_ID, group.objectId);
		values.put(OBJECT_NAME, group.objectName);
		values.put(OBJECT_NORMALIZED_NAME, TextHelper.normalize(group.objectName));
		values.put(OBJECT_TYPE, group.objectType);
		values.put(OBJECT_DESCRIPTION, group.objectDescription);
		values.put(ICON_PATH, group.iconPath);
		values.put(IS_VISIBLE, DbUtils.parseBoolean(group.visible));
		values.put(RIGHTS, group.rights);
		values.put(FK_SERVER_ID, group.fkServerId);
		values.put(DATA_OBJECT_TYPE, DataObjectTypeEnum.GROUP);
		values.put(DEV_METADATA, DbUtils.serialize(group.metadata));
		values.put(UNIQUE_ID, group.uniqueId);
        values.put(GROUP_BACKGROUND_PATH, group.backgroundPath);

		long id = db.insert(TABLE_NAME, null, values);

		// SQLiteDatabase.insert returns -1 when the insert fails, so the group then carries id -1;
		// the long row id is narrowed to int.
		group.id = (int) id;
	}
	
	/**
	 * Inserts a shortcut; group_object_id keeps the object id of the group the shortcut refers to,
	 * read back by parseShortcut.
	 */
	public static void saveShortcut(SQLiteDatabase db, Shortcut shortcut) {
		ContentValues values = new ContentValues();
		values.put(OBJECT_ID, shortcut.objectId);
		values.put(OBJECT_NAME, shortcut.objectName);
		values.put(OBJECT_NORMALIZED_NAME, TextHelper.normalize(shortcut.objectName));
		values.put(OBJECT_TYPE, shortcut.objectType);
		values.put(OBJECT_DESCRIPTION, shortcut.objectDescription);
		values.put(ICON_PATH, shortcut.iconPath);
		values.put(IS_VISIBLE, DbUtils.parseBoolean(shortcut.visible));
		values.put(RIGHTS, shortcut.rights);
		values.put(FK_SERVER_ID, shortcut.fkServerId);
		values.put(DATA_OBJECT_TYPE, DataObjectTypeEnum.SHORTCUT);
		values.put(UNIQUE_ID, shortcut.uniqueId);
		values.put(GROUP_OBJECT_ID, shortcut.groupObjectId);
		

		long id = db.insert(TABLE_NAME, null, values);

		shortcut.id = (int) id;
	}
	
	
	/**
	 * Changes only object_name of the row with object.id; no other column, object_normalized_name
	 * included, is touched.
	 */
	public static void updateName(SQLiteDatabase db, DataObject object) {
		ContentValues values = new ContentValues();
		values.put(OBJECT_NAME, object.objectName);
		long updatedRows = db.update(TABLE_NAME, values,//
				ID + " = ?",//
				new String[] { Integer.toString(object.id) });
	}
	
	/**
	 * Rewrites the metadata blob of an existing row identified by group.id; the row must have been
	 * saved first so the id is set.
	 */
	public static void saveMetadata(SQLiteDatabase db, Group group) {
		ContentValues values = new ContentValues();
		values.put(DEV_METADATA, DbUtils.serialize(group.metadata));
		db.update(TABLE_NAME, values, ID + " = ?", new String[] { Integer.toString(group.id) });
	}
	
	/**
	 * Same update keyed by a plain row id, for callers that hold only the id and the map.
	 */
	public static void saveMetadata(SQLiteDatabase db, int deviceId, HashMap<Integer, String> metadatas) {
		ContentValues values = new ContentValues();
		values.put(DEV_METADATA, DbUtils.serialize(metadatas));
		db.update(TABLE_NAME, values, ID + " = ?", new String[] { Integer.toString(deviceId) });
	}

	/**
	 * Stores a group's position in the flattened menu and its depth; called by
	 * precalculateMenuOrder for each ranked group.
	 */
	public static void saveGroupMenuOrder(SQLiteDatabase db, Group group, int menuOrder, int menuRank) {
		ContentValues values = new ContentValues();
		values.put(MENU_ORDER, menuOrder);
		values.put(MENU_RANK, menuRank);

		db.update(TABLE_NAME, values, ID + " = ?", new String[] { Integer.toString(group.id) });
	}
	
	/**
	 * Nulls menu_order and menu_rank on every row of the server, so groups no longer in the tree
	 * do not keep old menu positions.
	 */
	public static void clearGroupMenuOrder(SQLiteDatabase db, int serverId) {
		ContentValues values = new ContentValues();
		values.putNull(MENU_ORDER);
		values.putNull(MENU_RANK);

		db.update(TABLE_NAME, values, FK_SERVER_ID + " = ?", new String[] { Integer.toString(serverId) });
	}
	
	/**
	 * Same as the Group overload but keyed by row id.
	 */
	public static void saveGroupMenuOrder(SQLiteDatabase db, int groupId, int menuOrder, int menuRank) {
		ContentValues values = new ContentValues();
		values.put(MENU_ORDER, menuOrder);
		values.put(MENU_RANK, menuRank);

		db.update(TABLE_NAME, values, ID + " = ?", new String[] { Integer.toString(groupId) });
	}

	/**
	 * Loads any kind of object by row id through parse; null when no row has this id.
	 */
	public static DataObject getDataObjectById(SQLiteDatabase db, int id) {
		DataObject device = null;

		Cursor cursor = db.query(TABLE_NAME, //
				DATA_OBJECT_COL, //
				ID + " = ?", //
				new String[] { Integer.toString(id) }, // selectionArgs
				null, // groupBy
				null, // having
				null); // orderBy

		if (cursor.moveToFirst()) {
			device = parse(cursor);
		}
		cursor.close();

		return device;
	}

	/**
	 * Inserts a device with its metadata blob and group-command exclusion flag; urn is not written
	 * here.
	 */
	public static void saveDevice(SQLiteDatabase db, Device device) {
		ContentValues values = new ContentValues();
		values.put(OBJECT_ID, device.objectId);
		values.put(OBJECT_NAME, device.objectName);
		values.put(OBJECT_NORMALIZED_NAME, TextHelper.normalize(device.objectName));
		values.put(OBJECT_TYPE, device.objectType);
		values.put(OBJECT_DESCRIPTION, device.objectDescription);
		values.put(ICON_PATH, device.iconPath);
		values.put(IS_VISIBLE, DbUtils.parseBoolean(device.visible));
		values.put(RIGHTS, device.rights);
		values.put(FK_SERVER_ID, device.fkServerId);
		values.put(DATA_OBJECT_TYPE, DataObjectTypeEnum.DEVICE);
		values.put(DEV_METADATA, DbUtils.serialize(device.metadata));
		values.put(DEV_IS_EXCLUDED_FROM_GROUP_COMMANDS, DbUtils.parseBoolean(device.excludedFromGroup));
		values.put(UNIQUE_ID, device.uniqueId);

		long id = db.insert(TABLE_NAME, null, values);

		device.id = (int) id;
	}

	/**
	 * Inserts a sequence with only the common columns; sequence_order is set later through
	 * saveOrder.
	 */
	public static void saveSequence(SQLiteDatabase db, Sequence sequence) {
		ContentValues values = new ContentValues();
		values.put(OBJECT_ID, sequence.objectId);
		values.put(OBJECT_NAME, sequence.objectName);
		values.put(OBJECT_NORMALIZED_NAME, TextHelper.normalize(sequence.objectName));
		values.put(OBJECT_TYPE, sequence.objectType);
		values.put(OBJECT_DESCRIPTION, sequence.objectDescription);
		values.put(ICON_PATH, sequence.iconPath);
		values.put(IS_VISIBLE, DbUtils.parseBoolean(sequence.visible));
		values.put(RIGHTS, sequence.rights);
		values.put(FK_SERVER_ID, sequence.fkServerId);
		values.put(DATA_OBJECT_TYPE, DataObjectTypeEnum.SEQUENCE);
		values.put(UNIQUE_ID, sequence.uniqueId);

		long id = db.insert(TABLE_NAME, null, values);

		sequence.id = (int) id;
	}

	/**
	 * Inserts a camera with all its camera columns and its camera_order; the row id then comes
	 * back into camera.id.
	 */
	public static void saveCamera(SQLiteDatabase db, Camera camera) {
		ContentValues values = new ContentValues();
		values.put(OBJECT_ID, camera.objectId);
		values.put(OBJECT_NAME, camera.objectName);
		values.put(OBJECT_NORMALIZED_NAME, TextHelper.normalize(camera.objectName));
		values.put(OBJECT_TYPE, camera.objectType);
		values.put(OBJECT_DESCRIPTION, camera.objectDescription);
		values.put(ICON_PATH, camera.iconPath);
		values.put(IS_VISIBLE, DbUtils.parseBoolean(camera.visible));
		values.put(RIGHTS, camera.rights);
		values.put(FK_SERVER_ID, camera.fkServerId);
		values.put(DATA_OBJECT_TYPE, DataObjectTypeEnum.CAMERA);
		values.put(CAM_STILL_IMAGE_STREAM, camera.stillImageStream);
		values.put(CAM_PULSE_BUTTON_URN, camera.pulseButtonUrn);
		values.put(CAM_MJPEG_STREAM, camera.mjpegStream);
		values.put(CAM_MEDIA_TYPE, camera.mediaType);
		values.put(CAM_LIGHT_URN, camera.lightUrn);
		values.put(CAM_JUMP_DELAY, camera.jumpDelay);
		// Zoom, tilt, preset, pan and door flags go to ContentValues as they are, while the two
		// display flags pass through DbUtils.parseBoolean.
		values.put(CAM_IS_ZOOM, camera.zoom);
		values.put(CAM_IS_TILT, camera.tilt);
		values.put(CAM_IS_PRESET_ENABLED, camera.presetEnabled);
		values.put(CAM_IS_PAN, camera.pan);
		values.put(CAM_IS_DOOR_OPEN, camera.doorOpened);
		values.put(CAM_DISPLAY_PULSE_BUTTON, DbUtils.parseBoolean(camera.displayPulseButton));
		values.put(CAM_DISPLAY_LIGHT_BUTTON, DbUtils.parseBoolean(camera.displayLightButton));
		values.put(CAM_CAMERA_PASSWORD, camera.cameraPassword);
		values.put(CAM_CAMERA_LOGIN, camera.cameraLogin);
		values.put(CAM_BELL_URN, camera.bellUrn);
		values.put(CAMERA_ORDER, camera.cameraOrder);
		values.put(UNIQUE_ID, camera.uniqueId);

		long id = db.insert(TABLE_NAME, null, values);

		camera.id = (int) id;
	}

	/**
	 * Inserts a house status with only common columns; houseStatusExists looks such rows up by
	 * object_type and object_id.
	 */
	public static void saveHouseStatus(SQLiteDatabase db, HouseStatus houseStatus) {
		ContentValues values = new ContentValues();
		values.put(OBJECT_ID, houseStatus.objectId);
		values.put(OBJECT_NAME, houseStatus.objectName);
		values.put(OBJECT_NORMALIZED_NAME, TextHelper.normalize(houseStatus.objectName));
		values.put(OBJECT_TYPE, houseStatus.objectType);
		values.put(OBJECT_DESCRIPTION, houseStatus.objectDescription);
		values.put(ICON_PATH, houseStatus.iconPath);
		values.put(IS_VISIBLE, DbUtils.parseBoolean(houseStatus.visible));
		values.put(RIGHTS, houseStatus.rights);
		values.put(FK_SERVER_ID, houseStatus.fkServerId);
		values.put(DATA_OBJECT_TYPE, DataObjectTypeEnum.HOUSE_STATUS);
		values.put(UNIQUE_ID, houseStatus.uniqueId);

		long id = db.insert(TABLE_NAME, null, values);

		houseStatus.id = (int) id;
	}

	/**
	 * Returns the row id for a server-side identifier and item type on one server, or null when
	 * none matches; with duplicates the first row returned wins.
	 */
	public static Integer getObjectIdByIdentifier(SQLiteDatabase db, BaseIdentifier ident, int serverId) {
		Integer result = null;

		Cursor cursor = db.query(TABLE_NAME, new String[] { ID }, //
				OBJECT_ID + " = ? AND " + OBJECT_TYPE + " = ? AND " + FK_SERVER_ID + " = ? ",//
				new String[] { ident.objectIdentifier, Integer.toString(ident.teItemType.id), Integer.toString(serverId) }, // selectionArgs
				null, null, null);

		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		cursor.close();

		return result;
	}
	
	/**
	 * Same as getObjectIdByIdentifier but matches ident.objectIdentifier against unique_id instead
	 * of object_id.
	 */
	public static Integer getObjectIdByUniqueId(SQLiteDatabase db, BaseIdentifier ident, int serverId) {
		Integer result = null;

		Cursor cursor = db.query(TABLE_NAME, new String[] { ID }, //
				UNIQUE_ID + " = ? AND " + OBJECT_TYPE + " = ? AND " + FK_SERVER_ID + " = ? ",//
				new String[] { ident.objectIdentifier, Integer.toString(ident.teItemType.id), Integer.toString(serverId) }, // selectionArgs
				null, null, null);

		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		cursor.close();

		return result;
	}

	/**
	 * Full object for a server-side identifier, built by parse; null when absent.
	 */
	public static DataObject getObjectByIdentifier(SQLiteDatabase db, BaseIdentifier ident, int serverId) {
		DataObject result = null;

		Cursor cursor = db.query(TABLE_NAME, DATA_OBJECT_COL, //
				OBJECT_ID + " = ? AND " + OBJECT_TYPE + " = ? AND " + FK_SERVER_ID + " = ? ",//
				new String[] { ident.objectIdentifier, Integer.toString(ident.teItemType.id), Integer.toString(serverId) }, // selectionArgs
				null, // groupBy
				null, // having
				null);

		if (cursor.moveToFirst()) {
			result = parse(cursor);
		}
		cursor.close();

		return result;
	}

	/**
	 * Removes all objects of one server and returns the number of rows deleted; group_child and
	 * server rows are not touched here.
	 */
	public static int deleteByServer(SQLiteDatabase db, int serverId) {
		return db.delete(TABLE_NAME, FK_SERVER_ID + " = ?", new String[] { Integer.toString(serverId) });
	}

	/**
	 * Despite the parameter name, urn is compared with object_id, together with data object type
	 * and server.
	 */
	public static DataObject getByUrn(SQLiteDatabase db, String urn, int dataObjectType, int serverId) {
		DataObject result = null;

		Cursor cursor = db.query(TABLE_NAME, //
				DATA_OBJECT_COL, //
				DATA_OBJECT_TYPE + " = ? AND " + OBJECT_ID + " = ? AND " + FK_SERVER_ID + " = ?", //
				new String[] { Integer.toString(dataObjectType), urn, Integer.toString(serverId) }, //
				null, // groupBy
				null, // having
				null); // orderBy

		if (cursor.moveToFirst()) {
			result = parse(cursor);
		}
		cursor.close();

		return result;
	}
	
	/**
	 * Same as getByUrn but compares the string argument with unique_id.
	 */
	public static DataObject getByUniqueId(SQLiteDatabase db, String urn, int dataObjectType, int serverId) {
		DataObject result = null;

		Cursor cursor = db.query(TABLE_NAME, //
				DATA_OBJECT_COL, //
				DATA_OBJECT_TYPE + " = ? AND " + UNIQUE_ID + " = ? AND " + FK_SERVER_ID + " = ?", //
				new String[] { Integer.toString(dataObjectType), urn, Integer.toString(serverId) }, //
				null, // groupBy
				null, // having
				null); // orderBy

		if (cursor.moveToFirst()) {
			result = parse(cursor);
		}
		cursor.close();

		return result;
	}
	
	
	/**
	 * True when at least one row matches; it only checks moveToFirst, so the full column list
	 * selected is never read.
	 */
	public static boolean houseStatusExists(SQLiteDatabase db, int serverId, String houseStatusId) {
		Cursor cursor = db.query(TABLE_NAME, //
				DATA_OBJECT_COL,//
				DataObjectTable.OBJECT_TYPE + "= ? AND " + FK_SERVER_ID + " = ? AND " + OBJECT_ID + " = ?", //
				new String[] { Integer.toString(ItemTypeEnum.HOUSE_STATUS.id), Integer.toString(serverId), houseStatusId }, //
				null, // group by
				null, // having
				null);
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}
	
	/**
	 * Flattens the group tree below parentGroup depth first: each child group is followed at once
	 * by its own descendants, with rank one higher. Children start sorted by name and are then
	 * reordered by the parent's custom order if it has one. The group_child links must not form a
	 * cycle or the recursion never ends.
	 */
	public static List<RankedObject<Group>> getAllRankedGroupChildren(SQLiteDatabase db, Group parentGroup, int rank) {
		List<RankedObject<Group>> resultList = new ArrayList<RankedObject<Group>>();
		// Children must be ordered by name (first)
		// THEN by the children custom order (then)
		List<Group> tempList = new ArrayList<Group>();
		List<Group> groupList = getDirectGroupChildrenOrderedByName(db, parentGroup.id);
		// The SparseArray maps row ids to the name-sorted groups so custom order entries can be
		// resolved in one pass.
		if (parentGroup.customOrder != null) {
			// We have a custom order, order from there
			SparseArray<Group> sparse = new SparseArray<Group>();
			for (Group group : groupList) {
				sparse.put(group.id, group);
			}
			// customOrder holds row ids joined by ';'. Example: children by name 3 Attic, 5 Bath,
			// 7 Kitchen with customOrder "7;3" give 7, 3, then 5 appended below. Each entry must
			// parse as an integer or Integer.parseInt throws; ids no longer children are skipped.
			String[] idsArray = parentGroup.customOrder.split(";");
			for (String idStr : idsArray) {
				Group group = sparse.get(Integer.parseInt(idStr));
				if (group != null) {
					tempList.add(group);
				}
			}
			// Groups missing from the custom order are appended
			for (Group group : groupList) {
				// Keeps the name order for groups that the custom order does not mention; contains
				// relies on Group equality.
				if (!tempList.contains(group)) {
					tempList.add(group);
				}
			}
		} else {
			// No problem : take groupList order
			tempList.addAll(groupList);
		}

		// Pre-order: the group is added before its subtree, which is what gives consecutive menu
		// positions in precalculateMenuOrder.
		for (Group obj : tempList) {
			resultList.add(new RankedObject<Group>(obj, rank));
			resultList.addAll(getAllRankedGroupChildren(db, obj, rank + 1));
		}
		return resultList;
	}

	/**
	 * Convenience overload that loads the group first; the cast assumes groupId names a group row,
	 * and a missing id gives null to the other overload.
	 */
	public static List<RankedObject<Group>> getAllRankedGroupChildren(SQLiteDatabase db, int groupId, int rank) {
		Group group = (Group) getDataObjectById(db, groupId);
		return getAllRankedGroupChildren(db, group, rank);
	}
	
	/**
	 * Collects ids of every descendant of parentGroupId, not the parent itself, by recursing into
	 * each child of group type. An object linked under several groups appears once per link path,
	 * and a cycle in group_child would recurse without end.
	 */
	private static List<Integer> getAllChildrenIdList(SQLiteDatabase db, int parentGroupId) {
		List<Integer> resultList = new ArrayList<Integer>();
		String rawQuery = SQLiteQueryBuilder.buildQueryString(//
				true, ///
				"data_object INNER JOIN group_child ON data_object.id = group_child.data_object_id", //
				new String[] { ID, DATA_OBJECT_TYPE }, //
				"group_child.parent_id= ? ", //
				null, //
				null, //
				null, //
				null);
		Cursor cursor = db.rawQuery(rawQuery, new String[] { Integer.toString(parentGroupId) });
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			int type = cursor.getInt(1);
			resultList.add(id);
			// Only groups can have children, so other kinds end the recursion.
			if (type == DataObjectTypeEnum.GROUP) {
				resultList.addAll(getAllChildrenIdList(db, id));
			}
		}
		cursor.close();
		
		return resultList;
	}
	

	/**
	 * Recomputes the menu for one server: clears old values, ranks groups under rootGroupId and
	 * stores each group's list position and depth.
	 */
	public static void precalculateMenuOrder(SQLiteDatabase db, int rootGroupId, int serverId) {
		Group group = (Group) getDataObjectById(db, rootGroupId);
		// Clearing first means groups missing from the new tree end with null menu values and drop
		// out of the menu_order sort.
		clearGroupMenuOrder(db, serverId);
		List<RankedObject<Group>> resultList = getAllRankedGroupChildren(db, group, 1);

		for (RankedObject<Group> rankedGroup : resultList) {
			// Menu order is the index in the depth-first list. Example: root children A (with
			// child A1) and B give A order 0 rank 1, A1 order 1 rank 2, B order 2 rank 1.
			saveGroupMenuOrder(db, rankedGroup.object, resultList.indexOf(rankedGroup), rankedGroup.rank);
		}
	}
	
	/**
	 * Maps each given child to the groups that directly contain it, using one query over
	 * group_child with all child ids in an IN list. Children without a parent get no entry, and
	 * children sharing an id keep only the last one as key.
	 */
	public static Map<DataObject, List<Group>> getDirectParents(SQLiteDatabase db, List<DataObject> children) {
		Map<Integer, DataObject> childMap = new HashMap<Integer, DataObject>();
		StringBuilder childrenIdRestr = new StringBuilder();
		childrenIdRestr.append("(");
		for (DataObject obj : children) {
			childMap.put(obj.id, obj);
			
			if (childrenIdRestr.length() != 1) {
				childrenIdRestr.append(",");
			}
			childrenIdRestr.append(obj.id);
		}
		childrenIdRestr.append(")");
		// The join is on group_child.parent_id, so the data_object columns describe the parent and
		// group_child.data_object_id at index 12 tells which child the row belongs to.
		String query = SQLiteQueryBuilder.buildQueryString(
				true,
				"data_object INNER JOIN group_child ON data_object.id = group_child.parent_id",
				new String[] {//
				TABLE_NAME + "." + ID, //
				TABLE_NAME + "." + OBJECT_ID, //
				TABLE_NAME + "." + OBJECT_NAME, //
				TABLE_NAME + "." + OBJECT_TYPE, //
				TABLE_NAME + "." + OBJECT_DESCRIPTION, //
				TABLE_NAME + "." + ICON_PATH, //
				TABLE_NAME + "." + IS_VISIBLE, //
				TABLE_NAME + "." + RIGHTS, //
				TABLE_NAME + "." + FK_SERVER_ID, //
				TABLE_NAME + "." + DATA_OBJECT_TYPE, //
				TABLE_NAME + "." + DEV_URN, //
				TABLE_NAME + "." + DEV_METADATA, //
				"group_child.data_object_id", //
				TABLE_NAME + "." + GROUP_BACKGROUND_PATH //
				},
				"group_child.data_object_id IN " + childrenIdRestr.toString(),
				null,
				null,
				null,
				null
				);
		// No arguments are bound because the child ids are written into the query text.
		Cursor cursor = db.rawQuery(query, null);
		Map<DataObject, List<Group>> result = new HashMap<DataObject, List<Group>>();
		while (cursor.moveToNext()) {
			Group parent = new Group();
			parent.id = cursor.getInt(0);
			parent.objectId = cursor.getString(1);
			parent.objectName = cursor.getString(2);
			parent.objectType = cursor.getInt(3);
			parent.objectDescription = cursor.getString(4);
			parent.iconPath = cursor.getString(5);
			parent.visible = DbUtils.getBoolean(cursor, 6);
			parent.rights = cursor.getInt(7);
			parent.fkServerId = cursor.getInt(8);
			parent.dataObjectType = cursor.getInt(9);
			parent.metadata = (HashMap<Integer, String>) DbUtils.deserialize(cursor.getBlob(11));
            parent.backgroundPath = cursor.getString(13);

			// The child object comes from the map built above, so the result keys are the caller's
			// own instances.
			DataObject child = childMap.get(cursor.getInt(12));
			if (result.get(child) == null) {
				result.put(child, new ArrayList<Group>());
			}
			result.get(child).add(parent);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * CASE WHEN EXISTS always yields exactly one row holding 1 or 0, and stops at the first
	 * matching sequence.
	 */
	public static boolean hasSequences(SQLiteDatabase db, int serverId) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT CASE WHEN EXISTS (");
		sb.append("  SELECT 1 ");
		sb.append("  FROM ").append(TABLE_NAME);
		sb.append("  WHERE ").append(FK_SERVER_ID).append(" = ? ");
		sb.append("  AND ").append(DATA_OBJECT_TYPE).append(" = ? ");
		sb.append(") THEN 1 ELSE 0 END");
		Cursor cursor = db.rawQuery(sb.toString(), new String[] {Integer.toString(serverId), Integer.toString(DataObjectTypeEnum.SEQUENCE) });
		
		// The single row guaranteed by the CASE query is why moveToFirst's result needs no check.
		cursor.moveToFirst();
		boolean result;
		if (cursor.getInt(0) == 1) {
			// Exists
			result = true;
		} else {
			// Not exists
			result = false;
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * Directly query the ObjectId of the specified object
	 * @param db
	 * @param dataObjectType type of the data object
	 * @param id id of the object
	 * @param serverId
	 * @return
	 */
	public static String getDataObjectId(SQLiteDatabase db, int dataObjectType, String id, int serverId) {
		String result = null;
		
		// Returns the same object_id it was given when a matching row exists and null otherwise,
		// so callers use it as an existence check.
		Cursor cursor = db.query(TABLE_NAME, //
				new String[] {OBJECT_ID}, //
				DATA_OBJECT_TYPE + " = ? AND " + FK_SERVER_ID + " = ? AND " + OBJECT_ID + " = ? ",//
				new String[] { Integer.toString(dataObjectType), Integer.toString(serverId), id }, // selectionArgs
				null, null, null);

		if (cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		cursor.close();
		
		return result;
	}
	
	
	/**
	 * Light rows of one server for list editing: object_normalized_name is read into objectName,
	 * so callers get the normalized form.
	 */
	public static List<DataObjectLight> getAllDataObjectLight(SQLiteDatabase db, int serverId) {
		List<DataObjectLight> resultList = new ArrayList<DataObjectLight>();

		// The CASE puts data object type 1 first, 6 second and all others after, each block sorted
		// by normalized name.
		Cursor cursor = db.query(TABLE_NAME, //
				new String[] { ID, OBJECT_ID, OBJECT_TYPE, OBJECT_NORMALIZED_NAME, DATA_OBJECT_TYPE }, // columns
				FK_SERVER_ID + " = ? ",//
				new String[] { Integer.toString(serverId)}, // selectionArgs
				null, // groupBy
				null, // having
				"CASE WHEN data_object_type = 1 THEN 0  WHEN data_object_type = 6  THEN 1 ELSE 2 END ASC, object_normalized_name"); // orderBy

		while (cursor.moveToNext()) {

			DataObjectLight obj = new DataObjectLight();
			obj.id = cursor.getInt(0);
			obj.objectId = cursor.getString(1);
			obj.objectType = cursor.getInt(2);
			obj.objectName = cursor.getString(3);
			obj.dataObjectType = cursor.getInt(4);

			resultList.add(obj);
		}
		cursor.close();

		return resultList;
	}
	
	/**
	 * Writes positions 0, 1, 2 … in list order into the column chosen by order; any value other
	 * than DEVICE, CAMERA or SEQUENCE throws IllegalStateException before any update.
	 */
	public static void saveOrder(SQLiteDatabase db, List<DataObjectLight> lightList, int serverId, DeviceOrderType order) {
		String column = null;
		if (order == DeviceOrderType.DEVICE) {
			column = DEVICE_ORDER;
		} else if (order == DeviceOrderType.CAMERA) {
			column = CAMERA_ORDER;
		} else if (order == DeviceOrderType.SEQUENCE) {
			column = SEQUENCE_ORDER;
		} else {
			throw new IllegalStateException();
		}
		// Position counts every list entry, so an id that matches no row on this server still uses
		// up a position.
		int position = 0;
		for (DataObjectLight obj : lightList) {
			ContentValues values = new ContentValues();
			values.put(column, position);
			db.update(TABLE_NAME, values, ID + " = ? AND " + FK_SERVER_ID + " = ?", new String[] {Integer.toString(obj.id), Integer.toString(serverId)});
			position++;
		}
		
	}
	
	/**
	 * Same as saveOrder but takes bare row ids.
	 */
	public static void saveOrderFromId(SQLiteDatabase db, List<Integer> idList, int serverId, DeviceOrderType order) {
		String column = null;
		if (order == DeviceOrderType.DEVICE) {
			column = DEVICE_ORDER;
		} else if (order == DeviceOrderType.CAMERA) {
			column = CAMERA_ORDER;
		} else if (order == DeviceOrderType.SEQUENCE) {
			column = SEQUENCE_ORDER;
		} else {
			throw new IllegalStateException();
		}
		int position = 0;
		for (Integer id : idList) {
			ContentValues values = new ContentValues();
			values.put(column, position);
			db.update(TABLE_NAME, values, ID + " = ? AND " + FK_SERVER_ID + " = ?", new String[] {Integer.toString(id), Integer.toString(serverId)});
			position++;
		}
		
	}
	
	/**
	 * Clears the custom order of every group of the server, then sets each map entry's string on
	 * the row with that id; a null map leaves all groups cleared.
	 */
	public static void saveGroupCustomOrder(SQLiteDatabase db, int serverId, Map<Integer, String> ordersMap) {
		ContentValues values = new ContentValues();
		values.putNull(GROUP_CUSTOM_ORDER);
		db.update(TABLE_NAME, values, FK_SERVER_ID + " = ? AND " + DATA_OBJECT_TYPE + " = ? ", new String[] {Integer.toString(serverId), Integer.toString(DataObjectTypeEnum.GROUP)});
		
		// Entry updates filter only by id, not by server.
		if (ordersMap != null) {
			for (Map.Entry<Integer, String> entry : ordersMap.entrySet()) {
				ContentValues value = new ContentValues();
				value.put(GROUP_CUSTOM_ORDER, entry.getValue());
				db.update(TABLE_NAME, value, "id = ?", new String[] {Integer.toString(entry.getKey())});
			}
		}
	}
	
	
	/**
	 * Copies menu, list and group custom orders from the source server's rows to the destination
	 * server's rows. A destination row is matched when its unique_id equals the source row's
	 * object_id and the object types agree. Custom order strings are rewritten from source row ids
	 * to destination row ids.
	 */
	public static void replicateOrders(SQLiteDatabase db, int sourceServerId, int destServerId) {
		// First fill maps of source and dest objects
		Map<String, TempDataObject> localObjMap = new HashMap<String, TempDataObject>();
		Map<String, Integer> remoteIdByUniqueId = new HashMap<String, Integer>();
		
		Cursor cursor = db.query(TABLE_NAME, //
				new String[] {ID, OBJECT_ID, OBJECT_TYPE, MENU_ORDER, CAMERA_ORDER, SEQUENCE_ORDER, DEVICE_ORDER, GROUP_CUSTOM_ORDER, MENU_RANK}, //
				FK_SERVER_ID+ " = ?", //
				new String[] {Integer.toString(sourceServerId)}, // selectionArgs
				null, // groupBy
				null, // having
				null); // orderBy

		while (cursor.moveToNext()) {
			TempDataObject tempObj = new TempDataObject();
			tempObj.id = cursor.getString(0);
			tempObj.objectId = cursor.getString(1);
			tempObj.objectType = cursor.getString(2);
			tempObj.menuOrder = cursor.getString(3);
			tempObj.cameraOrder = cursor.getString(4);
			tempObj.sequenceOrder = cursor.getString(5);
			tempObj.deviceOrder = cursor.getString(6);
			tempObj.groupCustomOrder = cursor.getString(7);
			tempObj.menuRank = cursor.getString(8);
			
			localObjMap.put(tempObj.id, tempObj);
		}
		cursor.close();
		
		// Destination rows are keyed as objectType_uniqueId, e.g. type 4 and unique id "lamp1"
		// give "4_lamp1", the key convertCustomOrder looks up.
		cursor = db.query(TABLE_NAME, //
				new String[] {ID, UNIQUE_ID, OBJECT_TYPE}, //
				FK_SERVER_ID+ " = ?", //
				new String[] {Integer.toString(destServerId)}, // selectionArgs
				null, // groupBy
				null, // having
				null); // orderBy

		while (cursor.moveToNext()) {
			remoteIdByUniqueId.put(cursor.getString(2)+"_"+cursor.getString(1), cursor.getInt(0));
		}
		cursor.close();
		
		// Finally, update dest objects with the ordering from the source server (custom orders get the dest IDs)
		for (TempDataObject tempObj : localObjMap.values()) {
			ContentValues values = new ContentValues();
			values.put(MENU_ORDER, tempObj.menuOrder);
			values.put(MENU_RANK, tempObj.menuRank);
			values.put(CAMERA_ORDER, tempObj.cameraOrder);
			values.put(SEQUENCE_ORDER, tempObj.sequenceOrder);
			values.put(DEVICE_ORDER, tempObj.deviceOrder);
			// Values are copied as strings, so a null source order stays null and numeric text is
			// stored through the INTEGER column's affinity.
			values.put(GROUP_CUSTOM_ORDER, convertCustomOrder(localObjMap, remoteIdByUniqueId, tempObj.groupCustomOrder));
			
			// Source rows with no destination match update nothing.
			db.update(TABLE_NAME, values, UNIQUE_ID + " = ? AND " + OBJECT_TYPE + " = ? AND " + FK_SERVER_ID + " = ?", //
					new String[] {tempObj.objectId, tempObj.objectType, Integer.toString(destServerId)});
		}
		cursor.close();
		
	}
	
	/**
	 * Translates a ';' list of source row ids into destination row ids, dropping entries whose
	 * source row or destination match is missing. Example: "3;9" where 3 maps to 41 and 9 has no
	 * match gives "41;". Returns null when nothing is left or the input is null.
	 */
	private static String convertCustomOrder(Map<String, TempDataObject> objMap, Map<String, Integer> remoteIdByUniqueId, String oldCustomOrder) {
		StringBuilder sb = new StringBuilder();
		if (oldCustomOrder != null) {
			String[] idArray = oldCustomOrder.split(";");
			for (String localIdStr : idArray) {
				TempDataObject localTempObj = objMap.get(localIdStr);
				// The key is built from the source object type and object_id, matching the
				// objectType_uniqueId keys of the destination map.
				Integer remoteId = localTempObj != null ? remoteIdByUniqueId.get(localTempObj.objectType+"_"+localTempObj.objectId) : null;
				if (remoteId != null) {
					sb.append(remoteId);
					sb.append(";");
				}
			}
		}
		// Results keep a trailing ';', which getAllRankedGroupChildren tolerates because
		// String.split drops trailing empty entries.
		return sb.length() > 0 ? sb.toString() : null;
	}
	
	/**
	 * Holds one source row's ordering columns as strings between the reading and writing phases of
	 * replicateOrders.
	 */
	private static class TempDataObject {
		private String id;
		private String objectId;
		private String objectType;
		private String menuOrder;
		private String cameraOrder;
		private String sequenceOrder;
		private String deviceOrder;
		private String groupCustomOrder;
		private String menuRank;
	}
	
	/**
	 * Resolves a FavoriteIdentifier (data object type and object id) to the full object on one
	 * server; null when not found.
	 */
	public static DataObject getByFavoriteId(SQLiteDatabase db, int serverId, FavoriteIdentifier fav) {
		DataObject result = null;

		Cursor cursor = db.query(TABLE_NAME, //
                DATA_OBJECT_COL, //
                FK_SERVER_ID + " = ? AND "+DATA_OBJECT_TYPE + " = ? AND "+OBJECT_ID + " = ?",//
                new String[] { Integer.toString(serverId),Integer.toString(fav.dataObjectType), fav.id  }, // selectionArgs
                null, // groupBy
                null, // having
                null); // orderBy

		if (cursor.moveToFirst()) {
            result = parse(cursor);
        }
		cursor.close();

		return result;
	}
	
}
