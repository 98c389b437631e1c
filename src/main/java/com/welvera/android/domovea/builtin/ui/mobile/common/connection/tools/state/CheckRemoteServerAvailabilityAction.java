/*
 * Answers availability from the online flags in the house list that ServerService.syncHouses
 * returns. The list is fetched once and reused by later calls until resetCache is called. All
 * access to the list is serialized on one lock.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.connection.tools.state;

import android.util.Log;

import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.server.ServerService;

import java.util.Iterator;
import java.util.List;

public class CheckRemoteServerAvailabilityAction implements CheckServerAvailabilityAction {

	private static final String TAG = CheckRemoteServerAvailabilityAction.class.getSimpleName();

	private final ServerService serverService;
	private final Object lock = new Object();
	private final Manager manager;
	private List<Server> serverStateList;

	public CheckRemoteServerAvailabilityAction(Manager manager) {
		this.manager = manager;
		this.serverService = manager.getBusinessService(ServerService.class);
	}

	/**
	 * Returns null if syncing fails, which leaves the list unset so the next call retries, or if
	 * the server's GUID is not in the list. Otherwise it returns the matching entry's online flag.
	 */
	@Override
	public Boolean run(Server server) {
		Boolean available = null;
		synchronized (lock) {
			if (serverStateList == null) {
				try {
					serverStateList = serverService.syncHouses();
				} catch (Exception e) {
					Log.e(TAG, "Error while sync houses", e);
					return available;
				}
			}
			Iterator<Server> iterator = serverStateList.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					Log.w(TAG, "can't find server in house list : "+server.serverGUID);
					break;
				}
				Server serverState = iterator.next();
				if (serverState.serverGUID.equals(server.serverGUID)) {
					available = serverState.online;
					break;
				}
			}
		}
		return available;
	}

	/**
	 * Makes the next run sync the house list again.
	 */
	public void resetCache() {
		synchronized (lock) {
			serverStateList = null;
		}
	}
}
