package com.welvera.android.domovea.builtin.services.command.proxy.camera;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;

/**
 * 
 * Proxy for commanding PTZ IP Cameras
 *
 */
public class CommandPTZCamera extends CommandIPCamera {

	/**
	 * send the command ptz camera move left
	 * @param service the command service to use
	 * @param id the unique identifier of the ptz camera service
	 */
	public static void moveLeft(CommandService service, BaseIdentifier id) {
		// Each direction has its own method, sending PTZCAMERA_MOVE with a fixed
		// CameraMoveParamEnum value. No method here sends DEFALT. Snapshots come from the
		// inherited CommandIPCamera method.
		sendCommand(service, id, CommandEnum.PTZCAMERA_MOVE, CameraMoveParamEnum.LEFT);
	}
	
	/**
	 * send the command ptz camera move right
	 * @param service the command service to use
	 * @param id the unique identifier of the ptz camera service
	 */
	public static void moveRight(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.PTZCAMERA_MOVE, CameraMoveParamEnum.RIGHT);
	}
	
	/**
	 * send the command ptz camera move up
	 * @param service the command service to use
	 * @param id the unique identifier of the ptz camera service
	 */
	public static void moveUp(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.PTZCAMERA_MOVE, CameraMoveParamEnum.UP);
	}
	
	/**
	 * send the command ptz camera move down
	 * @param service the command service to use
	 * @param id the unique identifier of the ptz camera service
	 */
	public static void moveDown(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.PTZCAMERA_MOVE, CameraMoveParamEnum.DOWN);
	}
	
	/**
	 * send the command ptz camera zoom in
	 * @param service the command service to use
	 * @param id the unique identifier of the ptz camera service
	 */
	public static void zoomIn(CommandService service, BaseIdentifier id) {
		// The zoom methods send PTZCAMERA_ZOOM with IN or OUT. No method here sends DEFAULT.
		sendCommand(service, id, CommandEnum.PTZCAMERA_ZOOM, CameraZoomParamEnum.IN);
	}
	
	/**
	 * send the command ptz camera zoom out
	 * @param service the command service to use
	 * @param id the unique identifier of the ptz camera service
	 */
	public static void zoomOut(CommandService service, BaseIdentifier id) {
		sendCommand(service, id, CommandEnum.PTZCAMERA_ZOOM, CameraZoomParamEnum.OUT);
	}
	
	/**
	 * send the command ptz camera go to preset of id
	 * @param service the command service to use
	 * @param id the unique identifier of the ptz camera service
	 * @param presetId the id of the preset of the ptz camera's preset list
	 */
	public static void withPresetId(CommandService service, BaseIdentifier id, int presetId) {
		// presetId is not range-checked here, so any int, including a negative one, is passed on
		// as the CAMERA_PRESET argument.
		sendCommand(service, id, CommandEnum.CAMERA_PRESET, presetId);
	}
}
