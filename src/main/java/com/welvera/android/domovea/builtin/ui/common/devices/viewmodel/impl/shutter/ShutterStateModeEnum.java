/*
 * Lists shutter state encodings, each with a numeric id and a text name. A table filled at class
 * load lets getByName turn a name string into its constant.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.shutter;

import java.util.HashMap;
import java.util.Map;

public enum ShutterStateModeEnum {

    NONE(0, "None"),
    ONE_BYTE(1, "OneByte"),
    TWO_BITS(2, "TwoBits");

	private static Map<String,ShutterStateModeEnum> byName = new HashMap<String,ShutterStateModeEnum>();
	public int id;
	public String name;

	ShutterStateModeEnum(int id, String name){
		this.id = id;
		this.name = name;
	}
	static 
	{
		for(ShutterStateModeEnum iter : values())
		{
			byName.put(iter.name, iter);
		}
	}
	/**
	 * Looks up by text name only, never by id, and an unknown name returns null.
	 */
	public static ShutterStateModeEnum getByName(String name)
	{
		return byName.get(name);
	}
	
	/******************************************
	 * ENUM UTILS METHODS
	 *****************************************/
	public boolean isNone()
	{
		return this.equals(NONE);
	}
	
}
