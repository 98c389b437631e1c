/*
 * Static helpers that drive an RGB light through a CommandService. Single-value actions such as
 * on/off, level, steps, preset playback and single-channel targets go through the inherited
 * sendCommand helper. Multi-value actions build a Command with Command.commandOfType, add typed
 * parameters one by one and pass it to commandService.sendCommand. The class keeps no state, and
 * each method makes one send call.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.light;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.Command;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandParameterType;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandRGBLight extends AbstractCommand {

	public static void switchOn(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.RGBLIGHT_SETTARGET, true);
	}

	public static void switchOff(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.RGBLIGHT_SETTARGET, false);
	}

	public static void setLevel(CommandService commandService, BaseIdentifier id, int level) {
		sendCommand(commandService, id, CommandEnum.RGBLIGHT_SETLOADLEVELTARGET, level);
	}

	/**
	 * The step methods carry no value, so the step size is not set by this class.
	 */
	public static void stepUp(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.RGBLIGHT_STEPUP);
	}

	public static void stepDown(CommandService commandService, BaseIdentifier id) {
		sendCommand(commandService, id, CommandEnum.RGBLIGHT_STEPDOWN);
	}

	/**
	 * Older preset form: the slot number goes as an INT, then the colour as a single STRING. The
	 * int overload below uses the same command type with three separate INT channels instead.
	 */
	@Deprecated
	public static void setPreset(CommandService commandService, BaseIdentifier id,
			int slotNumber, String rgbValue) {
		Command command = Command.commandOfType(
				CommandEnum.RGBLIGHT_SET_PRESET, id);
		// The slot is added before the colour, as in the int overload; keep that order when
		// editing either one.
		command.addParamaterValue(
				CommandParameterType.teCommandParameterType_INT, slotNumber);
		command.addParamaterValue(
				CommandParameterType.teCommandParameterType_STRING, rgbValue);
		commandService.sendCommand(command);
	}

	/**
	 * Same command type as the string overload, but with four INT parameters added as slot, red,
	 * green, blue. For example, slot 2 with red 10, green 20 and blue 30 adds 2, 10, 20, 30.
	 */
	public static void setPreset(CommandService commandService, BaseIdentifier id,
			int slotNumber, int redValue, int greenValue, int blueValue) {
		Command command = Command.commandOfType(
				CommandEnum.RGBLIGHT_SET_PRESET, id);
		command.addParamaterValue(
				CommandParameterType.teCommandParameterType_INT, slotNumber);
		command.addParamaterValue(
				CommandParameterType.teCommandParameterType_INT, redValue);
		command.addParamaterValue(
				CommandParameterType.teCommandParameterType_INT, greenValue);
		command.addParamaterValue(
				CommandParameterType.teCommandParameterType_INT,
				blueValue);
		// No value is checked before sending; a null commandService throws NullPointerException
		// only after the command has been built.
		commandService.sendCommand(command);
	}

	/**
	 * Only the slot number is sent, as a single value.
	 */
	public static void playPreset(CommandService commandService, BaseIdentifier id,
			int slotNumber) {
		sendCommand(commandService, id,
				CommandEnum.RGBLIGHT_PLAY_PRESET, slotNumber);
	}

	/**
	 * Each single-channel setter sends one int through sendCommand; setRGBTarget and setHSVTarget
	 * below set all channels in one command.
	 */
	@Deprecated
	public static void setRedValueTarget(CommandService commandService, BaseIdentifier id,
			int redValueTarget) {
		sendCommand(commandService, id,
				CommandEnum.RGBLIGHT_SET_RED_VALUE_TARGET, redValueTarget);
	}

	@Deprecated
	public static void setGreenValueTarget(CommandService commandService, BaseIdentifier id,
			int greenValueTarget) {
		sendCommand(commandService, id,
				CommandEnum.RGBLIGHT_SET_GREEN_VALUE_TARGET, greenValueTarget);
	}

	@Deprecated
	public static void setBlueValueTarget(CommandService commandService, BaseIdentifier id,
			int blueValueTarget) {
		sendCommand(commandService, id,
				CommandEnum.RGBLIGHT_SET_BLUE_VALUE_TARGET, blueValueTarget);
	}

	@Deprecated
	public static void setHueValueTarget(CommandService commandService, BaseIdentifier id,
			int hueValueTarget) {
		sendCommand(commandService, id,
				CommandEnum.RGBLIGHT_SET_HUE_VALUE_TARGET, hueValueTarget);
	}

	/**
	 * Builds one RGBLIGHT_SET_HSV_VALUE command with h, s and v as three INT parameters in that
	 * order; no ranges are checked here.
	 */
	public static void setHSVTarget(CommandService commandService, BaseIdentifier id,
			int hValueTarget, int sValueTarget, int vValueTarget) {
		Command command = Command.commandOfType(
				CommandEnum.RGBLIGHT_SET_HSV_VALUE, id);
		command.addParamaterValue(
				CommandParameterType.teCommandParameterType_INT, hValueTarget);
		command.addParamaterValue(
				CommandParameterType.teCommandParameterType_INT, sValueTarget);
		command.addParamaterValue(
				CommandParameterType.teCommandParameterType_INT, vValueTarget);
		commandService.sendCommand(command);
	}

	/**
	 * Mirrors setHSVTarget for RGB: r, g and b are added in that order to an
	 * RGBLIGHT_SET_RGB_VALUE command and sent in one call.
	 */
	public static void setRGBTarget(CommandService commandService, BaseIdentifier id,
			int rValueTarget, int gValueTarget, int bValueTarget) {
		Command command = Command.commandOfType(
				CommandEnum.RGBLIGHT_SET_RGB_VALUE, id);
		command.addParamaterValue(
				CommandParameterType.teCommandParameterType_INT, rValueTarget);
		command.addParamaterValue(
				CommandParameterType.teCommandParameterType_INT, gValueTarget);
		command.addParamaterValue(
				CommandParameterType.teCommandParameterType_INT, bValueTarget);
		commandService.sendCommand(command);
	}

}
