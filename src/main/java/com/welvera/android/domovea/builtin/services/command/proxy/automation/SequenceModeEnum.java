package com.welvera.android.domovea.builtin.services.command.proxy.automation;

import com.welvera.android.domovea.builtin.connector.common.StatusEnum;

/**
 * An associated value enum for the mode management of a sequence execution
 */
public enum SequenceModeEnum implements StatusEnum {
	/**
	 * Uncommanded execution (auto).
	 */
	AUTO("0", "Auto"),
	/**
	 * Commanded execution (manual).
	 */
	MANU("1", "Manu"),
	/**
	 * No trigger. The sequence has no defined trigger.
	 */
	NO_TRIGGER("2", "NoTrigger");
	
	/**
	 * The name used in the model
	 */
	private String localName;
	
	/**
	 * The name used by the framework
	 */
	private String remoteName;

	/**
	 * Same pattern as SequenceActionEnum: the local name is the code and the remote name the
	 * label. For example, MANU maps to "1" and "Manu".
	 */
	private SequenceModeEnum(String name, String remoteName) {
		this.localName = name;
		this.remoteName = remoteName;
	}
	
	@Override
	public String getLocalName() {
		return localName;
	}

	@Override
	public String getRemoteName() {
		return remoteName;
	}
}
