package com.welvera.android.domovea.builtin.services.status.automation;

import java.util.HashMap;
import java.util.Map;

/**
 * Soft-Coded enum.
 */
public enum SequenceOccurenceStatusEnum {
	
	/** Not skipped or changed. */
	NONE("0"),
	
	/** skipped but not changed. */
	SKIPPED("1"),
	
	/** changed but not skipped. */
	CHANGED("2"),
	
	/** changed and skipped. */
	SKIPPED_AND_CHANGED("3");
	
	/** Map remote by id. */
	private static Map<String, SequenceOccurenceStatusEnum> byIdMap = new HashMap<String, SequenceOccurenceStatusEnum>();


	/** Local name. */
	public String localName;

	static {
		// Keys are "0" to "3", with skipped counting 1 and changed counting 2, so
		// SKIPPED_AND_CHANGED is "3".
		for (SequenceOccurenceStatusEnum state : values()) {
			byIdMap.put(state.localName, state);
		}
		
	}

	/** 
	 * Constructor. 
	 * @param localName local name
	 */
	private SequenceOccurenceStatusEnum(String localName) {
		this.localName = localName;
	}

	/***
	 * Get Enum value having given local name.
	 * @param id local name
	 * @return enum value
	 */
	public static SequenceOccurenceStatusEnum getByLocalId(String id) {
		// Unknown or null id returns null.
		return byIdMap.get(id);
	}

}
