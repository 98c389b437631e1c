/*
 * Callback for when a date value changes.
 */
package com.welvera.android.domovea.builtin.ui.common.automation.listener;

public interface DateListener {

	public void dateDidChanged();
}
