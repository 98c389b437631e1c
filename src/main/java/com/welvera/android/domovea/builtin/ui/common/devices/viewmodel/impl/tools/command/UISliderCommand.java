/*
 * Command that receives one int argument each time it runs, unlike the argument-free Runnable used
 * by button commands.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

public interface UISliderCommand {

	public void run(int value);
	
}
