/*
 * Static helpers for an audio zone. Power and mute each use one command type sent with true or
 * false. Source and volume stepping use separate value-less next/previous and up/down commands,
 * and setVolumeTarget sends an absolute int volume. Each method makes a single sendCommand call
 * and keeps no state between calls.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.other;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandAudioZone extends AbstractCommand {

	public static final void switchOn(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.AUDIOZONE_SETTARGET, true);
	}

	public static final void switchOff(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.AUDIOZONE_SETTARGET, false);
	}
	
	/**
	 * sourceUp maps to NEXTSOURCE and sourceDown to PREVIOUSSOURCE; no source index is sent.
	 */
	public static final void sourceUp(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.AUDIOZONE_NEXTSOURCE);
	}
	
	public static final void sourceDown(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.AUDIOZONE_PREVIOUSSOURCE);
	}
	
	/**
	 * Muting is its own command type with a boolean, separate from switchOff, which sends
	 * SETTARGET false.
	 */
	public static final void mute(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.AUDIOZONE_SETMUTE, true);
	}
	
	public static final void unmute(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.AUDIOZONE_SETMUTE, false);
	}
	
	public static final void volumeUp(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.AUDIOZONE_STEPUP);
	}
	
	public static final void volumeDown(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.AUDIOZONE_STEPDOWN);
	}

	/**
	 * The volume is sent as given, with no range check. Unlike the other methods here, this one is
	 * not final.
	 */
	public static void setVolumeTarget(CommandService commandService, BaseIdentifier id, int volumeTarget) {
		sendCommand(commandService, id, CommandEnum.AUDIOZONE_SETVOLUMETARGET, volumeTarget);
	}

}
