package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools;

/**
 * Describes a View which can disable its buttons and layout under certain conditions.
 */
public interface EnabledView {
	/**
	 * The implementations here leave the view unchanged when hasRights is false.
	 */
	void setEnabled(boolean isEnabled, boolean hasRights);
}
