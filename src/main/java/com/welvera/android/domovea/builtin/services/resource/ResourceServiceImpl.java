/*
 * Serves camera, icon and archive data by forwarding each request to the connector and house held
 * by the ServicesContext singleton, which are read again on every call. It also passes archive
 * cache changes on to two kinds of observers. UI archive listeners hear about single additions and
 * deletions for the cameras they list. Status subset listeners receive a rebuilt ArchiveListStatus
 * for each matching identifier. Each observer list is guarded by synchronizing on the list itself,
 * so registration and notification can come from different threads.
 */
package com.welvera.android.domovea.builtin.services.resource;

import android.util.Log;

import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.connector.BadParametersException;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.services.status.StatusSubsetListener;
import com.welvera.android.domovea.builtin.services.status.camera.ArchiveListStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ResourceServiceImpl implements ResourceService {
	private static final String TAG = ResourceServiceImpl.class.getName();

	/**
	 * UI observers, filtered per archive by the camera URNs each one reports; the list also serves
	 * as its own lock.
	 */
	private List<UIArchiveListener> listeners = new ArrayList<UIArchiveListener>();
	/**
	 * Status subscribers, where each identifier they listen to gets one ArchiveListStatus
	 * delivery; the list is synchronized on itself like listeners.
	 */
	private List<StatusSubsetListener<BaseIdentifier, AbstractStatusObject>> subsetListeners = new ArrayList<StatusSubsetListener<BaseIdentifier, AbstractStatusObject>>();
	
	@Override
	public byte[] getIcon(String iconId) {
		byte[] bitmap = null;
		ServerConnector conn = ServicesContext.getInstance().currentConnector;
		if (conn == null) {
			Log.w(TAG, "Trying to load icon while not connected");
		} else {
			// Web connections serve no custom icons, so null is returned, just as when no
			// connector is set.
			if (conn.getServerType() == ServerType.WEB) {
				Log.d(TAG, "Custom resources are not available for remote connection");
			} else {
				bitmap = conn.getIcon(iconId);
			}			
		}
		return bitmap;
	}

	@Override
	public byte[] getCameraSnapshot(BaseIdentifier cameraId) {
		byte[] bitmap = null;
		ServerConnector conn = ServicesContext.getInstance().currentConnector;
		if (conn == null) {
			Log.w(TAG, "Trying to load snapshot while not connected");
		} else {
			// Snapshots are refused on local ICE connections; null then, and also when
			// disconnected, tells the caller no image is available.
			if (conn.getServerType() == ServerType.LOCAL_ICE) {
				Log.w(TAG, "Custom resources are not available for local connection");
			} else {
				bitmap = conn.getSnapshot(cameraId);
			}			
		}
		return bitmap;
	}

	@Override
	public byte[] getArchiveBitmap(String archiveId) throws
	NotConnectedException {
		ServerConnector conn = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;
		byte[] bitmap = null;

		// Archive calls need both a connector and a selected house, because the house serverGUID
		// scopes each archive request; if either is missing, NotConnectedException is thrown
		// instead of returning null.
		if (server == null || conn == null ) {
			throw new NotConnectedException();
		} else {
			bitmap = conn.getArchiveImage(server.serverGUID, archiveId);
		}
		
		return bitmap;
	}

	@Override
	public void removeArchive(Archive a) throws NotConnectedException {
		ServerConnector conn = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;

		if (server == null || conn == null ) {
			throw new NotConnectedException();
		} else {
			conn.removeArchive(server.serverGUID, a);
		}
	}
	
	@Override
	public List<Archive> getArchivesByCamera(BaseIdentifier camera,
			Calendar beginDate, Calendar endDate) throws NotConnectedException, BadParametersException {
		ServerConnector conn = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;
		List<Archive> archiveList = null;

		if (server == null || conn == null ) {
			throw new NotConnectedException();
		} else {
			archiveList = conn.getArchives(server.serverGUID, camera, beginDate, endDate);
		}
		
		return archiveList;
	}


	@Override
	public boolean cameraHasArchive(BaseIdentifier camera) throws NotConnectedException {
		ServerConnector conn = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;
		boolean hasArchive = false;

		if (server == null || conn == null ) {
			throw new NotConnectedException();
		} else {
			hasArchive = conn.cameraHasArchive(server.serverGUID, camera);
		}
		
		return hasArchive;
	}
	
	@Override
	public List<Archive> getArchiveListFromCache(BaseIdentifier camera) throws NotConnectedException {
		ServerConnector conn = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;
		List<Archive> archiveList = null;

		if (server == null || conn == null ) {
			throw new NotConnectedException();
		} else {
			// The cache is keyed by the camera's objectIdentifier, the same value compared against
			// Archive.cameraURN when changes are dispatched; a null camera throws
			// NullPointerException here.
			archiveList = conn.getArchiveListFromCache(server.serverGUID, camera.objectIdentifier);
		}
		
		return archiveList;
	}
	
	@Override
	public boolean isArchiveFullListEnabled() throws NotConnectedException {
		ServerConnector conn = ServicesContext.getInstance().currentConnector;
		if (conn == null) {
			throw new NotConnectedException();
		} 
		// Only a local ICE connection yields true; unlike the archive queries, no house is
		// required.
		return (conn.getServerType() == ServerType.LOCAL_ICE);
	}

	@Override
	public byte[] getPresetIcon(Integer presetId) {
		ServerConnector conn = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;
		byte[] bitmap = null;
		
		// Unlike the archive queries, a missing connector or house is not an error here, and null
		// is returned silently.
		if (server != null && conn != null ) {
			bitmap = conn.getPresetImage(server.serverGUID, presetId);
		}
		
		return bitmap;

	}

	@Override
	public Archive getArchiveByNotification(BaseIdentifier camera,
			String notificationId) throws NotConnectedException {
		
		ServerConnector conn = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;
		Archive archive = null;

		if (server == null || conn == null ) {
			throw new NotConnectedException();
		} else {
			archive = conn.getArchive(server.serverGUID, camera, notificationId);
		}
		
		return archive;
	}

	
	@Override
	public void fireArchiveCacheUpdated(ArchiveAction action) {
		// Connector and house are used below without a null check, so this dispatch expects an
		// active connection with a selected house.
		ServerConnector conn = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;
		List<Archive> archiveList;
		
		// Add and remove follow the same two steps: first the UI listeners whose URN list contains
		// the archive's cameraURN, then the subset listeners, fed a cache list read after the
		// change.
		if (action.type == ArchiveAction.Type.ATOMIC_ADD) {
			// Callbacks run while the lock is held; a callback that registers or removes a
			// listener on the same thread would change the list mid-loop and raise
			// ConcurrentModificationException.
			synchronized (listeners) {
				for (UIArchiveListener l : listeners) {
					if (l.getCameraURNList().contains(action.archive.cameraURN)) {
						l.fireArchiveAdded(action.archive);
					}
				}
			}	
			// Notify to the subset listeners
			archiveList = conn.getArchiveListFromCache(server.serverGUID, action.archive.cameraURN);
			
			// The list was fetched once and is shared by every matching identifier, so two
			// subscribers on the same camera get the same list reference.
			synchronized (subsetListeners) {
				for (StatusSubsetListener<BaseIdentifier, AbstractStatusObject> subsetListener : subsetListeners) {
					for (BaseIdentifier identifier : subsetListener.getListenedBaseIdentifierList()) {
						// Matching compares objectIdentifier to cameraURN; a subscriber that lists
						// the same camera twice receives two statuses.
						if (identifier.objectIdentifier.equals(action.archive.cameraURN)) {
							subsetListener.statusChanged(new ArchiveListStatus(identifier, archiveList));
						}
					}
				}
			}
		} else if (action.type == ArchiveAction.Type.ATOMIC_REMOVE) {
			// Mirrors the add branch but calls fireArchiveDeleted.
			synchronized (listeners) {
				for (UIArchiveListener l : listeners) {
					if (l.getCameraURNList().contains(action.archive.cameraURN)) {
						l.fireArchiveDeleted(action.archive);
					}
				}
			}
			
			// Notify to the subset listeners
			archiveList = conn.getArchiveListFromCache(server.serverGUID, action.archive.cameraURN);

			synchronized (subsetListeners) {
				for (StatusSubsetListener<BaseIdentifier, AbstractStatusObject> subsetListener : subsetListeners) {
					for (BaseIdentifier identifier : subsetListener.getListenedBaseIdentifierList()) {
						if (identifier.objectIdentifier.equals(action.archive.cameraURN)) {
							subsetListener.statusChanged(new ArchiveListStatus(identifier, archiveList));
						}
					}
				}
			}

		} else if (action.type == ArchiveAction.Type.GLOBAL_REFRESH) {
			// Notify all subscribed cameras
			synchronized (subsetListeners) {
				// A global refresh skips UI listeners and reads the cache again for every
				// identifier of every subscriber; with 2 subscribers on 3 cameras each, that is 6
				// cache reads and 6 statusChanged calls.
				for (StatusSubsetListener<BaseIdentifier, AbstractStatusObject> subsetListener : subsetListeners) {
					for (BaseIdentifier identifier : subsetListener.getListenedBaseIdentifierList()) {
						archiveList = conn.getArchiveListFromCache(server.serverGUID, identifier.objectIdentifier);
						subsetListener.statusChanged(new ArchiveListStatus(identifier, archiveList));
					}
				}
			}
		}
	}

	@Override
	public void addArchiveListener(UIArchiveListener listener) {
		// Locking on the list matches the dispatch loops, so a listener is never added while one
		// of them iterates.
		synchronized (listeners) {
			this.listeners.add(listener);
		}
	}

	@Override
	public void removeArchiveListener(UIArchiveListener listener) {
		synchronized (listeners) {
			// Removes one occurrence matched by equals; a listener that was never registered is
			// ignored.
			this.listeners.remove(listener);
		}
	}

	
	/**
	 * Subscriber list management
	 */
	
	@Override
	public void subcribeToDeviceStatus(
			StatusSubsetListener<BaseIdentifier, AbstractStatusObject> subset) {
		// Duplicates are not filtered: adding the same subset twice makes every dispatch reach it
		// twice.
		synchronized (subsetListeners) {
			subsetListeners.add(subset);
		}
	}

	@Override
	public void unsubscribeToDeviceStatus(
			StatusSubsetListener<BaseIdentifier, AbstractStatusObject> subset) {
		synchronized (subsetListeners) {
			// The connector stops listening to the subset's devices only if the subset was
			// registered and a connector exists; in every other case only a warning is logged.
			if (subsetListeners.remove(subset) && ServicesContext.getInstance().currentConnector != null) {
				ServicesContext.getInstance().currentConnector.removeDeviceToListen(subset.getListenedBaseIdentifierList());
			} else {
				Log.w(TAG, "unsubscribeToDeviceStatus called while not connected");
			}
		}
	}

	/**
	 * Archive status is served only synchronously, so asynchronous requests are accepted and
	 * ignored.
	 */
	@Override
	public void getAsyncDevicesStatus(List<BaseIdentifier> subset) {
		// ResourceServiceImpl does not provide async data
	}

	@Override
	public AbstractPropertyObject getSyncDeviceStatus(
			BaseIdentifier subsetElement) {

		List<Archive> archiveList = null;
		try {
			// A disconnected state is swallowed so the caller gets null instead of an exception; a
			// null cache list likewise yields no status.
			archiveList = getArchiveListFromCache(subsetElement);
		} catch (NotConnectedException e) {
			// Not connected: no status is returned
		}
		
		if (archiveList == null) {
			return null;
		}
		return new ArchiveListStatus(subsetElement, archiveList);
	}



}
