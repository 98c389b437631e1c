package com.welvera.android.domovea.builtin.services.favorites;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.FavoriteListener;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.SubsetListenerManager;
import com.welvera.android.domovea.builtin.services.status.AbstractFavoriteObject;

import java.util.List;

/**
 * Service to manage favorites
 */
public interface FavoriteService extends FavoriteListener,SubsetListenerManager<Void, AbstractFavoriteObject> {

	/**
	 * Empties the cached favorite identifiers and drops every subscribed listener, which must
	 * subscribe again to get updates. FavoritesServiceImpl keeps the profile favorite id set by
	 * init, so the storage mode does not change.
	 */
	void clear();

	/**
	 * Init favorite service
	 * 
	 * @throws NotConnectedException
	 *             if there is no connection to the server
	 */
	void init() throws NotConnectedException;

	/**
	 * Check if dataObject is in the favorite list
	 * 
	 * @param dataObject
	 * @throws NotConnectedException
	 *             if there is no connection to the server
	 */
	public boolean isFavorite(DataObject dataObject) throws NotConnectedException;

	/**
	 * Add dataObject in favorite list
	 * 
	 * @param dataObject
	 * @throws NotConnectedException
	 *             if there is no connection to the server
	 */
	public void addFavorite(DataObject dataObject) throws NotConnectedException;

	/**
	 * Remove dataObject from favorite list
	 * 
	 * @param dataObject
	 * @throws NotConnectedException
	 *             if there is no connection to the server
	 */
	public void removeFavorite(DataObject dataObject) throws NotConnectedException;

	/**
	 * Change the position of a favorite
	 * 
	 * @param dataObject
	 * @param from
	 *            the old position of the favorite
	 * @param to
	 *            the new position of the favorite
	 * @throws NotConnectedException
	 *             if there is no connection to the server
	 */
	public void changePosition(DataObject dataObject, int from, int to) throws NotConnectedException;

	/**
	 * Check if the favorite list is empty
	 * 
	 * @throws NotConnectedException
	 *             if there is no connection to the server
	 */
	public boolean isFavoriteListEmpty() throws NotConnectedException;

	/**
	 * Get the favorite root group (the server root group if there is none)
	 * 
	 * @throws NotConnectedException
	 *             if there is no connection to the server
	 */
	public Group getFavoriteRoot() throws NotConnectedException;

	/**
	 * Get favorites having parent the favorite root group
	 * 
	 * @param dataObjectTypes
	 * 
	 * @throws NotConnectedException
	 *             if there is no connection to the server
	 */
	public List<DataObject> getFavoriteChildren(List<Integer> dataObjectTypes) throws NotConnectedException;

	/**
	 * Get list of favorites which are not present in favorite root group
	 * 
	 * @throws NotConnectedException
	 *             if there is no connection to the server
	 */
	public List<DataObject> getEligibleFavorites(boolean isUser, boolean withFavoriteGroups, int deviceType)
			throws NotConnectedException;

	/**
	 * Retrieve the favorite list, from the profile or from the local database
	 * 
	 * @return favorite list
	 * @throws NotConnectedException
	 *             if there is no connection to the server
	 */
	List<DataObject> getFavoriteList() throws NotConnectedException;



}
