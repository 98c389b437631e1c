package com.welvera.android.domovea.builtin.services.status.automation;

import java.util.HashMap;
import java.util.Map;

// soft-coded enum
// CHECKSTYLE IGNORE Visibility MODIFIER FOR NEXT 1 LINES
public enum  SequenceStatusEnum {
	
	// CHECKSTYLE IGNORE JavadocVariable FOR NEXT 6 LINES
	 RUNNING("0", "Running")
	,FINISHED("1", "Finished")
	,PAUSED("2", "Paused")
	,WAITING("3", "Waiting")
	,IDLE("4", "Idle") // CHECKSTYLE IGNORE MultipleStringLiterals FOR NEXT 2 LINES
	,ON_TRANSITION("5", "OnTransition");
	
	private static Map<String, SequenceStatusEnum> byIdMap = new HashMap<String, SequenceStatusEnum>();
	private static Map<String, SequenceStatusEnum> byNameMap = new HashMap<String, SequenceStatusEnum>();

	/** SoftCoded local name. */
	public String localName;
	/** SoftCoded remote name. */
	public String remoteName;
	

	static {
		// Two lookup maps, local ids "0" to "5" and remote names such as "OnTransition". They are
		// built here because the constants exist before static fields are assigned.
		for (SequenceStatusEnum status : values()) {
			byIdMap.put(status.localName, status);
			byNameMap.put(status.remoteName, status);
		}
	}
	
	SequenceStatusEnum(String localName, String remoteName) {
		this.localName = localName;
		this.remoteName = remoteName;
	}

	public static SequenceStatusEnum getByLocalId(String id) {
		return byIdMap.get(id);
	}
	
	public static SequenceStatusEnum getByRemoteName(String name) {
		// Exact match only; a name with other casing or spacing returns null.
		return byNameMap.get(name);
	}

}
