package com.welvera.android.domovea.builtin.connector.data;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Identifer used by hbox web service / business object help interface.
 * 
 */
public class BaseIdentifier {
	/** Special identifier for a fake state.
	 * When using it in a state List, the Security status will be fired.
	 * <p/>
	 * This fake state is necessary because we must know the security status before querying for data states,
	 * in order to know if queries will succeed.
	 * */
	public static final BaseIdentifier SECURITY_STATUS_IDENTIFIER = new BaseIdentifier();
	static {
		// The sentinel is built with the no-arg constructor, so its fields are set here once, at
		// class load, before any code can read it.
		SECURITY_STATUS_IDENTIFIER.objectIdentifier = "SecurityStatus";
		SECURITY_STATUS_IDENTIFIER.teItemType = ItemTypeEnum.OTHER;
	}
	
	/** Object identifier
	 * ex: $mdl|sup1/ctrl0/res0/obj0$ */
	public String objectIdentifier;
	
	/** Object type */
	public ItemTypeEnum teItemType;
	
	public BaseIdentifier(String objectIdentifier, ItemTypeEnum teItemType) {
		this.objectIdentifier = objectIdentifier;
		this.teItemType = teItemType;
	}
	
	public BaseIdentifier() {
	}

	public void setTeItemType(int itemTypeCode) {
		teItemType = ItemTypeEnum.getById(itemTypeCode);
	}
	
	/**
	 * Parse a DataObject and creates a BaseIdentifier
	 * or return null if data object is null
	 */
	public static BaseIdentifier parse(DataObject dataObject) {
		if(dataObject == null) return null;
		else {
			BaseIdentifier result = new BaseIdentifier();
			result.objectIdentifier = dataObject.objectId;
			result.teItemType = ItemTypeEnum.getById(dataObject.objectType);
			return result;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((objectIdentifier == null) ? 0 : objectIdentifier.hashCode());
		// hashCode and equals both use objectIdentifier and teItemType, so identifiers work as map
		// keys and set members; a null objectIdentifier hashes as 0.
		result = prime * result + teItemType.id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BaseIdentifier other = (BaseIdentifier) obj;
		if (objectIdentifier == null) {
			if (other.objectIdentifier != null)
				return false;
		} else if (!objectIdentifier.equals(other.objectIdentifier))
			return false;
		// Enum constants are compared by identity.
		if (teItemType != other.teItemType)
			return false;
		return true;
	}
	
	/**
	 * One entry per input object, in input order; null DataObjects become null entries rather than
	 * being dropped.
	 */
	public static List<BaseIdentifier> extractBaseIdentiferList(List<DataObject> dataObjectList) {
		List<BaseIdentifier> baseIdentifierList = new ArrayList<BaseIdentifier>();
		for(DataObject dataObject : dataObjectList)
			baseIdentifierList.add(BaseIdentifier.parse(dataObject));
		
		return baseIdentifierList;
	}
}
