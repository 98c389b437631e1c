package com.welvera.android.domovea.builtin.persistence.dao;

/**
 * This class defines the data object type enumerator.
 */
public class DataObjectTypeEnum {

	/**
	 * These numbers are stored in the database. Changing a value changes the meaning of existing
	 * rows.
	 */
	public static final int GROUP = 1;
	public static final int SEQUENCE = 2;
	public static final int HOUSE_STATUS = 3;
	public static final int DEVICE = 4;
	public static final int CAMERA = 5;
	public static final int SHORTCUT = 6;

}
