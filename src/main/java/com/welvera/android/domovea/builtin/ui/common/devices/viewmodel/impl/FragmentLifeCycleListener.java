/*
 * Callbacks that receive a fragment's stop and start events.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl;

public interface FragmentLifeCycleListener {
	public void onFragmentStop();
	public void onFragmentStart();
}
