/*
 * Answers read-only queries about the current house's items (groups, devices, cameras, sequences,
 * presets, categories) from the local SQLite store. Nearly every query method reads the current
 * house or connector from the ServicesContext singleton, opens the database through
 * DatabaseManager inside a try, hands the work to DataObjectTable, GroupChildTable or PresetTable,
 * and closes the database in a finally block. When no house is selected, some methods throw
 * NotConnectedException while others quietly return an empty collection or null. Capability checks
 * such as isMutable, isCameraLive and rgbPresetsCanBeChanged look only at the server type reported
 * by ConnectionService. Energy lists are re-sorted with one shared comparator that groups
 * electric, water and gas meters.
 */
package com.welvera.android.domovea.builtin.services.items;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.GroupChild;
import com.welvera.android.domovea.builtin.bo.Preset;
import com.welvera.android.domovea.builtin.bo.RankedObject;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.persistence.DatabaseManager;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.persistence.dao.GroupChildTable;
import com.welvera.android.domovea.builtin.persistence.dao.PresetTable;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.settings.SearchFilter;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.utils.text.TextHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemsServiceImpl implements ItemsService {
	/**
	 * Log tag for the start and stop debug lines in getAllRankedGroup.
	 */
	private static final String TAG = ItemsServiceImpl.class.getSimpleName();
	
    /**
     * Item types queried by getDeviceWithMeasureList, which getMeasureList then narrows by history
     * type. The first six entries are the same types getTemperatureSensorList asks for.
     */
    public static final ItemTypeEnum[] MEASURE_TYPES = {
            ItemTypeEnum.TEMPERATURE_SENSOR,
            ItemTypeEnum.WEATHER_STATION,
            ItemTypeEnum.HEATING_COOLING_THERMOSTAT,
            ItemTypeEnum.THERMOSTAT
            , ItemTypeEnum.MIXED_COMMAND_THERMOSTAT
            , ItemTypeEnum.GENERIC_THERMOSTAT_DEVICE,
            ItemTypeEnum.WIND_SPEED_SENSOR,
            ItemTypeEnum.HUMIDITY_SENSOR,
            ItemTypeEnum.CO2_SENSOR,
            ItemTypeEnum.LUMINOSITY_SENSOR,
            ItemTypeEnum.ELECTRIC_METER,
            ItemTypeEnum.ELECTRICAL_ENERGY,
            ItemTypeEnum.PRODUCTION_ELECTRIC_METER,
            ItemTypeEnum.PULSE_ELECTRIC_METER,
            ItemTypeEnum.SUB_ELECTRIC_METER,
            ItemTypeEnum.MIXED_ELECTRIC_METER,
            ItemTypeEnum.GAS_METER,
            ItemTypeEnum.WATER_METER,
            ItemTypeEnum.ELECTRICAL_POWER
    };
    /**
     * Static, so a single comparator instance, and with it a single Collator, serves every
     * energy-list sort.
     */
    private static Comparator<DataObject> energyDeviceComparator = 
			new Comparator<DataObject>() {

        // Collator for the default locale, created once when the class is initialised.
        private Collator collator = Collator.getInstance();

        // Objects of the same type are ordered by name with a locale-aware Collator, objects of
        // different types by weight. Two types with the same weight are ordered by type id, so
        // different electric meter types are grouped by type rather than sorted by name against
        // each other.
        @Override public int compare(DataObject lhs, DataObject rhs) {
            int result = 0;
            if (lhs.objectType == rhs.objectType) {
                result = collator.compare(lhs.objectName, rhs.objectName);
            } else {
            	// The weight comparison is negated so that a higher weight sorts first. For
            	// example, lhs WATER_METER (2) against rhs GAS_METER (1): compareTo gives 1,
            	// negated to -1, so the water meter comes first.
            	result = -getTypeWeight(lhs).compareTo(getTypeWeight(rhs));
            	if (result == 0) {
            		// Example: ELECTRIC_METER against SUB_ELECTRIC_METER both weigh 3, so the
            		// weight result is 0 and the smaller type id wins.
            		result = Integer.compare(lhs.objectType, rhs.objectType);
            	}
            }
            return result;
        }
        
        private Integer getTypeWeight(DataObject dataObject) {
        		Integer weight;
        		// objectType must map to an enum constant, because switching on a null enum throws
        		// NullPointerException.
        		switch (ItemTypeEnum.getById(dataObject.objectType)) {
			case ELECTRICAL_ENERGY:
			case ELECTRICAL_POWER:
			case ELECTRIC_METER:
			case PRODUCTION_ELECTRIC_METER:
			case SUB_ELECTRIC_METER:
			case PULSE_ELECTRIC_METER:
			case MIXED_ELECTRIC_METER:
				weight = 3;
				break;
			case WATER_METER:
				weight = 2;
				break;
			case GAS_METER:
				weight = 1;
				break;
			// Every other type weighs 0 and sorts last. This includes ELECTRICAL_TARIFF, which
			// getEnergyDeviceList asks for, so tariffs come after gas meters.
			default:
				weight = 0;
			}
        		return weight;
        }
    };
    
	private final Context context;
	
	/**
	 * Source of the active search filter used by search.
	 */
	private final SettingsService settingsService;
	/**
	 * Reports the server type, which is the only input to the capability checks below.
	 */
	private final ConnectionService connectionService;
	
	

	public ItemsServiceImpl(Context context, SettingsService settingsService,
			ConnectionService connectionService) {
			this.context = context;
		this.settingsService = settingsService;
		this.connectionService = connectionService;
	}

	@Override
	public Group getRootGroup() throws NotConnectedException {
		Server currentHouse = ServicesContext.getInstance().currentHouse;
		if (currentHouse == null) {
			throw new NotConnectedException();
		}
		Group result;
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			result = DataObjectTable.getRootGroup(db, currentHouse.id);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return result;
	}

	@Override
	public List<DataObject> getDirectChildren(DataObject group, 
			List<Integer> types, DeviceOrderType orderType) {
		List<DataObject> returnList=Collections.emptyList();
		if (group!=null) {
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				returnList = DataObjectTable.getDirectChildren(db, group.id, types, orderType);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return returnList;
	}

	@Override
	public DataObject getDataObjectById(Integer id) {		
		DataObject object;
		if (id == null) {
			object = null;
		} else {
		    try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				object = DataObjectTable.getDataObjectById(db, id);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}	
		return object;
	}

	@Override
	public List<DataObject> getListByType(DeviceOrderType orderType, ItemTypeEnum... types) {
		List<DataObject> returnList=Collections.emptyList();
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			if (types!=null && ServicesContext.getInstance().currentHouse != null) {
				returnList=DataObjectTable.getListByTypes(db, ServicesContext.getInstance().currentHouse.id, orderType, types);
			}
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return returnList;
	}

	@Override
	public <T> List<T> getListByType(DeviceOrderType orderType, Class<T> type, ItemTypeEnum... types) {
		List<T> returnList=new ArrayList<T>();
		for (DataObject dataObject : getListByType(orderType, types)) {
			if (type.isAssignableFrom(dataObject.getClass())) {
				returnList.add(type.cast(dataObject));
			}
		}
		return returnList;
	}

	@Override
	public List<DataObject> search(String searchStr, int defaultGroupId) {
		List<DataObject> returnList=new ArrayList<DataObject>();
		if (ServicesContext.getInstance().currentHouse != null) {
			String normalizedStr = TextHelper.normalize(searchStr);
			SearchFilter searchFilter = settingsService.getCurrentSearchFilter();			
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				returnList=DataObjectTable.search(db, normalizedStr, ServicesContext.getInstance().currentHouse.id, searchFilter, defaultGroupId);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return returnList;
	}

	@Override
	public List<Preset> getCameraPresets(int cameraId) {
		List<Preset> returnList=Collections.emptyList();
		if (ServicesContext.getInstance().currentHouse != null) {
			try {
				returnList = PresetTable.getByCameraId(DatabaseManager.getInstance().openDatabase(), cameraId);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return returnList;
	}

	@Override
	public boolean isMutable(Device device) {
		return (ItemTypeEnum.getById(device.objectType) == ItemTypeEnum.AUDIO_ZONE)
			   && connectionService.getServerType() == ServerType.LOCAL_ICE;
	}

	@Override
	public boolean isCameraLive(Camera camera) {
		return connectionService.getServerType() == ServerType.LOCAL_ICE;
	}

	@Override
	public Camera getCameraByUrn(String urn) {
		Camera result = null;
		if (urn == null) {
			result = null;
		} else {
			Server server = ServicesContext.getInstance().currentHouse;
			if (server != null) {
				try {
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					result = (Camera) DataObjectTable.getByUrn(
										db,
										urn,
										5,
										server.id);
				} finally {
					DatabaseManager.getInstance().closeDatabase();
				}
			}
		}
		return result;
	}

	@Override
	public Device getDeviceByUrn(String urn) {
		Device result = null;
		if (urn == null) {
			result = null;
		} else {
			Server server = ServicesContext.getInstance().currentHouse;
			if (server != null) {
				try {
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					result = (Device) DataObjectTable.getByUrn(
										db,
										urn,
										4,
										server.id);
				} finally {
					DatabaseManager.getInstance().closeDatabase();
				}
			}
		}
		return result;
	}
	@Override
	public DataObject getDataObjectByUrn(String urn, int dataObjectType) {
		DataObject result = null;
		if (urn == null) {
			result = null;
		} else {
			Server server = ServicesContext.getInstance().currentHouse;
			if (server != null) {
				try {
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					result = DataObjectTable.getByUrn(
										db,
										urn,
										dataObjectType,
										server.id);
				} finally {
					DatabaseManager.getInstance().closeDatabase();
				}
			}
		}
		return result;
	}

	@Override
	public Map<DataObject.Key, DataObject> getDataObjectByKeys(List<DataObject.Key> keys) {
		Map<DataObject.Key, DataObject> result = new HashMap<DataObject.Key, DataObject>();
		Server server = ServicesContext.getInstance().currentHouse;
		if (server != null) {
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				for (DataObject.Key key : keys) {
					DataObject obj = DataObjectTable.getByUrn(db, key.dataObjectId, key.dataObjectType, server.id);
					if (obj != null) {
						result.put(key, obj);
					}
				}
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return result;
	}

	// For Group only
	@Override
	public List<DataObject> getAllChildren(DataObject group) {
		List<DataObject> resultList=Collections.emptyList();
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			resultList = new ArrayList<DataObject>(getAllChildren(db, group));
			// Collections.sort is stable, so equal deviceOrder values keep traversal order. For
			// example, orders 3, 1, 3 become 1, 3, 3, with the two 3s in their original relative
			// order.
			Collections.sort(resultList, new Comparator<DataObject>() {
				@Override
				public int compare(DataObject lhs, DataObject rhs) {
					int result;
					if (lhs.deviceOrder == rhs.deviceOrder) {
						result = 0;
					} else if (lhs.deviceOrder < rhs.deviceOrder) {
						result = -1;
					} else {
						result = 1;
					}
					return result;
				}				
			});
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return resultList;
	}

	// Data object types of groups, devices, cameras and sequences
	private static final List<Integer> ALL_TYPES_BUT_STATUS=new ArrayList<Integer>();
	static {
		ALL_TYPES_BUT_STATUS.add(DataObjectTypeEnum.GROUP);
		ALL_TYPES_BUT_STATUS.add(DataObjectTypeEnum.DEVICE);
		ALL_TYPES_BUT_STATUS.add(DataObjectTypeEnum.CAMERA);
		ALL_TYPES_BUT_STATUS.add(DataObjectTypeEnum.SEQUENCE);
	}

	/**
	 * A LinkedHashSet keeps first-insertion order and merges entries that are equal under
	 * DataObject's equals. All direct children are added before the descendants of each child
	 * group are appended.
	 */
	private Set<DataObject> getAllChildren(SQLiteDatabase db, DataObject group) {
		Set<DataObject> resultList=new LinkedHashSet<DataObject>();
		List<DataObject> tempList=DataObjectTable.getDirectChildren(db,group.id, ALL_TYPES_BUT_STATUS, DeviceOrderType.NONE);
		resultList.addAll(tempList);
		for(DataObject obj:tempList) {
			// Recursion follows only children whose dataObjectType is GROUP, and the cast assumes
			// those rows were loaded as Group instances.
			if(obj.dataObjectType==DataObjectTypeEnum.GROUP) {
				resultList.addAll(getAllChildren(db, (Group)obj));
			}
		}
		return resultList;
	}

	// For Group only
	@Override
	public List<DataObject> getAllChildrenByType(DataObject group, ItemTypeEnum... types) {
	    List<DataObject> result=Collections.emptyList();
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			List<GroupChild> groupChilds = GroupChildTable.getAllGroupChild(db);
			List<Integer> objectIds = getChilds(groupChilds, group.id);
			result = DataObjectTable.getListByIdAndTypes( db, objectIds, false, types);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return result;
	}

    	@Override
	public List<DataObject> getAllChildrenByTypeOrdered(DataObject group, ItemTypeEnum... types) {
    		List<DataObject> result=Collections.emptyList();
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			List<GroupChild> groupChilds = GroupChildTable.getAllGroupChild(db);
			List<Integer> objectIds = getChilds(groupChilds, group.id);
			result = DataObjectTable.getListByIdAndTypes( db, objectIds, true, types);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return result;
    	}
    	
    	@Override
    	public List<CategoryEnum> getChildrenCategories(DataObject group) {
    		Set<CategoryEnum> categories = new HashSet<CategoryEnum>();
    		String categoriesStr = ((Group)group).metadata.get(MetadataEnum.GROUP_CHILDREN_CATEGORIES.id);
    		for (CategoryEnum category : CategoryEnum.values()) {
    			if (categoriesStr.contains(";" + category.ordinal() + ";")) {
    				categories.add(category);
    			}
		    }
    		// Each constant is visited once, so the set only fixes the element type; the order of
    		// the returned list follows HashSet iteration, not declaration order.
    		return new ArrayList<>(categories);
    	}

    @Override
	public Map<DataObject, List<Group>> getDirectParents(List<DataObject> childs, boolean removeFavoriteRoot) {
		Map<DataObject, List<Group>> result = new HashMap<>();
		try {
			result = DataObjectTable.getDirectParents(DatabaseManager.getInstance().openDatabase(), childs);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		if (removeFavoriteRoot && ServicesContext.getInstance().currentHouse != null) {
			int favoriteRootId = ServicesContext.getInstance().currentHouse.fkFavoriteRoot;
			for ( List<Group> parentList : result.values() ) {
				for (Iterator<Group> iterator = parentList.iterator(); iterator.hasNext();) {
					Group group = iterator.next();
					if (group.id == favoriteRootId) {
						// Only the first matching parent is removed. The loop breaks right after
						// the list.remove call, so the iterator is never advanced over the
						// modified list and no ConcurrentModificationException occurs.
						parentList.remove(group);
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	public List<Group> getDirectParents(DataObject child, boolean removeFavoriteRoot) {
		return getDirectParents(Collections.singletonList(child), removeFavoriteRoot).get(child);
	}

    /**
     * Computes the transitive descendants of groupId by fixed-point iteration. It seeds the result
     * with groupId, repeatedly scans the links and adds the child of any link whose parent is
     * already in the result, and stops after a pass that adds nothing. Links already used are
     * removed from the caller's list. Example: with links 1→2, 2→3, 4→5 in that order and groupId
     * 1, the first pass adds 2 and 3 and the second pass adds nothing, giving [2, 3].
     */
    private List<Integer> getChilds(List<GroupChild> groupChilds, Integer groupId) {
		List<Integer> result = new ArrayList<Integer>(groupChilds.size());
		result.add(groupId);
		for (;;) {
			int lastResultSize = result.size();
			for (Iterator<GroupChild> iter = groupChilds.iterator(); iter.hasNext();) {
				GroupChild groupChild = iter.next();
				if (result.contains(groupChild.parentId)) {
					result.add(groupChild.businessObjectId);
					iter.remove();
				}
			}
			if (result.size() == lastResultSize) {
				break;
			}
		}
		// groupId is an Integer, so this calls remove(Object) and drops the seed entry, not the
		// element at that index.
		result.remove(groupId);
		return result;
	}

	@Override
	public List<DataObject> getCameraList() {
		return getListByType(DeviceOrderType.CAMERA, ItemTypeEnum.IP_CAMERA, ItemTypeEnum.PTZ_CAMERA);
	}

	@Override
	public List<DataObject> getCameraAndSipList() {
		return getListByType(DeviceOrderType.CAMERA, ItemTypeEnum.IP_CAMERA, ItemTypeEnum.PTZ_CAMERA, ItemTypeEnum.SIP_CAMERA);
	}
	
	@Override
	public List<DataObject> getTemperatureSensorList() {
		return getListByType(DeviceOrderType.NONE,
				ItemTypeEnum.TEMPERATURE_SENSOR,
				ItemTypeEnum.WEATHER_STATION,
				ItemTypeEnum.HEATING_COOLING_THERMOSTAT,
				ItemTypeEnum.THERMOSTAT,
				ItemTypeEnum.MIXED_COMMAND_THERMOSTAT,
				ItemTypeEnum.GENERIC_THERMOSTAT_DEVICE);
	}

	@Override
	public List<DataObject> getWeatherStationList() {
		return getListByType(DeviceOrderType.NONE,	ItemTypeEnum.WEATHER_STATION);
	}
	
	@Override
	public List<DataObject> getSecurityDeviceList() {
		return getListByType(DeviceOrderType.NONE,
				ItemTypeEnum.ALARM_CONTROL,
				ItemTypeEnum.ALARM_ZONE, 
				ItemTypeEnum.ALARM_SENSOR,
				ItemTypeEnum.GLOBAL_ALARM_CONTROL);
	}

	@Override
	public List<DataObject> getEnergyDeviceList() {
		List<DataObject> energyDeviceList = getListByType(DeviceOrderType.DEVICE,
				ItemTypeEnum.ELECTRIC_METER,
				ItemTypeEnum.ELECTRICAL_ENERGY,
				ItemTypeEnum.ELECTRICAL_POWER,
				ItemTypeEnum.ELECTRICAL_TARIFF,
				ItemTypeEnum.MIXED_ELECTRIC_METER,
				ItemTypeEnum.PRODUCTION_ELECTRIC_METER,
				ItemTypeEnum.PULSE_ELECTRIC_METER,
				ItemTypeEnum.SUB_ELECTRIC_METER,
				ItemTypeEnum.WATER_METER,
				ItemTypeEnum.GAS_METER);
		Collections.sort(energyDeviceList, energyDeviceComparator);
		return energyDeviceList;
	}
	

	@Override
	public List<Device> getEnergyDeviceListForGroup(Group group) {
		List<?> deviceList = getAllChildrenByType(group, 
				ItemTypeEnum.ELECTRIC_METER,
				ItemTypeEnum.ELECTRICAL_ENERGY,
				ItemTypeEnum.ELECTRICAL_POWER,
				ItemTypeEnum.PRODUCTION_ELECTRIC_METER,
				ItemTypeEnum.SUB_ELECTRIC_METER,
				ItemTypeEnum.PULSE_ELECTRIC_METER,
				ItemTypeEnum.MIXED_ELECTRIC_METER,
				ItemTypeEnum.WATER_METER,
				ItemTypeEnum.GAS_METER);
		// The unchecked cast does not check elements, so it relies on every object returned for
		// these types being a Device.
		@SuppressWarnings("unchecked")
		List<Device> result = (List<Device>)deviceList;
		Collections.sort(result, energyDeviceComparator);
		return result;
	}
	
	@Override
	public List<DataObject> getDeviceWithMeasureList() {
		return getListByType(DeviceOrderType.NONE, MEASURE_TYPES);
	}

	@Override
	public Device getDefaultGlobalAlarmControl() {
		List<Device> alarmControlList = getListByType(DeviceOrderType.NONE, Device.class,
				ItemTypeEnum.GLOBAL_ALARM_CONTROL);
		return alarmControlList.size() > 0 ? alarmControlList.get(0) : null;
	}

	@Override
	public boolean useSecurityCode(Device obj) throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		if (connector == null) {
			throw new NotConnectedException();
		}
		return connector.getServerType() == ServerType.WEB || "LocalAndRemote".equals(obj.metadata.get(MetadataEnum.SECURITY_CODE_SCOPE.id));
	}
	
	@Override
	public boolean houseStatusExist(HouseStatusEnum houseStatus) throws NotConnectedException {
		boolean exists;
		if (houseStatus==null) {
			exists = false;
		} else {
			Server server = ServicesContext.getInstance().currentHouse;
			if (server == null) {
				throw new NotConnectedException();
			}
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				exists = DataObjectTable.houseStatusExists(db, server.id, houseStatus.id);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return exists;
	}

	@Override
	public List<DataObject> getMeasureList(MeasureHistoryType measureHistoryType) {
		List<DataObject> measureDevices = new ArrayList<>();
		List<DataObject> temperatureDevices = getDeviceWithMeasureList();
		for (DataObject device : temperatureDevices) {
			if (device instanceof Device && ((Device) device).hasMeasureHistory(measureHistoryType)) {
				measureDevices.add(device);
			}
		}
		return measureDevices;
	}
	@Override
	public List<RankedObject<Group>> getAllRankedGroup() throws NotConnectedException {
		Log.d(TAG, "Start getAllRankedGroup");
		List<RankedObject<Group>> resultList = new ArrayList<RankedObject<Group>>();
		Server currentHouse = ServicesContext.getInstance().currentHouse;
		if (currentHouse == null) {
			throw new NotConnectedException();
		}
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			Group group = DataObjectTable.getRootGroup(db, currentHouse.id);
			List<Integer> idList = GroupChildTable.getChildrenIdFromRoot(db, group.id);
			resultList = DataObjectTable.getGroupChildrenOrderedForMenu(db, idList);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		Log.d(TAG, "Stop getAllRankedGroup");
		return resultList;
	}
	
	
	@Override
	public List<Sequence> getSequencesForOccurences(List<SequenceOccurence> occurences) throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;
		if (connector == null  || server == null) {
			throw new NotConnectedException();
		}
		List<BaseIdentifier> sequenceIdList = new ArrayList<BaseIdentifier>();
		for (SequenceOccurence occurence : occurences) {
			sequenceIdList.add(connector.getSequenceIdForOccurence(occurence));
		}
		List<Sequence> resultList=new ArrayList<Sequence>();
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			for (BaseIdentifier id : sequenceIdList) {
				resultList.add((Sequence)DataObjectTable.getByUrn(db, id.objectIdentifier,
										2, server.id));
			}
				
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return resultList;
	}

	@Override
	public boolean hasSequences() throws NotConnectedException {
		Server house = ServicesContext.getInstance().currentHouse;
		if (house == null) {
			throw new NotConnectedException();
		}
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			return DataObjectTable.hasSequences(db, house.id);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	@Override
	public boolean rgbPresetsCanBeChanged() {
		return connectionService.getServerType() == ServerType.LOCAL_ICE;
	}
}
