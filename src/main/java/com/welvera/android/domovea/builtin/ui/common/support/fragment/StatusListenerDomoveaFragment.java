/*
 * Holds at most one subscription each to status, resource, history and favorite updates for a
 * subclass and drops them all in onDestroy. Each register method rejects a second listener of its
 * kind with IllegalStateException, keeps the service it subscribed to, then subscribes; the
 * matching unregister method uses that kept service to unsubscribe and clears the listener, doing
 * nothing if none is registered.
 */
package com.welvera.android.domovea.builtin.ui.common.support.fragment;

import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.FavoriteSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;

public abstract class StatusListenerDomoveaFragment extends AsyncTaskCleanerDomoveaFragment {

	/**
	 * Each service field is kept so that unsubscribing happens on the same service the listener
	 * was subscribed to; it is not cleared on unregister.
	 */
	private StatusService statusService;
	private StatusSubsetListenerImpl statusListener;

	private ResourceService resourceService;
	private ResourceSubsetListenerImpl resourceListener;

	private HistoryService historyService;
	private HistorySubsetListener historyListener;

	private FavoriteService favoriteService;
	private FavoriteSubsetListener favoriteListener;

	protected void registerStatusListener(StatusSubsetListenerImpl statusListener, StatusService statusService) {
		if (this.statusListener != null) {
			throw new IllegalStateException("Auto handled status listener already registered.");
		}
		// Fields are set before subscribing, so if subscribing throws, the listener still counts
		// as registered and the next register call throws.
		this.statusListener = statusListener;
		this.statusService = statusService;
		statusService.subcribeToDeviceStatus(statusListener);
	}

	protected void registerResourceStatusListener(ResourceSubsetListenerImpl resourceStatusListener, ResourceService resourceService) {
		if (resourceListener != null) {
			throw new IllegalStateException("Auto handled resource status listener already registered.");
		}
		resourceListener = resourceStatusListener;
		this.resourceService = resourceService;
		resourceService.subcribeToDeviceStatus(resourceStatusListener);
	}

	/**
	 * Each kind keeps its own fields, so registering one kind never blocks registering another.
	 */
	protected void registerHistoryStatusListener(HistorySubsetListener hsitorySubsetListener, HistoryService historyService) {
		if (this.historyListener != null) {
			throw new IllegalStateException("Auto handled resource status listener already registered.");
		}
		this.historyListener = hsitorySubsetListener;
		this.historyService = historyService;
		historyService.subcribeToDeviceStatus(hsitorySubsetListener);
	}

	protected void registerFavoriteStatusListener(FavoriteSubsetListener favoriteSubsetListener, FavoriteService favoriteService) {
		if (this.favoriteListener != null) {
			throw new IllegalStateException("Auto handled resource status listener already registered.");
		}
		this.favoriteListener = favoriteSubsetListener;
		this.favoriteService = favoriteService;
		favoriteService.subcribeToDeviceStatus(favoriteSubsetListener);
	}

	protected void unregisterStatusListener() {
		if (this.statusListener != null) {
			statusService.unsubscribeToDeviceStatus(statusListener);
			// Clearing the field allows a new registration of this kind after unregistering.
			statusListener = null;
		}
	}

	protected void unregisterResourceStatusListener() {
		if (this.resourceListener != null) {
			resourceService.unsubscribeToDeviceStatus(resourceListener);
			resourceListener = null;
		}
	}

	protected void unregisterFavoriteStatusListener() {
		if (this.favoriteListener != null) {
			favoriteService.unsubscribeToDeviceStatus(favoriteListener);
			favoriteListener = null;
		}
	}

	protected void unregisterHistoryStatusListener() {
		if (this.historyListener != null) {
			historyService.unsubscribeToDeviceStatus(historyListener);
			historyListener = null;
		}
	}

	@Override
	public void onDestroy() {
		// Status, resource, history and favorite listeners are released here.
		unregisterStatusListener();
		unregisterResourceStatusListener();
		unregisterHistoryStatusListener();
		unregisterFavoriteStatusListener();
		super.onDestroy();
	}
}
