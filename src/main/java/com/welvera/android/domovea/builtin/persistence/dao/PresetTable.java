package com.welvera.android.domovea.builtin.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.builtin.bo.Preset;

import java.util.ArrayList;
import java.util.List;

/**
 * The position presets of the cameras, linked to the camera's data_object row.
 */
public class PresetTable {

	public static final String TABLE_NAME = "preset";

	public static final String ID = "id";
	public static final String FK_CAMERA_ID = "camera_id";
	public static final String PRESET_ID = "preset_id";
	public static final String PRESET_NAME = "preset_name";

	public static final List<String> CREATE_INDEXES = new ArrayList<String>();

	static {
		CREATE_INDEXES.add("CREATE INDEX " + TABLE_NAME + "_idx1 ON " + TABLE_NAME + "(" + FK_CAMERA_ID + " ASC)");
	}

	/**
	 * Stores a new preset and sets its id.
	 */
	public static void insert(SQLiteDatabase db, Preset preset) {
		ContentValues values = new ContentValues();
		values.put(FK_CAMERA_ID, preset.fkCameraId);
		values.put(PRESET_ID, preset.presetId);
		values.put(PRESET_NAME, preset.presetName);
		preset.id = (int) db.insert(TABLE_NAME, null, values);
	}

	/**
	 * The camera's presets in server order.
	 */
	public static List<Preset> getByCameraId(SQLiteDatabase db, int cameraId) {
		List<Preset> result = new ArrayList<Preset>();
		final Cursor cursor = db.query(TABLE_NAME, new String[] { ID, FK_CAMERA_ID, PRESET_ID, PRESET_NAME },
				FK_CAMERA_ID + " = ?", new String[] { Integer.toString(cameraId) }, null, null, ID);
		while (cursor.moveToNext()) {
			Preset preset = new Preset();
			preset.id = cursor.getInt(0);
			preset.fkCameraId = cursor.getInt(1);
			preset.presetId = cursor.getInt(2);
			preset.presetName = cursor.getString(3);
			result.add(preset);
		}
		cursor.close();
		return result;
	}

	/**
	 * Removes the presets of every camera of the server; run before its cameras are removed.
	 */
	public static void deleteByServer(SQLiteDatabase db, Integer serverId) {
		db.delete(TABLE_NAME, FK_CAMERA_ID + " IN (SELECT " + DataObjectTable.ID + " FROM " + DataObjectTable.TABLE_NAME
				+ " WHERE " + DataObjectTable.FK_SERVER_ID + " = ?)", new String[] { Integer.toString(serverId) });
	}
}
