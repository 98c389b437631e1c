/*
 * Lists three view modes, each with a numeric id and a string localId, and looks them up by either
 * key through two maps filled once in the static block.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of various view modes.
 */
public enum ViewModeEnum
{
	LIST(0,"2"),
	RIBBON(1,"1"),
	MOSAIC(2,"0");

	public final int id;
	public final String localId;
	private static Map<Integer,ViewModeEnum> byIdMap = new HashMap<Integer,ViewModeEnum>();
	private static Map<String,ViewModeEnum> byLocalIdMap = new HashMap<String,ViewModeEnum>();
	
	private ViewModeEnum(int id, String localId)
	{
		this.id = id;
		this.localId = localId;
	}
	
	public static ViewModeEnum getById(int id)
	{
		return byIdMap.get(id);
	}
	
	public static ViewModeEnum getByLocalId(String id)
	{
		return byLocalIdMap.get(id);
	}
	
	/**
	 * Runs after the constants and both maps exist, so values() yields all three; an unknown key
	 * makes either getter return null.
	 */
	static
	{
		ViewModeEnum[] vmes = values();
		for (ViewModeEnum elt : vmes)
		{
			byIdMap.put(elt.id, elt);
			byLocalIdMap.put(elt.localId, elt);
		}
	}
}
