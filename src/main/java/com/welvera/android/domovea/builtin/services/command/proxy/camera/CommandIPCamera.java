package com.welvera.android.domovea.builtin.services.command.proxy.camera;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

/**
 * 
 * Command class for IP cameras
 *
 */
public class CommandIPCamera extends AbstractCommand {

	/**
	 * send the command camera take snapshot to the platform
	 * @param service the command service to use
	 * @param id the unique identifier of the ip camera
	 */
	public static void takeSnapshot(CommandService service, BaseIdentifier id) {
		// A snapshot carries no argument, so the overload without a value is used.
		// CommandPTZCamera inherits this method.
		sendCommand(service, id, CommandEnum.CAMERA_TAKESNAPSHOT);
	}
}
