/*
 * Manages favorites in one of two modes chosen by remoteFavoriteId. When init finds a built-in
 * platform with profiles enabled, it reads a favorite-list id from the current profile, and the
 * favorites then live on the server. add and remove go through the connector, and the identifiers
 * are cached in favoriteIdentifierList, which fireFavoriteListUpdated replaces before notifying
 * subscribed listeners. Otherwise favorites are the children of the house's favorite root group in
 * the local SQLite database; add and remove write there and fire the re-read list themselves.
 * Reordering, root lookup, emptiness and the child queries always use the database, each opening
 * it through DatabaseManager and closing it in a finally block.
 */
package com.welvera.android.domovea.builtin.services.favorites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.FavoriteIdentifier;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.GroupChild;
import com.welvera.android.domovea.builtin.bo.ProfilePropertyEnum;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.persistence.DatabaseManager;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.persistence.dao.GroupChildTable;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.builtin.services.status.StatusSubsetListener;
import com.welvera.android.domovea.builtin.services.status.common.FavoriteStatus;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoritesServiceImpl implements FavoriteService {

	private final SettingsService settingsService;
	private final Context context;
	/**
	 * Null selects database mode. Only init assigns it, and clear leaves it as it is.
	 */
	private Integer remoteFavoriteId;

	/**
	 * Read by isFavoriteFromProfile and getFavoriteListFromProfile, so in profile mode those
	 * answers are only as fresh as the last init or fireFavoriteListUpdated.
	 */
	private List<FavoriteIdentifier> favoriteIdentifierList = new ArrayList<FavoriteIdentifier>();
	/**
	 * Guarded by its own monitor in the fire, subscribe, unsubscribe and clear methods.
	 */
	private List<StatusSubsetListener> subsetListeners = new ArrayList<StatusSubsetListener>();

	/**
	 * Forcing favorites for db mode
	 */
	private boolean forceDb = false;

	public FavoritesServiceImpl(Context context, SettingsService settingsService) {
		this.context = context;
		this.settingsService = settingsService;
	}

	@Override
	public void init() throws NotConnectedException {
		// With no connector, init fails before any mode is chosen, and remoteFavoriteId keeps its
		// previous value.
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		if (connector == null) {
			throw new NotConnectedException();
		}

		// favorites are taken from the current profile
		if (!forceDb && PlatformInfo.isBuiltIn(context) && settingsService.isProfileEnabled()) {
			// The profile property is indexed by the enum's ordinal and must hold a decimal
			// integer; any other text makes parseInt throw NumberFormatException.
			remoteFavoriteId = Integer.parseInt(settingsService.getCurrentProfile().properties
					.get(ProfilePropertyEnum.FAVORITE_ID.ordinal()));
			// Replaces the cached identifiers with the server's list for that favorite id.
			favoriteIdentifierList = connector.getFavoriteElementsId(remoteFavoriteId);
		}
	}

	@Override
	public void clear() {
		// Empties the current list object in place. After fireFavoriteListUpdated this is the
		// caller's own list, so that list is emptied too.
		favoriteIdentifierList.clear();
		synchronized (subsetListeners) {
			subsetListeners.clear();
		}
	}

	@Override
	public void fireFavoriteListUpdated(List<FavoriteIdentifier> favoriteList) {

		// Assigned before listeners run, so a listener that queries isFavorite or getFavoriteList
		// already sees the new list.
		favoriteIdentifierList = favoriteList;

		synchronized (subsetListeners) {
			for (StatusSubsetListener listener : subsetListeners) {
				// Each listener gets its own FavoriteStatus over the same list. Listeners are
				// called while the monitor is held, so a statusChanged that subscribes or
				// unsubscribes on this thread modifies the list mid-loop and throws
				// ConcurrentModificationException.
				listener.statusChanged(new FavoriteStatus(favoriteList));
			}
		}
	}

	@Override
	public Integer getFavoriteId() {
		// Null whenever the service is in database mode.
		return remoteFavoriteId;
	}

	@Override
	public synchronized void addFavorite(DataObject dataObject) throws NotConnectedException {
		if (remoteFavoriteId != null) {
			addProfileFavorite(dataObject);
		} else {
			addDbFavorite(dataObject);
		}
	}

	/**
	 * Requires a current house; the connector is not consulted in this mode.
	 */
	private void addDbFavorite(DataObject dataObject) throws NotConnectedException {
		if (ServicesContext.getInstance().currentHouse == null) {
			throw new NotConnectedException();
		}

		Server server = ServicesContext.getInstance().currentHouse;
		SQLiteDatabase database = null;
		try {
			database = DatabaseManager.getInstance().openDatabase();
			database.beginTransaction();
			// The new child is appended after the current last one: with orders 1 to 3 it is saved
			// with order 4.
			int maxOrder = GroupChildTable.getMaxOrder(database, server.fkFavoriteRoot);
			GroupChildTable.saveGroupChild(database, server.fkFavoriteRoot, dataObject.id, maxOrder + 1);
			// Fired inside the transaction, so the re-read list includes the new row. If a
			// listener throws, setTransactionSuccessful is skipped and the insert rolls back.
			fireFavoriteListUpdated(getFavoriteIdentifierListFromDb(database, server.id));
			database.setTransactionSuccessful();
		} finally {
			// Database stays null when openDatabase throws, so only endTransaction is skipped;
			// closeDatabase still runs.
			if (database != null) {
				database.endTransaction();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	private void addProfileFavorite(DataObject dataObject) throws NotConnectedException {
		if (ServicesContext.getInstance().currentConnector == null) {
			throw new NotConnectedException();
		}
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		// The cached identifier list is not touched here; it changes only when
		// fireFavoriteListUpdated is called.
		connector.addFavoriteElement(remoteFavoriteId, dataObject);
	}

	@Override
	public synchronized void removeFavorite(DataObject dataObject) throws NotConnectedException {
		if (remoteFavoriteId != null) {
			removeProfileFavorite(dataObject);
		} else {
			removeDbFavorite(dataObject);
		}
	}

	private void removeDbFavorite(DataObject dataObject) throws NotConnectedException {
		if (ServicesContext.getInstance().currentHouse == null) {
			throw new NotConnectedException();
		}

		Server server = ServicesContext.getInstance().currentHouse;
		SQLiteDatabase database = null;
		try {
			database = DatabaseManager.getInstance().openDatabase();
			database.beginTransaction();
			// The child's order is read before the row is deleted, because it is needed afterwards
			// to fill the gap.
			GroupChild groupChild = GroupChildTable.getGroupChild(database, server.fkFavoriteRoot,
					dataObject.id);
			GroupChildTable.deleteGroupChild(database, server.fkFavoriteRoot, dataObject.id);
			GroupChildTable.fillOrderPosition(database, server.fkFavoriteRoot, groupChild.order);
			// As in addDbFavorite, notification happens inside the transaction and a throwing
			// listener rolls back the removal.
			fireFavoriteListUpdated(getFavoriteIdentifierListFromDb(database, server.id));
			database.setTransactionSuccessful();
		} finally {
			if (database != null) {
				database.endTransaction();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	private void removeProfileFavorite(DataObject dataObject) throws NotConnectedException {
		if (ServicesContext.getInstance().currentConnector == null) {
			throw new NotConnectedException();
		}
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		connector.removeFavoriteElement(remoteFavoriteId, dataObject);
	}

	/**
	 * Always works on the local database, even in profile mode, and fires no listener update.
	 */
	@Override
	public synchronized void changePosition(DataObject dataObject, int orderFrom, int orderTo)
			throws NotConnectedException {

		if (ServicesContext.getInstance().currentHouse == null) {
			throw new NotConnectedException();
		}

		Server server = ServicesContext.getInstance().currentHouse;

		SQLiteDatabase database = null;
		try {
			database = DatabaseManager.getInstance().openDatabase();
			database.beginTransaction();

			// The slot at orderFrom is handled before orderTo is freed, and only then is the
			// object moved to orderTo; all three steps commit together or not at all.
			GroupChildTable.fillOrderPosition(database, server.fkFavoriteRoot, orderFrom);
			GroupChildTable.freeOrderPosition(database, server.fkFavoriteRoot, orderTo);
			GroupChildTable.updatePosition(database, server.fkFavoriteRoot, dataObject.id, orderTo);
			database.setTransactionSuccessful();
		} finally {
			if (database != null) {
				database.endTransaction();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@Override
	public Group getFavoriteRoot() throws NotConnectedException {

		// A missing house throws, so callers can rely on a non-null server past this check.
		Server server = ServicesContext.getInstance().currentHouse;

		if (server == null) {
			throw new NotConnectedException();
		}

		Group favoriteRoot;
		try {
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			favoriteRoot = getFavoriteRoot(database, server.id);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return favoriteRoot;
	}

	private Group getFavoriteRoot(SQLiteDatabase database, int serverId) {
		Group favoriteRoot;
		favoriteRoot = DataObjectTable.getFavoriteRoot(database, serverId);
		// With no dedicated favorite group, the house's root group stands in as the favorite root.
		if (favoriteRoot == null) {
			favoriteRoot = DataObjectTable.getRootGroup(database, serverId);
		}
		return favoriteRoot;
	}

	@Override
	public boolean isFavoriteListEmpty() throws NotConnectedException {

		Server server = ServicesContext.getInstance().currentHouse;

		if (server == null) {
			throw new NotConnectedException();
		}

		int number;
		try {
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			Group favoriteRoot = getFavoriteRoot(database, server.id);

			// A null root counts as zero children, making the list report empty.
			number = favoriteRoot == null ? 0 : GroupChildTable.getChildNumber(database, favoriteRoot.id);

		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return (number == 0);
	}

	@Override
	public List<DataObject> getFavoriteChildren(List<Integer> dataObjectTypes) throws NotConnectedException {

		// The immutable empty list is returned only when both root lookups find nothing; callers
		// must not add to it.
		List<DataObject> returnList = Collections.emptyList();
		Group favorite = getFavoriteRoot();
		if (favorite != null) {
			try {
				SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

				returnList = DataObjectTable.getDirectChildren(database, favorite.id, dataObjectTypes,
						DeviceOrderType.FAVORITE);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return returnList;
	}

	@Override
	public List<DataObject> getEligibleFavorites(boolean onlyGroups, boolean withGroups, int defaultGroupId)
			throws NotConnectedException {
		List<DataObject> returnList = Collections.emptyList();
		Group favoriteGroup = getFavoriteRoot();
		if (favoriteGroup != null) {
			try {
				SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
				// All three flags are passed through unchanged, along with the root's id and its
				// server id.
				returnList = DataObjectTable.getEligibleFavorites(database, favoriteGroup.id,
						favoriteGroup.fkServerId, onlyGroups, withGroups, defaultGroupId);

			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return returnList;
	}

	@Override
	public List<DataObject> getFavoriteList() throws NotConnectedException {
		// The same mode switch as addFavorite, keyed on remoteFavoriteId.
		return (remoteFavoriteId != null) ? getFavoriteListFromProfile() : getFavoriteListFromDb();
	}

	/**
	 * @return favorite identifier list from the local database
	 */
	private List<FavoriteIdentifier> getFavoriteIdentifierListFromDb(SQLiteDatabase database, int serverId) {

		// data object types kept as favorites
		List<Integer> typeList = new ArrayList<Integer>();
		// The same four types as getFavoriteListFromDb; the two lists must stay in step, or
		// listeners and readers would see different favorites.
		typeList.add(DataObjectTypeEnum.GROUP);
		typeList.add(DataObjectTypeEnum.DEVICE);
		typeList.add(DataObjectTypeEnum.CAMERA);
		typeList.add(DataObjectTypeEnum.SEQUENCE);

		// Goes through the same helper, so the root-group fallback also applies when building the
		// fired list.
		return DataObjectTable.getDirectChildrenFavoriteIdentifier(database,
				getFavoriteRoot(database, serverId).id, typeList);
	}

	/**
	 * @return favorite list from the local database
	 */
	private List<DataObject> getFavoriteListFromDb() throws NotConnectedException {

		// Unlike getFavoriteChildren, the result here is always a mutable list.
		List<DataObject> returnList = new ArrayList<DataObject>();

		// Opens and closes the database on its own before the second open below.
		Group favoriteGroup = getFavoriteRoot();
		if (favoriteGroup != null) {
			try {
				SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

				// data object types kept as favorites
				List<Integer> typeList = new ArrayList<Integer>();
				typeList.add(DataObjectTypeEnum.GROUP);
				typeList.add(DataObjectTypeEnum.DEVICE);
				typeList.add(DataObjectTypeEnum.CAMERA);
				typeList.add(DataObjectTypeEnum.SEQUENCE);

				returnList = DataObjectTable.getDirectChildren(database, favoriteGroup.id, typeList,
						DeviceOrderType.FAVORITE);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return returnList;
	}

	/**
	 * @return favorite list from the profile favorites
	 */
	private List<DataObject> getFavoriteListFromProfile() throws NotConnectedException {
		List<DataObject> returnList = new ArrayList<DataObject>();
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;

		// Both a connector and a house are required, although only the house id is used.
		if (connector == null || server == null) {
			throw new NotConnectedException();
		}

		try {
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			// use local data only
			for (FavoriteIdentifier favoriteId : favoriteIdentifierList) {
				// Identifiers with no local object are skipped; the result keeps the order of the
				// cached list.
				DataObject dataObject = DataObjectTable.getByFavoriteId(database, server.id, favoriteId);
				if (dataObject != null) {
					returnList.add(dataObject);
				}
			}
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return returnList;

	}

	@Override
	public boolean isFavorite(DataObject dataObject) throws NotConnectedException {
		return (remoteFavoriteId != null) ? isFavoriteFromProfile(dataObject) : isFavoriteFromDb(dataObject);
	}

	private boolean isFavorite(BaseIdentifier id) {
		boolean returnValue = false;
		Server server = ServicesContext.getInstance().currentHouse;
		if (server != null) {
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				// Resolves the identifier to a local object and delegates to the public check; a
				// NotConnectedException there yields false.
				DataObject dataObject = DataObjectTable.getObjectByIdentifier(db, id, server.id);
				returnValue = isFavorite(dataObject);
			} catch (NotConnectedException e) {
				// server not connected, no favorite
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return returnValue;
	}

	/**
	 * @return true if the data object is present in the profile favorite list
	 */
	private boolean isFavoriteFromProfile(DataObject dataObject) throws NotConnectedException {
		// Compares the object's type and object id against the cached identifiers with contains.
		FavoriteIdentifier id = new FavoriteIdentifier(dataObject.dataObjectType, dataObject.objectId);
		return favoriteIdentifierList.contains(id);
	}

	/**
	 * @return true if the data object is a direct child of the favorite group
	 */
	private boolean isFavoriteFromDb(DataObject dataObject) throws NotConnectedException {
		boolean isFavorite = false;
		try {
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			// The parent map is keyed by the object itself; a missing entry means no parents and
			// so not a favorite.
			List<Group> list = DataObjectTable.getDirectParents(database,
					Collections.singletonList(dataObject)).get(dataObject);

			// Because of the root-group fallback, with no favorite group every direct child of the
			// root group counts as a favorite.
			Group favoriteGroup = getFavoriteRoot();
			isFavorite = list == null ? false : list.contains(favoriteGroup);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return isFavorite;
	}

	/**
	 * This service reports no per-device status; favorite changes reach listeners only through
	 * fireFavoriteListUpdated.
	 */
	@Override
	public void getAsyncDevicesStatus(List<Void> identifiers) {
	}

	@Override
	public AbstractPropertyObject getSyncDeviceStatus(Void identifier) {
		// Always null, since favorites have no synchronous status.
		return null;
	}

	@Override
	public void subcribeToDeviceStatus(StatusSubsetListener listener) {
		synchronized (subsetListeners) {
			// A listener added twice is stored twice and is notified twice per update.
			subsetListeners.add(listener);
		}

	}

	@Override
	public void unsubscribeToDeviceStatus(StatusSubsetListener listener) {
		synchronized (subsetListeners) {
			// Removes only the first matching entry.
			subsetListeners.remove(listener);
		}
	}

}
