package com.welvera.android.domovea.builtin.persistence.dao;

/**
 * This class defines the different order type for UI applications.
 */
public enum DeviceOrderType {

	/**
	 * ordinal() and values() follow this declaration order, so reordering changes their results.
	 */
	NONE, FAVORITE, DEVICE, SEQUENCE, CAMERA, ALL;
}
