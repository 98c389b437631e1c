package com.welvera.android.domovea.builtin.services.status.automation;

import java.util.HashMap;
import java.util.Map;

// soft-coded enum
// CHECKSTYLE IGNORE Visibility MODIFIER FOR NEXT 1 LINES
public enum  SequenceModeEnum {
	
	// CHECKSTYLE IGNORE JavadocVariable FOR NEXT 3 LINES
	 AUTO("0", "Auto")
	,MANU("1", "Manu")
	,NO_TRIGGER("2", "NoTrigger");
	
	private static Map<String, SequenceModeEnum> byIdMap = new HashMap<String, SequenceModeEnum>();
	private static Map<String, SequenceModeEnum> byNameMap = new HashMap<String, SequenceModeEnum>();

	/** SoftCoded local name. */
	public String localName;
	/** SoftCoded remote name. */
	public String remoteName;
	

	static {
		// Local ids "0" to "2" and remote names go into separate maps. The fields are public and
		// non-final, but changing them later leaves these maps keyed by the old values.
		for (SequenceModeEnum status : values()) {
			byIdMap.put(status.localName, status);
			byNameMap.put(status.remoteName, status);
		}
	}
	
	SequenceModeEnum(String localName, String remoteName) {
		this.localName = localName;
		this.remoteName = remoteName;
	}

	public static SequenceModeEnum getByLocalId(String id) {
		return byIdMap.get(id);
	}
	
	/**
	 * Case-sensitive: "NoTrigger" matches, "notrigger" returns null.
	 */
	public static SequenceModeEnum getByRemoteName(String name) {
		return byNameMap.get(name);
	}

}
