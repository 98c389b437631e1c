package com.welvera.android.domovea.builtin.services.command.proxy.automation;

import com.welvera.android.domovea.builtin.connector.common.StatusEnum;

/**
 * The possible actions for a sequence execution
 */
public enum SequenceActionEnum implements StatusEnum {
	/**
	 * Start the execution of the sequence
	 */
	PLAY("0", "Play"),
	/**
	 * Pause the execution of the sequence
	 */
	PAUSE("1", "Pause"),
	/**
	 * Stop the execution of the sequence
	 */
	STOP("2", "Stop"),
	/**
	 * Record action
	 */
	RECORD("3", "Record"),
	/**
	 * Skip the next occurrence
	 */
	SKIPNEXT("4", "Skipnext");
	
	/**
	 * The name used in the model
	 */
	private String localName;
	
	/**
	 * The name used by the framework
	 */
	private String remoteName;

	/**
	 * Creates a new SequenceActionEnum
	 * @param name the name used in the model
	 * @param remoteName the name used by the framework
	 */
	private SequenceActionEnum(String name, String remoteName) {
		// The first argument is the local code and the second the remote label. For example, PLAY
		// maps to "0" and "Play", and SKIPNEXT maps to "4" and "Skipnext".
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
