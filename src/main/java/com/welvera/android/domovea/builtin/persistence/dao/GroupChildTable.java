package com.welvera.android.domovea.builtin.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.welvera.android.domovea.builtin.bo.GroupChild;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row places one data object under one parent at a position. There is no key, so the same
 * pair can be stored twice.
 */
public class GroupChildTable {

	/**
	 * Cette classe définit la table contenant l'information sur les
	 * groupes/sequences enfants des autres groupes/séquences.
	 *
	 */
	public static final String TABLE_NAME = "group_child";

	// NOM DES COLONNES
	public static final String FK_DATA_OBJECT_ID = "data_object_id";
	public static final String FK_PARENT_ID = "parent_id";
	public static final String CHILD_ORDER = "child_order";

	public static final List<String> DROP_INDEXES = new ArrayList<String>();

	public static final List<String> CREATE_INDEXES = new ArrayList<String>();

	static {
		// One index per foreign key serves both lookup by child and lookup by parent.
		CREATE_INDEXES.add("CREATE INDEX " + TABLE_NAME + "_idx1 ON "
				+ TABLE_NAME + "(" + FK_DATA_OBJECT_ID + " ASC)");

		CREATE_INDEXES.add("CREATE INDEX " + TABLE_NAME + "_idx2 ON "
				+ TABLE_NAME + "(" + FK_PARENT_ID + " ASC)");

	}


	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
			+ " (" + FK_DATA_OBJECT_ID + " INTEGER, " + FK_PARENT_ID
			+ " INTEGER, " + CHILD_ORDER + " INTEGER)";

	/**
	 * Return all the children (identifier) for the given parent ID, sorted by
	 * the child order.
	 *
	 * @param in_db
	 * @param in_ParentId
	 * @return
	 */
	public static List<BaseIdentifier> getChildrenIdentifier(
			SQLiteDatabase in_db, int in_ParentId) {
		List<BaseIdentifier> result = new ArrayList<BaseIdentifier>();
		// The join takes the identifier and type from data_object. Rows are returned in ascending
		// child order.
		String query = SQLiteQueryBuilder.buildQueryString(true, TABLE_NAME
				+ " INNER JOIN data_object ON "
				+ TABLE_NAME + "." + FK_DATA_OBJECT_ID + " = data_object.id",

				new String[] {
						"object_id",
						"object_type" }, TABLE_NAME + "."
						+ FK_PARENT_ID + " = ?", null, null, CHILD_ORDER,
				null);

        final Cursor cursor = in_db.rawQuery(query,
				new String[] { Integer.toString(in_ParentId) });
		while (cursor.moveToNext()) {
			BaseIdentifier elt = new BaseIdentifier();
			elt.objectIdentifier = cursor.getString(0);
			elt.setTeItemType(cursor.getInt(1));

			result.add(elt);
		}
		cursor.close();
		return result;
	}

	/**
	 * Add a new record to the table
	 *
	 * @param in_db
	 * @param in_ParentId
	 * @param in_ChildId
	 * @param in_Order
	 */
	public static void saveGroupChild(SQLiteDatabase in_db, int in_ParentId,
									  int in_ChildId, int in_Order) {
		// The other positions are not shifted. Call freeOrderPosition first so that two children
		// do not share a position.
		ContentValues value = new ContentValues();
		value.put(FK_PARENT_ID, in_ParentId);
		value.put(FK_DATA_OBJECT_ID, in_ChildId);
		value.put(CHILD_ORDER, in_Order);
		in_db.insert(TABLE_NAME, null, value);
	}

	/**
	 * Delete a child for a specified parent
	 *
	 * @param in_db
	 * @param in_ParentId
	 * @param in_ChildId
	 */
	public static void deleteGroupChild(SQLiteDatabase in_db, int in_ParentId,
										int in_ChildId) {
		// Removes every row for the pair but leaves a gap in the order. fillOrderPosition closes
		// it.
		in_db.delete(TABLE_NAME, FK_DATA_OBJECT_ID + " = ? AND "
						+ FK_PARENT_ID + "= ?", new String[] {
				Integer.toString(in_ChildId), Integer.toString(in_ParentId) });
	}

	/**
	 * Delete all the children of a given parent.
	 *
	 * @param in_db
	 * @param in_parentId
	 */
	public static void deleteGroupChild(SQLiteDatabase in_db, int in_parentId) {
		in_db.delete(TABLE_NAME, FK_PARENT_ID + "= ?",
				new String[] { Integer.toString(in_parentId) });
	}

	public static GroupChild getGroupChild(SQLiteDatabase in_db,
										   int in_ParentId, int in_ChildId) {
		GroupChild result = null;
        final Cursor cursor = in_db.query(TABLE_NAME, new String[] {
				FK_PARENT_ID, FK_DATA_OBJECT_ID, CHILD_ORDER }, FK_PARENT_ID
				+ " = ? AND " + FK_DATA_OBJECT_ID + " =?", new String[] {
				Integer.toString(in_ParentId), Integer.toString(in_ChildId) },
				null, null, null);

		// Only the first matching row is read.
		if (cursor.moveToFirst()) {
			result = new GroupChild();
			result.parentId = cursor.getInt(0);
			result.businessObjectId = cursor.getInt(1);
			result.order = cursor.getInt(2);
		}
		cursor.close();
		return result;
	}

	/**
	 * Get all the children relationships
	 *
	 * @param in_db
	 * @return
	 */
	public static List<GroupChild> getAllGroupChild(SQLiteDatabase in_db) {

		List<GroupChild> result = new ArrayList<GroupChild>();
        final Cursor cursor = in_db.query(TABLE_NAME, new String[] {
				FK_PARENT_ID, FK_DATA_OBJECT_ID, CHILD_ORDER }, null, null,
				null, null, null);

		while (cursor.moveToNext()) {
			GroupChild temp = new GroupChild();
			temp.parentId = cursor.getInt(0);
			temp.businessObjectId = cursor.getInt(1);
			temp.order = cursor.getInt(2);
			result.add(temp);
		}
		cursor.close();
		return result;

	}

	/**
	 * Get all the children relationships for a given root
	 *
	 * @param in_db
	 * @param in_RootId
	 * @return
	 */
	public static List<Integer> getChildrenIdFromRoot(SQLiteDatabase in_db,
													  int in_RootId) {
		List<Integer> resultList = new ArrayList<Integer>();
		List<Integer> tempList = new ArrayList<Integer>();
		// The root seeds the walk but is not part of the result.
		tempList.add(in_RootId);

		/*
		 * Walk down at most 4 levels of the hierarchy.
		 */
		for (int indexHierarchy = 1; indexHierarchy < 5; indexHierarchy++) {
			tempList = getDirectChildrenIds(in_db, tempList);
			resultList.addAll(tempList);
		}

		return resultList;
	}

	private static List<Integer> getDirectChildrenIds(SQLiteDatabase in_db,
													  List<Integer> parentIds) {

		List<Integer> resultList = new ArrayList<Integer>();
		StringBuilder parentIdRestr = new StringBuilder();
		parentIdRestr.append("(");
		for (Integer typeId : parentIds) {
			// A length of 1 means only "(" is present, so the comma is skipped before the first
			// id. For example, [3, 7] gives "(3,7)".
			if (parentIdRestr.length() != 1) {
				parentIdRestr.append(",");
			}
			parentIdRestr.append(typeId);
		}
		parentIdRestr.append(")");

		String query = SQLiteQueryBuilder.buildQueryString(true, TABLE_NAME,
				new String[] { FK_DATA_OBJECT_ID }, FK_PARENT_ID + " IN "
						+ parentIdRestr.toString(), null, null, null, null);

        final Cursor cursor = in_db.rawQuery(query, new String[] {});

		while (cursor.moveToNext()) {
			resultList.add(cursor.getInt(0));
		}
		cursor.close();

		return resultList;
	}

	/**
	 * Return the maximum order value for a given parent.
	 *
	 * @param in_Db
	 * @param in_parentObjectId
	 * @return
	 */
	public static int getMaxOrder(SQLiteDatabase in_Db, int in_parentObjectId) {
		// An aggregate always returns one row. With no children MAX is NULL, which reads as 0, so
		// 0 means either no children or a maximum of 0.
		int result = 0;

		Cursor cursor = in_Db.query(TABLE_NAME,
				new String[] { "MAX(" + CHILD_ORDER + ")" }, FK_PARENT_ID
						+ " = ?", new String[] { Integer
						.toString(in_parentObjectId) }, null, null, null);

		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * Return the number of objects in the group.
	 *
	 * @param in_Db
	 * @param in_parentObjectId
	 * @return
	 */
	public static int getChildNumber(SQLiteDatabase in_Db, int in_parentObjectId) {
		int result = 0;

		Cursor cursor = in_Db.query(TABLE_NAME,
				new String[] { "COUNT(" + FK_DATA_OBJECT_ID + ")" },
				FK_PARENT_ID + " = ?",
				new String[] { Integer.toString(in_parentObjectId) }, null,
				null, null);

		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * Modify all positions for the given parent for every objects that have a
	 * position superior or equal to the given position, in order to free the
	 * specified position.
	 */
	public static void freeOrderPosition(SQLiteDatabase in_db, int in_parentId,
										 int in_position) {
		// Shifts every position at or above the given one up by one. For example, 1,2,3 with
		// position 2 becomes 1,3,4, leaving 2 free for the next insert.
		StringBuilder sqlStatement = new StringBuilder();
		sqlStatement.append("UPDATE ").append(TABLE_NAME).append(" SET ")
				.append(CHILD_ORDER).append(" = ");

		sqlStatement.append(CHILD_ORDER).append(" +1");

		sqlStatement.append(" WHERE ").append(CHILD_ORDER).append(" >= ")
				.append(Integer.toString(in_position));
		sqlStatement.append(" AND ").append(FK_PARENT_ID).append(" = ")
				.append(Integer.toString(in_parentId));

		in_db.execSQL(sqlStatement.toString());
	}

	/**
	 * Modify all positions for the given parent for every objects that have a
	 * position superior to the given position, in order to fill the specified
	 * position.
	 */
	public static void fillOrderPosition(SQLiteDatabase in_db, int in_parentId,
										 int in_position) {
		// The reverse of freeOrderPosition. For example, 1,3,4 with position 2 becomes 1,2,3 after
		// the child at 2 is deleted.
		StringBuilder sqlStatement = new StringBuilder();
		sqlStatement.append("UPDATE ").append(TABLE_NAME).append(" SET ")
				.append(CHILD_ORDER).append(" = ");

		sqlStatement.append(CHILD_ORDER).append(" -1");

		sqlStatement.append(" WHERE ").append(CHILD_ORDER).append(" > ")
				.append(Integer.toString(in_position));
		sqlStatement.append(" AND ").append(FK_PARENT_ID).append(" = ")
				.append(Integer.toString(in_parentId));

		in_db.execSQL(sqlStatement.toString());
	}

	/**
	 * Change the position for the given child and parent.
	 */
	public static void updatePosition(SQLiteDatabase in_db, int in_parentId, int in_childId,
									  int in_newPosition) {
		// Only this child moves. The sibling positions must be adjusted separately with
		// freeOrderPosition and fillOrderPosition.
		ContentValues contentValues = new ContentValues();
		contentValues.put(CHILD_ORDER, in_newPosition);
		in_db.update(TABLE_NAME, contentValues, FK_DATA_OBJECT_ID + " = ? AND "
						+ FK_PARENT_ID + " = ?",
				new String[] { Integer.toString(in_childId),
						Integer.toString(in_parentId) });
	}

	/**
	 * Delete the child relationships of every parent belonging to the given
	 * server.
	 *
	 * @param in_database
	 * @param in_serverId
	 * @return the number of deleted rows
	 */
	public static int deleteByServer(SQLiteDatabase in_database, int in_serverId) {
		// A parent belongs to the server through its data_object row, matched on fk_server_id.
		return in_database.delete(TABLE_NAME, FK_PARENT_ID
						+ " IN (SELECT id FROM data_object WHERE fk_server_id = ?)",
				new String[] { Integer.toString(in_serverId) });
	}

}
