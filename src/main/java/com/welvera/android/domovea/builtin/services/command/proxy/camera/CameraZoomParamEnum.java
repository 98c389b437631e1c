package com.welvera.android.domovea.builtin.services.command.proxy.camera;

import com.welvera.android.domovea.builtin.connector.common.StatusEnum;

/**
 * Possible zoom operations of a PTZ camera
 * 
 *
 */
public enum CameraZoomParamEnum implements StatusEnum {
	/** Zoom in*/
	IN("0", "ZoomIn"),
	/** Zoom out*/
	OUT("1", "ZoomOut"),
	/** Zoom default*/
	DEFAULT("2", null);

	/**
	 * The name used in the model
	 */
	public String localName;
	
	/**
	 * The name used by the framework
	 */
	public String remoteName;
	
	/**
	 * Creates a new CameraZoomParamEnum
	 * @param name the name used in the model
	 * @param remoteName the name used by the framework
	 */
	private CameraZoomParamEnum(String name, String remoteName) {
		this.localName=name;
		this.remoteName = remoteName;
    }
	
	@Override
	public String getLocalName() {
		return localName;
	}

	@Override
	public String getRemoteName(){
		// Returns null for DEFAULT, the only value built without a remote name. Code reading
		// getRemoteName must handle null.
		return remoteName;
	}

}
