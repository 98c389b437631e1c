package com.welvera.android.domovea.builtin.services.resource;

import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.connector.BadParametersException;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.SubsetListenerManager;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

import java.util.Calendar;
import java.util.List;

/**
 * Archive and image access for the current house. It extends ArchiveListener so cache changes can
 * be fanned out to both UIArchiveListener instances and status subset subscribers. In
 * ResourceServiceImpl, methods declaring NotConnectedException throw it when there is no current
 * connector (or, where a house GUID is needed, no current house). isArchiveFullListEnabled is true
 * only for a LOCAL_ICE connector.
 */
public interface ResourceService extends ArchiveListener, SubsetListenerManager<BaseIdentifier, AbstractStatusObject> {
	/**
	 * Returns null when not connected or when the connector is of WEB type; no exception is
	 * thrown.
	 */
	byte[] getIcon(String iconId);

	
	/**
	 * Load a snapshot from a camera
	 * 
	 * @param camera - the camera
	 * @return a byte array picture
	 */
	byte[] getCameraSnapshot(BaseIdentifier camera);
	
	/**
	 * Load an archive thumbnail
	 * 
	 * @param archiveId the archive id
	 * @return a byte array thumbnail picture, or null if no picture is available
	 * @throws NotConnectedException 
	 */
	byte[] getArchiveBitmap(String archiveId) throws NotConnectedException;

	/**
	 * Remove an archive
	 * 
	 * @param a an Archive to remove
	 * @throws NotConnectedException if not connected
	 */
	void removeArchive(Archive a) throws NotConnectedException;

	/**
	 * Load the archives by camera
	 * with the given date filter
	 * 
	 * @param camera - the camera
	 * @param beginDate - begin date
	 * @param endDate - end date
	 * @return a list of archives
	 * @throws NotConnectedException
	 */
	List<Archive> getArchivesByCamera(BaseIdentifier camera, Calendar beginDate, Calendar endDate) throws NotConnectedException, BadParametersException;
	
	/**
	 * Is there any archive registered for this camera ?
	 * 
	 * @param camera
	 * @return
	 * @throws NotConnectedException
	 */
	boolean cameraHasArchive(BaseIdentifier camera) throws NotConnectedException;
	
	/**
	 * Load the archives from cache;
	 * @param camera
	 * @return
	 */
	List<Archive> getArchiveListFromCache(BaseIdentifier camera) throws NotConnectedException;
	
	/**
	 * Get an archive by camera ID and notification ID
	 * 
	 * @param camera
	 * @param notificationId
	 * @return an archive, or null if not found
	 * @throws NotConnectedException
	 */
	Archive getArchiveByNotification(BaseIdentifier camera, String notificationId) throws NotConnectedException;
	
	/**
	 * Is the current server an Ice Server ? 
	 * @return true for ice server, false for web server
	 * @throws NotConnectedException
	 */
	boolean isArchiveFullListEnabled() throws NotConnectedException;

	/**
	 * Get preset icon
	 * @param presetId preset icon identifier
	 * @return icon data
	 */
	byte[] getPresetIcon(Integer presetId);
	
	/**
	 * Add an archive listener
	 * 
	 * A listener will be fired for the archive events defined by the UIArchiveListener 
	 * camera list
	 * 
	 * @param listener
	 */
	void addArchiveListener(UIArchiveListener listener);
	
	/**
	 * Remove an archive listener
	 * 
	 * @param listener
	 */
	void removeArchiveListener(UIArchiveListener listener);
}
