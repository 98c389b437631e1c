package com.welvera.android.domovea.builtin.ui.mobile.common.cameras;

/**
 * Notified when the archive selection changes.
 */
public interface SelectionChangedListener {
	/**
	 * Called after an edit-mode click toggles an archive or a selection restore.
	 */
	public void onSelectionChanged();
}
