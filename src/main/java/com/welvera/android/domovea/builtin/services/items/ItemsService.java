/*
 * Declares the lookup and listing contract for DataObject items and their subtypes, such as
 * Device, Group, Camera, Sequence and Preset. Items can be found by parent, item type, ordering,
 * URN, id or key, and there are several yes-or-no checks. Some methods declare the checked
 * NotConnectedException, so their callers must catch or rethrow it.
 */
package com.welvera.android.domovea.builtin.services.items;

import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.Preset;
import com.welvera.android.domovea.builtin.bo.RankedObject;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;

import java.util.List;
import java.util.Map;

public interface ItemsService {
	
	public List<DataObject> getAllChildren(DataObject dataObject);
	
	public List<CategoryEnum> getChildrenCategories(DataObject dataObject);

	/**
	 * childToFind is varargs, so callers may pass zero, one or many ItemTypeEnum values. The list
	 * is typed DataObject whichever types are asked for.
	 */
	public List<DataObject> getAllChildrenByTypeOrdered(DataObject dataObject, ItemTypeEnum ... childToFind);
   
	public List<Group> getDirectParents(DataObject dataObject, boolean ordered);
	
	/**
	 * List form of the single-object overload. Results are keyed by each DataObject, so
	 * DataObject's equals and hashCode decide map lookups.
	 */
	public Map<DataObject, List<Group>> getDirectParents(final List<DataObject> dataObjects, boolean ordered);
	
	public List<Device> getEnergyDeviceListForGroup(Group group);
	
	/**
	 * Needs both a String URN and an int type code. Unlike getDeviceByUrn and getCameraByUrn, it
	 * returns the base DataObject type.
	 */
	public DataObject getDataObjectByUrn(String urn, int dataObjectType);
	
	/**
	 * The Class token fixes the element type T of the returned list. The non-generic overload with
	 * the same order and item-type arguments returns DataObject instead.
	 */
	public <T> List<T> getListByType(DeviceOrderType orderType, Class<T> type, ItemTypeEnum ... itemType);
	
	public List<DataObject> getAllChildrenByType(DataObject dataObject, ItemTypeEnum... itemTypes);

	public List<Sequence> getSequencesForOccurences(List<SequenceOccurence> occurencesById) throws NotConnectedException;

	public boolean houseStatusExist(HouseStatusEnum status) throws NotConnectedException;
	
	public List<RankedObject<Group>> getAllRankedGroup() throws NotConnectedException;

	public List<DataObject> search(String keyWord, int maxResults);

	public Group getRootGroup() throws NotConnectedException;

	public Camera getCameraByUrn(String urn);

	/**
	 * Takes the URN as an int, whereas getCameraByUrn takes a String.
	 */
	public List<Preset> getCameraPresets(int urn);

	public List<DataObject> getListByType(DeviceOrderType orderType,
			ItemTypeEnum... itemTypes);

	public List<DataObject> getDeviceWithMeasureList();

	public List<DataObject> getMeasureList(MeasureHistoryType historyType);

	public List<DataObject> getTemperatureSensorList();

	public List<DataObject> getEnergyDeviceList();

	public List<DataObject> getCameraList();

	public List<DataObject> getCameraAndSipList();

	public List<DataObject> getWeatherStationList();

	public List<DataObject> getSecurityDeviceList();

	/**
	 * Types are given as a List of Integer codes here, not as ItemTypeEnum values as in the other
	 * type filters.
	 */
	public List<DataObject> getDirectChildren(DataObject father, List<Integer> types, DeviceOrderType orderType);

	public DataObject getDataObjectById(Integer id);
	
	/**
	 * Batch lookup that maps each requested DataObject.Key, DataObject's nested Key type, to its
	 * DataObject.
	 */
	public Map<com.welvera.android.domovea.builtin.bo.DataObject.Key,DataObject> getDataObjectByKeys(final List<DataObject.Key> keys);

	public boolean isCameraLive(Camera camera);

	public boolean useSecurityCode(Device device) throws NotConnectedException;

	public Device getDefaultGlobalAlarmControl();

	public Device getDeviceByUrn(String urn);

	public boolean rgbPresetsCanBeChanged();

	public boolean hasSequences() throws NotConnectedException;

	public boolean isMutable(Device device);
}
