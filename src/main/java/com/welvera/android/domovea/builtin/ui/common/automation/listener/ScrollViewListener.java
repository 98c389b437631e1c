/*
 * Callback for scroll position changes, with whether the user caused them.
 */
package com.welvera.android.domovea.builtin.ui.common.automation.listener;

public interface ScrollViewListener {
	public void onScrollChanged(int l, int t, int oldl, int oldt, boolean fromUser);
}
