package com.welvera.android.domovea.builtin.services.command.proxy.camera;

import com.welvera.android.domovea.builtin.connector.common.StatusEnum;

/**
 * Possible move operations for a PTZ camera
 * 
 *
 */
public enum CameraMoveParamEnum implements StatusEnum {
	/** Move up */
	UP("0", "Up"),
	/** Move down */
	DOWN("1", "Down"),
	/** Move left */
	LEFT("2", "Left"),
	/** Move right */
	RIGHT("3", "Right"),
	/** Move initial */
	DEFALT("4", null);
	
	/**
	 * The name used in the model
	 */
	public String localName;
	
	/**
	 * The name used by the framework
	 */
	public String remoteName;
	
	/**
	 * Creates a new CameraMoveParamEnum
	 * @param name the name used in the model
	 * @param remoteName the name used by the framework
	 */
	private CameraMoveParamEnum(String name, String remoteName) {
		this.localName=name;
		this.remoteName = remoteName;
    }
	
	@Override
	public String getLocalName() {
		return localName;
	}

	@Override
	public String getRemoteName() {
		// Returns null for DEFALT, which is built without a remote name. Any code reading the
		// remote name must handle null for that value.
		return remoteName;
	}

}
