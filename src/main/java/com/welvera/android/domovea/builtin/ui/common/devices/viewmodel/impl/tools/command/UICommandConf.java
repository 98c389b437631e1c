package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

/**
 * The interface for command
 * 
 */
public interface UICommandConf {

	/** Marker interface **/
}
