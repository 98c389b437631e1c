/*
 * Maps the three global alarm states to a local id ("0" to "2") and a remote name, and turns
 * either string back into its constant through two lookup tables that are filled once, when the
 * class loads.
 */
package com.welvera.android.domovea.builtin.services.status.alarm;

import java.util.HashMap;
import java.util.Map;

// soft-coded enum
// CHECKSTYLE IGNORE Visibility MODIFIER FOR NEXT 1 LINES
public enum  GlobalAlarmControlStateEnum {
	
	// CHECKSTYLE IGNORE JavadocVariable FOR NEXT 3 LINES
	DISABLED("0", "Disabled")
	,ENABLED("1", "Enabled")
	,PARTIAL("2", "Partial");
	
	private static Map<String, GlobalAlarmControlStateEnum> byIdMap = new HashMap<String, GlobalAlarmControlStateEnum>();
	private static Map<String, GlobalAlarmControlStateEnum> byNameMap = new HashMap<String, GlobalAlarmControlStateEnum>();

	/** SoftCoded local name. */
	public String localName;
	/** SoftCoded remote name. */
	public String remoteName;
	

	static {
		// This loop runs after every constant and both maps exist, because static initializers run
		// in textual order; an enum constructor could not yet use these maps.
		for (GlobalAlarmControlStateEnum status : values()) {
			byIdMap.put(status.localName, status);
			byNameMap.put(status.remoteName, status);
		}
	}
	
	GlobalAlarmControlStateEnum(String localName, String remoteName) {
		this.localName = localName;
		this.remoteName = remoteName;
	}

	public static GlobalAlarmControlStateEnum getByLocalId(String id) {
		return byIdMap.get(id);
	}
	
	public static GlobalAlarmControlStateEnum getByRemoteName(String name) {
		return byNameMap.get(name);
	}

}
