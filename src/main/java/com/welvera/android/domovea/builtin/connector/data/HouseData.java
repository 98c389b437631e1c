package com.welvera.android.domovea.builtin.connector.data;

/**
 * General house data bean.
 */
public class HouseData {
	
	/** House id. Identifies the house in the system. */
	public String houseId;
	
	/** Name of the house. */
	public String houseName;
	
	/** Setting to true indicates the house is online */
	public boolean online;
}
