/*
 * Static helpers that switch weather comfort features through the inherited sendCommand.
 * Whole-feature toggles send a boolean. Sun tracking across all fronts sends one encoded string,
 * built either from a SparseArray or supplied ready-made, while a single front is addressed by its
 * index plus a boolean.
 */
package com.welvera.android.domovea.builtin.services.command.proxy.shutter;

import android.util.SparseArray;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.AbstractCommand;

public class CommandWeatherComfort extends AbstractCommand
{
	public static void setWeatherComfortEnabled(final CommandService commandService, final BaseIdentifier identifier, boolean enabled)
	{
		// Enables or disables the whole weather comfort feature with a single boolean argument.
		sendCommand(commandService, identifier, CommandEnum.WEATHER_COMFORT_SETENABLED, enabled);
	}
	
	public static void setSunTrackingEnabled(final CommandService commandService, final BaseIdentifier identifier, boolean enabled)
	{
		// The sun tracking toggle has its own command code, separate from the whole-feature toggle
		// above.
		sendCommand(commandService, identifier, CommandEnum.WEATHER_COMFORT_ST_SETENABLED, enabled);
	}
	
	public static void setSunTrackingAllFronts(final CommandService commandService, final BaseIdentifier identifier, final SparseArray<Boolean> states)
	{
		// Builds a fixed four-character code, one character per front from key 0 to key 3. For
		// example, states {0:true, 2:false} give "TXFX". Keys outside 0 to 3 are ignored, and a
		// null states array throws NullPointerException.
		String value = "";
		for (int i = 0; i < 4; i++)	
		{
			// SparseArray.get returns null for a key that was never put, which is how an unset
			// front is detected below.
			Boolean front = states.get(i);
			if (front == null)
				value += "X";	//front state not set
			else
				value += front ? "T" : "F";
		}
		
		sendCommand(commandService, identifier, CommandEnum.WEATHER_COMFORT_ST_SETALLFRONTS, value);
	}
	
	public static void setSunTrackingAllFronts(final CommandService commandService, final BaseIdentifier identifier, final String frontEnable)
	{
		// The caller's string is sent as is, with no check of its length or characters against the
		// four-character T, F or X form built above.
		sendCommand(commandService, identifier, CommandEnum.WEATHER_COMFORT_ST_SETALLFRONTS, frontEnable);
	}
	
	public static void setSunTrackingOnSpecificFront(final CommandService commandService, final BaseIdentifier identifier, final int front, final boolean enabled)
	{
		// Sends two arguments in order, the int front index and then its boolean state, so only
		// that one front changes.
		sendCommand(commandService, identifier, CommandEnum.WEATHER_COMFORT_ST_SETFRONTENABLED, front, enabled);
	}
}
