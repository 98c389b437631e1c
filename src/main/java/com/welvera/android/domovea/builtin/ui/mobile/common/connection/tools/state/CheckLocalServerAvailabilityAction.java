/*
 * Checks availability by asking the manager's NetworkService whether the server is reachable on
 * the local network; the service is looked up again on every call.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.connection.tools.state;

import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.network.NetworkService;

public class CheckLocalServerAvailabilityAction implements CheckServerAvailabilityAction {

	private Manager manager;

	public CheckLocalServerAvailabilityAction(Manager manager) {
		this.manager = manager;
	}

	@Override
	public Boolean run(Server server) {
		NetworkService networkService = this.manager.getBusinessService(NetworkService.class);
		return networkService.isLocalServerAvailable(server);
	}
}
