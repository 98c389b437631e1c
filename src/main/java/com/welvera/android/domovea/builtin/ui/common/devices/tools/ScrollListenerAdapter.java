/*
 * Adds a setter for the ScrollListener that receives forwarded callbacks.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.tools;

public interface ScrollListenerAdapter extends ScrollListener {
	void setListener(ScrollListener listener);
}
