package com.welvera.android.domovea.builtin.ui.builtin.notifications.sound;

/**
 * Pairs a display name with a raw sound resource. RingtoneManager stores a ringtone's list
 * position, not its resource id.
 */
public class Ringtone {

	/**
	 * The user friendly name of this ringtone.
	 */
	public String name;

	/**
	 * The resource id of this raw resource
	 */
	public int resourceId;

	public Ringtone(String name, int resourceId) {
		this.name = name;
		this.resourceId = resourceId;
	}

}
