/*
 * Holds the per-house settings of the app, reading them from three places: a private
 * SharedPreferences file for the auto-connect flag, the current Server for defaults and the search
 * filter, and, once a profile is loaded, that profile's properties keyed by ProfilePropertyEnum
 * ordinal. init() needs a house and connector set in ServicesContext. For LOCAL_ICE servers it
 * takes profiles from the connector and calls loadProfile; for other servers it copies the profile
 * of a stored server with the same URN, or else applies alphabetical ordering. loadProfile saves
 * the properties, rebuilds the authorized group list and rewrites the device, camera, sequence and
 * group orders in one transaction. The profile, profile list and authorized group list are
 * instance state reset by clear(), and getters fall back to defaults while no profile is set.
 */
package com.welvera.android.domovea.builtin.services.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.bo.ProfilePropertyEnum;
import com.welvera.android.domovea.builtin.bo.RankedObject;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.persistence.DatabaseManager;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.persistence.dao.ProfilePropertiesTable;
import com.welvera.android.domovea.builtin.persistence.dao.ServerTable;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.ViewModeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.LanguageEnum;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SettingsServiceImpl implements SettingsService {
	private static final String TAG = SettingsServiceImpl.class.getSimpleName();
	/**
	 * In this class the preferences file is only used for the AUTOCONNECT key.
	 */
	private static final String PREF_NAME = "settings";	
	private static final String AUTOCONNECT = "AUTOCONNECT";
	/**
	 * Replaced by init() only for LOCAL_ICE servers and returned as-is by getAllProfile; clear()
	 * empties this same list object.
	 */
	private List<Profile> profileList = new ArrayList<Profile>();
	/**
	 * Loaded profile, or null for none; when null, getters use Server columns or fixed defaults,
	 * and only then do the setDefault setters write anything.
	 */
	private Profile profile = null;
	// When set, the next automatic connection check is skipped once
	private boolean bypassAutoconnect;
	/**
	 * Null unless a profile with default group protection is loaded; rebuilt by
	 * loadAuthorizedGroupList and reset by clear().
	 */
	private List<String> authorizedGroupList = null;
	
	/**
	 * Used for the preferences file and for the string resources read by getAbout.
	 */
	private final Context context;
	private SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	public SettingsServiceImpl(Context context) {
		this.context = context;
	}
	
	@Override
	public SearchFilter getCurrentSearchFilter() {
		// The filter is cached on the Server object, so no database read is needed; ALL is
		// returned when no house is selected.
		Server current = ServicesContext.getInstance().currentHouse;
		return current != null ? current.searchFilter : SearchFilter.ALL;
	}

	@Override
	public void saveSearchFilter(SearchFilter filter) {
		Server current = ServicesContext.getInstance().currentHouse;
		if (current != null) {
			// Without a house this is a silent no-op. The database is written before the cached
			// field, so if the update throws the cache keeps the old filter; the finally block
			// always pairs closeDatabase with openDatabase.
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				ServerTable.updateSearchFilter(db, current.id, filter);
				current.searchFilter = filter;
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	@Override
	public boolean isAutomaticConnectionEnabled() {
		boolean result = false;
		// The bypass is consumed: with the flag set, this call returns false and clears it, so the
		// next call reads the stored preference again.
		if (bypassAutoconnect) {
			bypassAutoconnect = false;
		} else
			result = getSharedPreferences().getBoolean(AUTOCONNECT, false);
		return result;
	}

	@Override
	public void setAutomaticConnectionEnable(boolean enable) {
		SharedPreferences prefs = this.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(AUTOCONNECT, enable);	
		// commit() writes synchronously, unlike apply(), so the flag is stored before this method
		// returns.
		editor.commit();
	}

	@Override
	public Integer getDefaultGroupId() throws NotConnectedException {
		// getContext throws NotConnectedException when the house or connector is missing, so the
		// private overload always gets a non-null server.
		Server server = getContext().currentHouse;
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			return getDefaultGroupId(server, db);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}
	
	/**
	 * With the default group protected, the list mixes group objectIds with the default group's
	 * database id as a string, followed by the objectIds of its ranked children from depth 1.
	 * Otherwise it is null.
	 */
	private void loadAuthorizedGroupList(Server server, SQLiteDatabase db) throws NotConnectedException {
		// Both callers assign the profile before calling this, so parseBoolean here is evaluated
		// against a loaded profile.
		Integer defaultGroupId = getDefaultGroupId(server, db);
		if (parseBoolean(ProfilePropertyEnum.PROTECT_DEFAULT_GROUP) && defaultGroupId != null) {
			authorizedGroupList = new ArrayList<String>();
			Group defaultgroup = DataObjectTable.getGroup(db, defaultGroupId);
			// A missing group row only skips its objectId; the database id string below is still
			// added.
			if (defaultgroup != null) {
				authorizedGroupList.add(defaultgroup.objectId);
			}
			// Default group id, then its children
			authorizedGroupList.add(defaultGroupId.toString());
			List<RankedObject<Group>> groupRankedList = DataObjectTable.getAllRankedGroupChildren(db, defaultGroupId, 1);
			for (RankedObject<Group> rankedGroup : groupRankedList) {
				authorizedGroupList.add(rankedGroup.object.objectId);
			}
		} else
			authorizedGroupList = null;
	}

	/**
	 * Retourne l'id en base du groupe par défaut en fonction de la conf
	 * */
	private Integer getDefaultGroupId(Server server, SQLiteDatabase db) throws NotConnectedException {
		// No profile means the Server column. With a profile, DEFAULT_GROUP_ID holds an identifier
		// that is resolved to a database id for this server; a blank property or an unresolved
		// identifier both fall back to fkDefaultGroup. Example: property "" returns
		// fkDefaultGroup, as does an identifier with no matching row.
		if (profile == null)
			return server.fkDefaultGroup;
		else {
			String localId = this.profile.properties.get(ProfilePropertyEnum.DEFAULT_GROUP_ID.ordinal());
			if (localId != null && localId.length() > 0) {
				Integer groupId;
				// Local servers are matched by identifier, other servers by unique id, in the same
				// way the sensor and weather station lookups use URN or unique id.
				if (server.localServer)
					groupId = DataObjectTable.getObjectIdByIdentifier(db, new BaseIdentifier(localId,ItemTypeEnum.GROUP), server.id);
				else
					groupId = DataObjectTable.getObjectIdByUniqueId(db, new BaseIdentifier(localId,ItemTypeEnum.GROUP), server.id);
				
				if (groupId != null)
					return groupId;
				else
					return server.fkDefaultGroup;
			} else
				return server.fkDefaultGroup;
		}
	}

	@Override
	public void setDefaultGroupId(Integer defaultGroupId) throws NotConnectedException {
		// When a profile is loaded the default group comes from the profile, so this call changes
		// nothing.
		Server current = getContext().currentHouse;
		if (current == null)
			throw new NotConnectedException();

		if (profile == null) {
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				ServerTable.updateDefaultGroup(db, current, defaultGroupId);
				current.fkDefaultGroup = defaultGroupId;
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	@Override
	public Integer getDefaultTemperatureSensorId() throws NotConnectedException {
		// Unlike the default group, a profile that names no sensor, or names one with no matching
		// device row, yields null rather than the Server column.
		Server server = ServicesContext.getInstance().currentHouse;
		if (server == null)
			throw new NotConnectedException();

		if (profile == null) {
			return server.fkDefaultThermostat;
		} else {
			String urn = this.profile.properties.get(ProfilePropertyEnum.TEMPERATURE_ID.ordinal());
			if (urn != null && urn.length() > 0) {
				try {			
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					DataObject current;
					// Local servers are looked up by URN, other servers by unique id, both
					// restricted to DEVICE rows of this server.
					if (server.localServer)
						current = DataObjectTable.getByUrn(db, urn, DataObjectTypeEnum.DEVICE, server.id);
					else
						current = DataObjectTable.getByUniqueId(db, urn, DataObjectTypeEnum.DEVICE, server.id);

					return current != null ? current.id : null; 
				} finally {
					DatabaseManager.getInstance().closeDatabase();
				}
			} else
				return null;
		}
	}
	
	@Override
	public Integer getDefaultWeatherStationId() throws NotConnectedException {
		// Same rules as the temperature sensor: the Server column without a profile, and otherwise
		// the resolved profile device or null.
		Server server = ServicesContext.getInstance().currentHouse;
		if (server == null)
			throw new NotConnectedException();
		if (profile == null) {
			return server.fkDefaultWeatherStation;
		} else {
			String urn = this.profile.properties.get(ProfilePropertyEnum.WEATHERSTATION_ID.ordinal());
			if (urn != null && urn.length() > 0) {
				try {			
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					DataObject current;
					if (server.localServer)
						current = DataObjectTable.getByUrn(db, urn, DataObjectTypeEnum.DEVICE, server.id);
					else
						current = DataObjectTable.getByUniqueId(db, urn, DataObjectTypeEnum.DEVICE, server.id);

					return current != null ? current.id : null; 
				} finally {
					DatabaseManager.getInstance().closeDatabase();
				}
			} else
				return null;
		}
	}

	@Override
	public void setDefaultTemperatureSensorId(Integer defaultTemperatureSensorId) throws NotConnectedException  {
		// Uses getContext, so it throws when disconnected; with a profile loaded nothing is
		// written.
		Server server = getContext().currentHouse;
		if (profile == null) {
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				ServerTable.updateDefaultThermostat(db, server, defaultTemperatureSensorId);
				server.fkDefaultThermostat = defaultTemperatureSensorId;
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	@Override
	public AboutInfos getAbout() {
		// URL, mail and client version come from string resources; server version and online state
		// stay at their defaults when no house is selected.
		AboutInfos about = new AboutInfos();
		about.domoveaURL = context.getString(R.string.domovea_url);
		about.supportMail = context.getString(R.string.support_mail);
		about.clientVersion = context.getString(R.string.client_version);
		
		Server current = ServicesContext.getInstance().currentHouse;
		if (current != null) {
			about.serverVersion = current.serverVersion;
			about.online = current.online;
		}
		
		return about;
	}

	@Override
	public void bypassAutomaticConnectionOneTime() {
		// Read and reset by the next call to isAutomaticConnectionEnabled.
		bypassAutoconnect = true;
	}

	@Override
	public void cancelAutoconnectBypass() {
		bypassAutoconnect = false;
	}

	@Override
	public void clear() {
		// Only in-memory state is reset; the bypass flag and the stored profile properties and
		// orders are kept.
		this.profile = null;
		this.profileList.clear();
		this.authorizedGroupList = null;
	}
	
	@Override
	public void init() throws NotConnectedException {
		// getContext throws NotConnectedException unless both a house and a connector are set.
		ServerConnector connector = getContext().currentConnector;
		Server server = getContext().currentHouse;
		
		if (connector.getServerType() == ServerType.LOCAL_ICE) {
			// Only this branch refreshes the profile list; for other server types the previous
			// list is kept.
			this.profileList = connector.getProfiles();
			// With no stored profile id, the profile flagged as default is used; if none is
			// flagged, loadProfile(null) leaves no profile and applies alphabetical order.
			if (server.profileId == null) {
				// Charge le profil par defaut
				Profile defaultProfile = getDefaultProfile();
				loadProfile(defaultProfile);
			} else {
				// Charge le profil enregistre pour le serveur, sinon le profil par defaut
				Profile profil = connector.getProfile(server.profileId);
				// A stored id the connector no longer knows falls back to the default profile.
				if (profil == null)
					profil = getDefaultProfile();
				loadProfile(profil);
			} 
		} else {
			SQLiteDatabase db = null;
			try {
				/* Fetch database */
				db = DatabaseManager.getInstance().openDatabase();
				// All writes share one transaction; if an exception escapes before
				// setTransactionSuccessful, endTransaction rolls them back.
				db.beginTransaction();
				// Looks for a stored server with the same URN; if it had a profile, its properties
				// and orders are copied onto the current server id.
				Server oldconf = ServerTable.getByUrn(db, server.serverUrn, true);
				if (oldconf != null && oldconf.profileId != null) {
					// Copie le profil de la conf deja configuree
					SparseArray<String> properties = ProfilePropertiesTable.loadProfileProperties(db, oldconf.id);
					// The rebuilt profile carries only id and properties, and profileList is not
					// touched in this branch.
					profile = new Profile();
					profile.id = oldconf.profileId;
					profile.properties = properties;
					ProfilePropertiesTable.saveProfileProperties(db, server.id, this.profile);
					DataObjectTable.replicateOrders(db, oldconf.id, server.id);
					ServerTable.updateProfileId(db, server.id, this.profile.id);
					loadAuthorizedGroupList(server, db);
				} else {
					// Applique le tri alphabetique par defaut
					applyAlphabeticalOrder(server, db);
				}
				db.setTransactionSuccessful();
			} finally {
				// db stays null if openDatabase threw, and endTransaction is then skipped.
				if (db != null)
					db.endTransaction();
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Applique le tri alphabétique pour un serveur
	 * @param server Server
	 * @param db SQLiteDatabase
	 */
	private void applyAlphabeticalOrder(Server server, SQLiteDatabase db) {
		// Cameras and sequences are split into their own lists while the DEVICE order is saved
		// over the full list; all lists keep the order getAllDataObjectLight returns.
		List<DataObjectLight> objList = DataObjectTable.getAllDataObjectLight(db, server.id);
		List<DataObjectLight> camList = new ArrayList<DataObjectLight>();
		List<DataObjectLight> seqList = new ArrayList<DataObjectLight>();
		for (DataObjectLight obj : objList) {
			if (obj.dataObjectType == DataObjectTypeEnum.CAMERA)
				camList.add(obj);
			else if (obj.dataObjectType == DataObjectTypeEnum.SEQUENCE)
				seqList.add(obj);
		}
		DataObjectTable.saveOrder(db, objList, server.id, DeviceOrderType.DEVICE);
		DataObjectTable.saveOrder(db, camList, server.id, DeviceOrderType.CAMERA);
		DataObjectTable.saveOrder(db, seqList, server.id, DeviceOrderType.SEQUENCE);
		
		// A null custom group order is passed, as loadProfile does for its alphabetical modes, and
		// menu order is computed from the root group after the three orders are saved.
		DataObjectTable.saveGroupCustomOrder(db, server.id, null);
		DataObjectTable.precalculateMenuOrder(db, server.fkRootGroup, server.id);
	}
	
	/**
	 * Cherche le profil par defaut
	 * @return le profil par defaut, ou null
	 */
	private Profile getDefaultProfile() {
		// Returns the first profile whose IS_DEFAULT_PROFILE property is exactly "1"; an empty
		// list or no match gives null.
		for(Profile p:profileList) {
			if ("1".equals(p.properties.get(ProfilePropertyEnum.IS_DEFAULT_PROFILE.ordinal())))
				return p;
		}
		return null;
	}

	@Override
	public boolean isProfileChangeEnabled() {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		// Returns false without throwing when there is no connector.
		if (connector != null && connector.getServerType() == ServerType.LOCAL_ICE)
			return true;
		else
			return false;
	}
	
	private void loadProfile(Profile profile) throws NotConnectedException {
		// The field is assigned before the connection check, so a NotConnectedException still
		// leaves this profile set, and a null argument clears it.
		this.profile = profile;
		
		Log.d(TAG, "Load profile start");
		
		// Retrieve server
		Server server = ServicesContext.getInstance().currentHouse;
		if (server == null)
			throw new NotConnectedException();
		
		// Execute everything inside a transaction
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			
			if (profile != null) {
				// Old rows are deleted before saving so no property from a previous profile
				// survives on this server.
				ProfilePropertiesTable.deleteByServer(db, server.id);
				ProfilePropertiesTable.saveProfileProperties(db, server.id, this.profile);
				ServerTable.updateProfileId(db, server.id, this.profile.id);

				// 1. Si la protection accès au groupe est active
				loadAuthorizedGroupList(server, db);
				
				// 2. Mise a jour des orders
				String orderMode;
				if (this.profile != null)
					orderMode = this.profile.properties.get(ProfilePropertyEnum.ORDER_MODE_V2.ordinal());
				else
					orderMode = "2";
				
				// camList and seqList are built here, before any sorting, so mode "1" reorders
				// only the DEVICE list.
				List<DataObjectLight> objList = DataObjectTable.getAllDataObjectLight(db, server.id);
				List<DataObjectLight> camList = new ArrayList<DataObjectLight>();
				List<DataObjectLight> seqList = new ArrayList<DataObjectLight>();
				for (DataObjectLight obj : objList) {
					if (obj.dataObjectType == DataObjectTypeEnum.CAMERA)
						camList.add(obj);
					else if (obj.dataObjectType == DataObjectTypeEnum.SEQUENCE)
						seqList.add(obj);
				}
				
				// Mode "2" writes the same orders as applyAlphabeticalOrder.
				if ("2".equals(orderMode)) {
					DataObjectTable.saveOrder(db, objList, server.id, DeviceOrderType.DEVICE);
					DataObjectTable.saveOrder(db, camList, server.id, DeviceOrderType.CAMERA);
					DataObjectTable.saveOrder(db, seqList, server.id, DeviceOrderType.SEQUENCE);
					DataObjectTable.saveGroupCustomOrder(db, server.id, null);
					DataObjectTable.precalculateMenuOrder(db, server.fkRootGroup, server.id);
				} else if ("1".equals(orderMode)) {
					// Objects of different types are ranked by category order, with a null order
					// counting as -1, then by name when categories match; same-type objects are
					// ranked by name with null names first. Example: a category with null order
					// (-1) sorts before one with order 3.
					Collections.sort(objList, new Comparator<DataObjectLight>() {
						@Override
						public int compare(DataObjectLight lhs, DataObjectLight rhs) {
							if (lhs == null && rhs != null)
								return -1;
							else if (lhs != null && rhs == null)
								return 1;
							else if (lhs == null && rhs == null)
								return 0;
							else if (lhs.objectType != rhs.objectType) {
								CategoryEnum catLeft = ItemTypeEnum.getById(lhs.objectType).category;
								CategoryEnum catRight = ItemTypeEnum.getById(rhs.objectType).category;
								
								if (catLeft != catRight) {
									Integer valLeft = catLeft.getOrder() == null ? -1 : catLeft.getOrder();
									Integer valRight = catRight.getOrder() == null ? -1 : catRight.getOrder();
									return valLeft.compareTo(valRight);
								} else
									return lhs.objectName.compareTo(rhs.objectName);								
							} else {
								if (lhs.objectName == null && rhs.objectName != null)
									return -1;
								else if (lhs.objectName != null && rhs.objectName == null)
									return 1;
								else if (lhs.objectName == null && rhs.objectName == null)
									return 0;
								else
									return lhs.objectName.compareTo(rhs.objectName);	
							}
						}
					});
					DataObjectTable.saveOrder(db, objList, server.id, DeviceOrderType.DEVICE);
					DataObjectTable.saveOrder(db, camList, server.id, DeviceOrderType.CAMERA);
					DataObjectTable.saveOrder(db, seqList, server.id, DeviceOrderType.SEQUENCE);
					DataObjectTable.saveGroupCustomOrder(db, server.id, null);
					DataObjectTable.precalculateMenuOrder(db, server.fkRootGroup, server.id);			
				} else if ("4".equals(orderMode)) {
					// Mode "4" reads the custom order from XML stored in CUSTOM_SORT; the DEVICE
					// order is still saved from the unsorted list first.
					String xmlString = profile.properties.get(ProfilePropertyEnum.CUSTOM_SORT.ordinal());
					
					DataObjectTable.saveOrder(db, objList, server.id, DeviceOrderType.DEVICE);
					
					// Map "<type>_<id>" keys to database ids
					Map<String, Integer> technicalIdMap = new HashMap<String, Integer>();
					for(DataObjectLight obj:objList) {
						technicalIdMap.put(obj.getKey(), obj.id);
					}
					
					Map<Integer, String> devicesCustomOrder = new HashMap<Integer, String>();
					List<Integer> camerasCustomOrder = new ArrayList<Integer>();
					List<Integer> sequencesCustomOrder = new ArrayList<Integer>();
						
					XmlPullParser parser = Xml.newPullParser();
					try {
						parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
						parser.setInput(new ByteArrayInputStream(xmlString.getBytes()),"UTF-8");
						
						// The first nextTag reaches the root element and the second its first
						// child, which must be Groups; expected shape is root, then Groups,
						// Cameras and Sequences in that order.
						parser.nextTag();
						parser.nextTag();
						
						parser.require(XmlPullParser.START_TAG, null, "Groups");

						// The loop ends at the first tag that is not a Group start, normally the
						// Groups end tag.
						while ((parser.nextTag() == XmlPullParser.START_TAG) && parser.getName().equals("Group")) {
							String parentId = parser.getAttributeValue(null, "id");
							Integer idParent = technicalIdMap.get(new StringBuilder().append("1_").append(parentId).toString());
							StringBuilder content = new StringBuilder();
							// An end tag has the same depth as its start tag, so the inner loop
							// stops on this Group's end tag; each child is stepped over with two
							// nextTag calls, so children must be empty elements.
							int startDepth = parser.getDepth();
							parser.nextTag();
							while (parser.getDepth() != startDepth) {
								String id = parser.getAttributeValue(null, "id");
								String name = parser.getName();
								// Any other element name keeps type 0, so its key starts with
								// "0_".
								int type = 0;
								
								if (name.equals("Group"))
									type = DataObjectTypeEnum.GROUP;
								else if (name.equals("Camera"))
									type = DataObjectTypeEnum.CAMERA;
								else if (name.equals("Device"))
									type = DataObjectTypeEnum.DEVICE;
								else if (name.equals("Sequence"))
									type = DataObjectTypeEnum.SEQUENCE;
								
								// Example: Group id "7" with children Device and Camera both
								// resolved gives parent key "1_7" and content "a;b;" where a and b
								// are their database ids; unresolved children are only logged.
								Integer idDevice = technicalIdMap.get(new StringBuilder().append(type).append("_").append(id).toString());
								if (idDevice != null) {
									content.append(idDevice)
										   .append(";");
								}
								else
									Log.w(TAG, new StringBuilder().append("unknown device id ").append(type).append("_").append(id).toString());
								
								parser.nextTag();
								parser.nextTag();
							}

							// Groups with no resolved child or an unresolved parent are left out
							// of the map.
							if (content.length() > 0 && idParent != null)
								devicesCustomOrder.put(idParent, content.toString());

						}
						
						parser.nextTag();
						parser.require(XmlPullParser.START_TAG, null, "Cameras");
						parser.nextTag();
						// An empty Cameras element puts the parser on its end tag, whose name is
						// "Cameras", so the loop does not run.
						while (parser.getName().equals("Camera")) {
							String urn = parser.getAttributeValue(null, "id");
							Integer id = technicalIdMap.get(new StringBuilder().append("5_").append(urn).toString());
							if (id != null ) {
								// Unknown cameras are skipped silently, whereas unknown sequences
								// below are logged.
								camerasCustomOrder.add(technicalIdMap.get(new StringBuilder().append("5_").append(urn).toString()));
							}
							parser.nextTag();
							parser.nextTag();
						}

						parser.nextTag(); 
						parser.require(XmlPullParser.START_TAG, null, "Sequences");
						parser.nextTag();
						while (parser.getName().equals("Sequence")) {
							String urn = parser.getAttributeValue(null, "id");
							Integer id = technicalIdMap.get(new StringBuilder().append("2_").append(urn).toString());
							
							if(id == null)
								Log.e(TAG, new StringBuilder().append("2_").append(urn).append(" not found").toString());
							else
								sequencesCustomOrder.add(id);
							
							parser.nextTag();
							parser.nextTag();
						}
					} catch (XmlPullParserException e) {
						Log.e(TAG, "Error parsing custom order", e);
					} catch (IOException e) {
						Log.e(TAG, "Error parsing custom order", e);
					}

					
					DataObjectTable.saveGroupCustomOrder(db, server.id, devicesCustomOrder);
					DataObjectTable.precalculateMenuOrder(db, server.fkRootGroup, server.id);
					
					// Cameras missing from the XML are appended after the listed ones, except SIP
					// cameras; with no listed camera, the plain camList order is used and SIP
					// cameras stay in it.
					if (camerasCustomOrder.size() > 0) {
						/* fill the last with unranked cameras */
						for (DataObjectLight camera : camList)
							if (!camerasCustomOrder.contains(camera.id) && camera.objectType != ItemTypeEnum.SIP_CAMERA.id)
								camerasCustomOrder.add(camera.id);
						DataObjectTable.saveOrderFromId(db, camerasCustomOrder, server.id, DeviceOrderType.CAMERA);
					} else
						DataObjectTable.saveOrder(db, camList, server.id, DeviceOrderType.CAMERA);
									
					// Unlike cameras, sequences missing from the XML are not appended to a
					// non-empty custom list.
					if (sequencesCustomOrder.size() > 0) 
						DataObjectTable.saveOrderFromId(db, sequencesCustomOrder, server.id, DeviceOrderType.SEQUENCE);
					else 
						DataObjectTable.saveOrder(db, seqList, server.id, DeviceOrderType.SEQUENCE);
				}
					
				// Runs for every order mode, including unknown ones that write no orders. The flag
				// is only changed on the in-memory profile; the properties were already saved
				// above, so the stored copy keeps its value.
				List<String> idList = DataObjectTable.getIdListByTypes(db, server.id, ItemTypeEnum.ALARM_CONTROL, ItemTypeEnum.ALARM_ZONE,
						ItemTypeEnum.ALARM_SENSOR, ItemTypeEnum.GLOBAL_ALARM_CONTROL);
				if (idList == null || idList.size() == 0)
					this.profile.properties.put(ProfilePropertyEnum.DISPLAY_SECURITY_MENU_ITEM.ordinal(), "0");
				
				db.setTransactionSuccessful();
				
				Log.d(TAG, "Load profile end");
			} else {
				// Applique le tri alpha
				applyAlphabeticalOrder(server, db);
				db.setTransactionSuccessful();
			}
		} finally {
			if (db != null)
				db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}
	
	@Override
	public List<String> getAuthorizeGroupList() {
		// Returns the field itself, null when group protection is off.
		return this.authorizedGroupList;
	}
	
	@Override
	public boolean isProtectSettingsEnabled() {
		// No profile gives null, which maps to false.
		Boolean result = parseBoolean(ProfilePropertyEnum.PROTECT_SETTINGS);
		return result == null ? false : result;
	}

	@Override
	public boolean isProtectGroupEnabled() {
		Boolean result = parseBoolean(ProfilePropertyEnum.PROTECT_DEFAULT_GROUP);
		return result == null ? false : result;
	}

	@Override
	public String getProtectionPassword() {
		// Returns the PASSWORD property as stored, or null without a profile.
		return profile == null ? null : profile.properties.get(ProfilePropertyEnum.PASSWORD.ordinal());
	}

	@Override
	public boolean isProfileEnabled() throws NotConnectedException {
		return this.profile != null;
	}

	@Override
	public Profile getCurrentProfile() {
		return this.profile;
	}

	@Override
	public void chooseCurrentProfile(int profileId) throws NotConnectedException {
		ServerConnector connector = getContext().currentConnector;
		if (connector == null)
			throw new NotConnectedException();
		// If the connector returns null here, loadProfile clears the profile and applies
		// alphabetical order.
		Profile chosenProfile = connector.getProfile(profileId);
		loadProfile(chosenProfile);
	}

	@Override
	public  void reloadCurrentProfile() throws NotConnectedException {
		// Fetches the profile again by id and reruns loadProfile, which rewrites every order;
		// without a profile this does nothing.
		if (this.profile != null)
			chooseCurrentProfile(this.profile.id);
	}
	
	@Override
	public List<Profile> getAllProfile() {
		return this.profileList;
	}

	
	/**
	 * Null without a profile; otherwise true unless the value is exactly "0" or "False". A missing
	 * property, "", "false" or "no" all give true.
	 */
	private Boolean parseBoolean(ProfilePropertyEnum propEnum)	{
		return this.profile == null ? null 
				: !"0".equals(this.profile.properties.get(propEnum.ordinal())) && !"False".equals(this.profile.properties.get(propEnum.ordinal())); 
	}
	
	/**
	 * The default applies only when no profile is loaded; a loaded profile lacking the property
	 * reads true even when the default is false, as for PROTECT_CLIENT.
	 */
	private boolean parseBoolean(ProfilePropertyEnum propEnum, boolean defaultValue) {
		Boolean prop = parseBoolean(propEnum);
		if (prop != null)
			defaultValue = prop ? true : false;
		return defaultValue;
	}

	@Override
	public boolean showDashboardShortcut() {
		return parseBoolean(ProfilePropertyEnum.DISPLAY_OVERVIEW_MENU_ITEM, true);
	}

	@Override
	public boolean showDevicesShortcut() {
		return parseBoolean(ProfilePropertyEnum.DISPLAY_GROUPS_MENU_ITEM, true);
	}

	@Override
	public boolean showFavoritesShortcut() {
		return parseBoolean(ProfilePropertyEnum.DISPLAY_FAVORITES_BUTTON_MODE, true);
	}

	@Override
	public boolean showAutomationsShortcut() {
		return parseBoolean(ProfilePropertyEnum.DISPLAY_SEQUENCE_MENU_ITEM, true);
	}

	@Override
	public boolean showCamerasShortcut() {
		return parseBoolean(ProfilePropertyEnum.DISPLAY_CAMERA_MENU_ITEM, true);
	}

	@Override
	public boolean showSecurityShortcut() {
		return parseBoolean(ProfilePropertyEnum.DISPLAY_SECURITY_MENU_ITEM, true);
	}

	@Override
	public boolean showSettingsShortcut() {
		return parseBoolean(ProfilePropertyEnum.DISPLAY_SETTINGS_MENU_ITEM, true);
	}

	@Override
	public boolean showEnergyMenu() {
		Boolean prop = parseBoolean(ProfilePropertyEnum.DISPLAY_ENERGY_MENU_ITEM);
		// Same result as parseBoolean with a true default.
		return prop == null || prop;
	}

	@Override
	public boolean showMultienergyOnDashboard() {
		boolean result = false;
		// The presence check is needed because parseBoolean reads a missing property as true; here
		// a missing property gives false.
		if (showEnergyMenu() && this.profile != null && profile.properties.get(ProfilePropertyEnum.DISPLAY_MULTIENERGY_ON_DASHBOARD.ordinal()) != null) {
			Boolean prop = parseBoolean(ProfilePropertyEnum.DISPLAY_MULTIENERGY_ON_DASHBOARD);
			result = prop == null || prop;
		}
		return result;
	}


	@Override
	public int getDashboardCameraWidgetSwitchDelayInSeconds() {
		// Falls back to 20 with no profile or no property; a non-numeric value makes parseInt
		// throw NumberFormatException.
		if (this.profile != null) {
			String delay = this.profile.properties.get(ProfilePropertyEnum.TIME_DISPLAY_FOR_WIDGET_ITEM.ordinal());
			if (delay != null)
				return Integer.parseInt(delay);
		}
		return 20;
	}

	@Override
	public List<String> getDashboardCameraList() {
		// Three outcomes: null with no profile, an empty property or a parse error before the root
		// check; an empty list when IsDisplayed is not "true"; otherwise the Urn of every Camera
		// start tag after the root. A parse error mid-scan returns the partial list.
		List<String> urnList = null;
		if (this.profile != null) {
			// Check is added camera are displayed on dashboard
			String xmlStringCameraList = this.profile.properties.get(ProfilePropertyEnum.CAMERAS_DASHBOARD.ordinal());
			if (xmlStringCameraList != null && !xmlStringCameraList.equals("")) {
				ByteArrayInputStream is = null;
				try {
					is = new ByteArrayInputStream(xmlStringCameraList.getBytes());
					final XmlPullParser parser = Xml.newPullParser();
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					parser.setInput(is, "UTF-8");
					parser.nextTag();
					parser.require(XmlPullParser.START_TAG, null, "Cameras");
					// Boolean.parseBoolean ignores case and gives false for a missing attribute.
					Boolean isDisplayed = Boolean.parseBoolean(parser.getAttributeValue(null, "IsDisplayed"));
					if (!isDisplayed)
						urnList = Collections.emptyList();
					else {
						urnList = new ArrayList<String>();

						// Every remaining event is scanned, so Camera elements at any depth count,
						// and one without Urn adds null.
						while (parser.next() != XmlPullParser.END_DOCUMENT) {
							if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Camera"))
								urnList.add(parser.getAttributeValue(null, "Urn"));
						}
					}
				} catch (XmlPullParserException e) {
					Log.e(TAG, "Parsing authorized dashboard camera list", e);
				} catch (IOException e) {
					Log.e(TAG, "Parsing authorized dashboard camera list", e);
				} finally {
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
						Log.e(TAG, "Parsing authorized dashboard camera list", e);
					}
				}
			}
		}
		return urnList;
	}

	@Override
	public boolean preventScreenLock() {
		// Always false, whatever the profile says.
		return false;
	}

	@Override
	public boolean handleSecurityNotification() {
		return parseBoolean(ProfilePropertyEnum.DISPLAY_SECURITY_NOTIFICATIONS, true);
	}

	@Override
	public boolean handleDoorphoneNotification() {
		return parseBoolean(ProfilePropertyEnum.DISPLAY_DOORPHONE_NOTIFICATIONS, true);
	}

	@Override
	public boolean handleSequenceNotification() {
		return parseBoolean(ProfilePropertyEnum.DISPLAY_SEQUENCE_NOTIFICATIONS, true);
	}

	/**
	 * Both a house and a connector are required; several public methods rely on this to throw
	 * NotConnectedException.
	 */
	private ServicesContext getContext() throws NotConnectedException {
		ServicesContext result = ServicesContext.getInstance();
		if (result.currentHouse == null || result.currentConnector == null)
			throw new NotConnectedException();
		
		return result;
	}

	@Override
	public boolean isConfirmationEnabled() {
		return parseBoolean(ProfilePropertyEnum.CONFIRMATIONS, true);
	}

	@Override
	public boolean isProtectStartupEnabled() {
		return parseBoolean(ProfilePropertyEnum.PROTECT_CLIENT, false);
	}

	@Override
	public boolean isProtectShutdownEnabled() {
		return parseBoolean(ProfilePropertyEnum.PROTECT_CLIENT_EXIT, false);
	}

	@Override
	public boolean isDeviceConfigAllowed() {
		return parseBoolean(ProfilePropertyEnum.ALLOW_SEQUENCE_EDITION, true);
	}

	@Override
	public DeviceOrderEnum getOrderMode() {
		// ALPHA without a profile; otherwise whatever getByName returns for ORDER_MODE_V2.
		return this.profile == null ? DeviceOrderEnum.ALPHA : DeviceOrderEnum.getByName(this.profile.properties.get(ProfilePropertyEnum.ORDER_MODE_V2.ordinal()));
	}

	@Override
	public FavoriteButtonModeEnum getFavoriteButtonMode() {
		return this.profile == null ? FavoriteButtonModeEnum.SHOW_ALL : FavoriteButtonModeEnum.getByName(this.profile.properties.get(ProfilePropertyEnum.DISPLAY_FAVORITES_BUTTON_MODE.ordinal()));
	}

	@Override
	public ViewModeEnum getDevicesDefaultViewMode() {
		// RIBBON without a profile; otherwise whatever getByLocalId returns for
		// DEFAULT_VIEW_GROUP.
		ViewModeEnum result = ViewModeEnum.RIBBON;
		if (this.profile != null)
			result = ViewModeEnum.getByLocalId(this.profile.properties.get(ProfilePropertyEnum.DEFAULT_VIEW_GROUP.ordinal()));
		return result;
	}
	
	@Override
	public boolean showCamerasOnDashboard() {
		// Reads only the IsDisplayed attribute parsed as in getDashboardCameraList; no profile, an
		// empty property or a parse error gives false.
		boolean result = false;
		// Check is added camera are displayed on dashboard
		if (this.profile != null) {
			String xmlStringCameraList = this.profile.properties.get(ProfilePropertyEnum.CAMERAS_DASHBOARD.ordinal());
			if (xmlStringCameraList != null && !xmlStringCameraList.equals("")) {
				ByteArrayInputStream is = null;
				try {
					is = new ByteArrayInputStream(xmlStringCameraList.getBytes());
					final XmlPullParser parser = Xml.newPullParser();
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					parser.setInput(is, "UTF-8");
					parser.nextTag();
					parser.require(XmlPullParser.START_TAG, null, "Cameras");
					Boolean isDisplayed = Boolean.parseBoolean(parser.getAttributeValue(null, "IsDisplayed"));
					if (!isDisplayed)
						result = false;
					else
						result = true;
				} catch (XmlPullParserException e) {
					Log.e(TAG, "Parsing authorized dashboard camera list", e);
				} catch (IOException e) {
					Log.e(TAG, "Parsing authorized dashboard camera list", e);
				} finally {
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
						Log.e(TAG, "Parsing authorized dashboard camera list", e);
					}
				}
				
			}
		}
		return result;
	}
	
	@Override
	public void updateProfile(Profile profil) throws NotConnectedException {
		ServerConnector conn = getContext().currentConnector;
		// Only sends the profile through the connector; this.profile and the stored properties are
		// not changed here.
		conn.updateProfile(profil);
	}

	@Override
	public String getBackgroundResource(Group group) {
		// Avec un profil, le fond du groupe est prioritaire, sinon le fond du profil
		if (this.profile != null) {
			// With a profile, a non-empty group background wins, otherwise the profile's
			// BACKGROUND_ID; without a profile the group path or null is returned.
			if ((group != null && group.backgroundPath != null && group.backgroundPath.length() != 0) || profile == null)
				return group.backgroundPath;
			else
				return this.profile.properties.get(ProfilePropertyEnum.BACKGROUND_ID.ordinal());
		}
		else
			return group != null ? group.backgroundPath : null;
	}
	
	@Override
	public LanguageEnum getLanguage() {
		// AUTOMATIC without a profile; otherwise whatever getByCode returns for LANGUAGE.
		return this.profile == null ? LanguageEnum.AUTOMATIC : LanguageEnum.getByCode(this.profile.properties.get(ProfilePropertyEnum.LANGUAGE.ordinal()));
	}

	@Override
	public Boolean isAMPMFormat() {
		// Returns the nullable Boolean, so callers can tell no profile (null) apart from a false
		// setting.
		return parseBoolean(ProfilePropertyEnum.AM_PM_MODE);
	}
}
