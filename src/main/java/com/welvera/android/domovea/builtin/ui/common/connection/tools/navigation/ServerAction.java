package com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation;

import com.welvera.android.domovea.builtin.bo.Server;

/**
 * Action run for a server
 *
 */
public interface ServerAction {
	/**
	 * Runs the action
	 * @param server : server concerned
	 */
	public void run(Server server);
}
