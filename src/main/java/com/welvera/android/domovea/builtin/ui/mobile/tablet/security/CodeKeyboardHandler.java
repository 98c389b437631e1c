/*
 * Callback through which a code keyboard asks its host to close.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.security;

public interface CodeKeyboardHandler {
	public void closeRequested();
}
