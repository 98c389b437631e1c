/*
 * Keeps a fixed, ordered catalogue of bundled ringtones and remembers the one the user picked in
 * app-private shared preferences. The choice is saved as the ringtone's position in RINGTONE_LIST,
 * not as the object, and reading it maps that index back into the same list. Reordering or
 * inserting entries therefore changes which ringtone an already saved index resolves to. The
 * getter saves the first entry as the default on first read, so later reads always find the key.
 */
package com.welvera.android.domovea.builtin.ui.builtin.notifications.sound;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvera.android.domovea.builtin.R;

import java.util.ArrayList;
import java.util.List;

public class RingtoneManager {

	private static final String PREFS = "ringtone";

	private static final String RINGTONE_ID = PREFS + "_id";

	/**
	 * List of available ringtones.
	 */
	public final static List<Ringtone> RINGTONE_LIST = new ArrayList<Ringtone>();
	static {
		RINGTONE_LIST.add(new Ringtone("Absynth Harp", R.raw.absynth_harp));
		RINGTONE_LIST.add(new Ringtone("Ambient Mallet", R.raw.ambient_mallet));
		RINGTONE_LIST.add(new Ringtone("Bell Ringtone", R.raw.bell_ringtone));
		RINGTONE_LIST.add(new Ringtone("Ethereal Ringtone No. 1", R.raw.ethereal_ringtone_no_1));
		RINGTONE_LIST.add(new Ringtone("Muffled Mallet 1", R.raw.muffled_mallet_1));
		RINGTONE_LIST.add(new Ringtone("Planet Pretty Girl Ringtone", R.raw.planet_pretty_girl_ringtone));
		RINGTONE_LIST.add(new Ringtone("Ringtone 6", R.raw.ringtone_6));
		RINGTONE_LIST.add(new Ringtone("Ringtone 7", R.raw.ringtone_7));
		RINGTONE_LIST.add(new Ringtone("Technology Cell Ringtone Loop 01", R.raw.technology_cell_ringtone_loop_01));
		RINGTONE_LIST.add(new Ringtone("Technology Cell Ringtone Loop 02", R.raw.technology_cell_ringtone_loop_02));

	}

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setSelectedRingtone(Context context, Ringtone ringtone) {
		final SharedPreferences sp = getSharedPreferences(context);
		final SharedPreferences.Editor editor = sp.edit();
		// Ringtone does not override equals, so indexOf matches by identity and only finds the
		// instances held in RINGTONE_LIST itself.
		editor.putInt(RINGTONE_ID, RingtoneManager.RINGTONE_LIST.indexOf(ringtone));
		editor.commit();
	}

	public static Ringtone getSelectedRingtone(Context context) {
		if (!getSharedPreferences(context).contains(RINGTONE_ID)) {
			setSelectedRingtone(context, RINGTONE_LIST.get(0));
		}
		// After the check above the key is present, so the 0 fallback only applies if the
		// preference is removed between the two reads.
		return RINGTONE_LIST.get(getSharedPreferences(context).getInt(RINGTONE_ID, 0));
	}

}
