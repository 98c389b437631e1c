/*
 * Lists the stages of connecting to a server, each pairing a string resource for its label with a
 * progress rank out of MAX, which getProgress turns into a whole percentage for display.
 */
package com.welvera.android.domovea.builtin.services.connection;

import com.welvera.android.domovea.builtin.R;

/**
 * Different steps to connect to a server
 * 
 */
public enum ConnectionStepEnum {

	/**
	 * Ranks are not in declaration order, and STATUSES, SHORTCUTS and GROUPS share rank -1.
	 */
	START(R.string.builtin_loading_step_start, 0), STATUSES(R.string.builtin_loading_step_statuses, -1), SHORTCUTS(
			R.string.builtin_loading_step_shortcuts, -1), SEQUENCES(R.string.builtin_loading_step_sequences,
			3), PROFILS(R.string.builtin_loading_step_profiles, 4), GROUPS(R.string.builtin_loading_step_groups,
			-1), FAVORITES(R.string.builtin_loading_step_favorites, 5), DEVICES(R.string.builtin_loading_step_devices,
			2), CHECK_UPDATES(R.string.builtin_loading_step_check_for_updates, 1), FINISH(
			R.string.builtin_loading_step_complete, 6);

	public final int textResourceId;
	public final float progress;
	/**
	 * Equal to FINISH's rank, so FINISH reports 100.
	 */
	private static final int MAX = 6;

	ConnectionStepEnum(int textResourceId, float progress) {
		this.textResourceId = textResourceId;
		this.progress = progress;
	}

	public int getProgress() {
		// Worked through for DEVICES: 2 / 6 * 100 = 33.33, which intValue truncates to 33. A rank
		// of -1 gives -16.67, truncated toward zero to -16.
		float interResult = progress / MAX * 100;
		return new Float(interResult).intValue();
	}

}
