/*
 * Stores device setup flags (built-in mode, size, orientation, autostart) in one private
 * SharedPreferences file and reads them back with defaults. definePlatform writes the first three
 * in one commit. Autostart has its own setter and getter.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformInfo {
	private static final String PREFS = "platform_info";
	private static final String VAL_IS_BUILTIN = "is_built_in";
	private static final String VAL_BUILTIN_SIZE = "built_in_size";
	private static final String VAL_ORIENTATION = "orientation";
	private static final String AUTOSTART = "autostart";
	


	/**
	 * Goes through the application context, so every caller reads and writes the same file
	 * whichever Context it passes.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
	
	public static void definePlatform(Context context, boolean isBuiltIn, BuiltinSizeEnum builtinSize, int orientation) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(VAL_IS_BUILTIN, isBuiltIn);
		// A null size writes nothing, so any size stored earlier stays in place.
		if(builtinSize != null) {
			// Stored as the enum ordinal, for example FIFTEEN becomes 2, which getBuiltinSize maps
			// back through values().
			editor.putInt(VAL_BUILTIN_SIZE, builtinSize.ordinal());
		}
		editor.putInt(VAL_ORIENTATION, orientation);
		// commit writes synchronously, so a read right after this call sees the new values.
		editor.commit();
	}
	
	public static boolean isBuiltIn(Context context) {
		return getSharedPreferences(context).getBoolean(VAL_IS_BUILTIN, false);
	}
	
	public static BuiltinSizeEnum getBuiltinSize(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		// The contains check tells "never set", which returns null, apart from a stored 0, which
		// means SEVEN.
		return prefs.contains(VAL_BUILTIN_SIZE) ? BuiltinSizeEnum.values()[prefs.getInt(VAL_BUILTIN_SIZE, 0)] : null;
	}
	
	public static int getOrientation(Context context) {
		// Returns 0 until definePlatform has run.
		return getSharedPreferences(context).getInt(VAL_ORIENTATION, 0);
	}
	
	public static void setAutostart(Context context, boolean autostart) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(AUTOSTART, autostart);
		editor.commit();
	}
	
	public static boolean getAutostart(Context context) {
		// False until setAutostart has stored a value.
		return getSharedPreferences(context).getBoolean(AUTOSTART, false);
	}
}
