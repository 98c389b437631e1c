/*
 * Base type for the objects listed in a home view, holding their shared identity, display and
 * rights fields and moving them through an Android Parcel. Subclasses call the Parcel constructor
 * and writeToParcel through super, so the shared fields come first in the parcel and the subclass
 * fields follow. Static helpers sort lists with one shared comparator, scan lists for shutter or
 * lighting items, and drop devices flagged as excluded from group aggregation. When an object has
 * no description of its own, the description falls back to a comma-separated list of its parent
 * group names.
 */
package com.welvera.android.domovea.builtin.bo;

import android.os.Parcel;

import com.welvera.android.domovea.builtin.connector.common.BooleanUtils;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class DataObject extends Entity {

    /**
     * Map key pairing an object id with a data object type; two keys match when each part is equal
     * or both are null, and hashCode uses the same parts so equal keys hash alike.
     */
    public static class Key {
        public String dataObjectId;
        public Integer dataObjectType;

        public Key(String dataObjectId, Integer dataObjectType) {
            this.dataObjectId = dataObjectId;
            this.dataObjectType = dataObjectType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key key = (Key) o;

            if (dataObjectId != null ? !dataObjectId.equals(key.dataObjectId) : key.dataObjectId != null) {
                return false;
            }
            return dataObjectType != null ? dataObjectType.equals(key.dataObjectType) : key.dataObjectType == null;

        }

        @Override
        public int hashCode() {
            int result = dataObjectId != null ? dataObjectId.hashCode() : 0;
            result = 31 * result + (dataObjectType != null ? dataObjectType.hashCode() : 0);
            return result;
        }
    }


    public boolean visible;
    public String objectDescription;
    public String objectId;
    public String objectName;
    public int objectType;
    public int rights;
    public String iconPath;
    /**
     * Set by the Device, Group and HouseStatus constructors; standardComparator orders on it.
     */
    public int dataObjectType;
    public int fkServerId;
    public String uniqueId;



    public int deviceOrder;


    /**
     * Transient and not written by writeToParcel, so it does not come back from a Parcel.
     */
    public transient List<String> parentsId;

    /**
     * Identity rests on objectId and objectType only, matching equals; dataObjectType, the name
     * and the other fields play no part.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((objectId == null) ? 0 : objectId.hashCode());
        result = prime * result + objectType;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class check, so a Device and a Group with the same id and type are never equal.
        if (getClass() != obj.getClass())
            return false;
        DataObject other = (DataObject) obj;
        if (objectId == null) {
            if (other.objectId != null)
                return false;
        } else if (!objectId.equals(other.objectId))
            return false;
        if (objectType != other.objectType)
            return false;
        return true;
    }

    /**
     * Writes eight fields in a fixed order that the Parcel constructor reads back in the same
     * order, so adding or moving a field means changing both; fkServerId, uniqueId and deviceOrder
     * are not written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The boolean is stored as a byte 1 or 0, and the reader treats only 1 as true.
        out.writeByte((byte) (visible ? 1 : 0));
        out.writeString(objectDescription);
        out.writeString(objectId);
        out.writeString(objectName);
        out.writeInt(objectType);
        out.writeInt(rights);
        out.writeInt(dataObjectType);
        out.writeString(iconPath);
    }

    protected DataObject() {
        super();
    }

    protected DataObject(Parcel in) {
        super(in);
        visible = (in.readByte() == 1);
        objectDescription = in.readString();
        objectId = in.readString();
        objectName = in.readString();
        objectType = in.readInt();
        rights = in.readInt();
        dataObjectType = in.readInt();
        iconPath = in.readString();
    }

    /**
     * Sorts the caller's list in place.
     */
    public static void orderDataObjectList(List<DataObject> l) {
        Collections.sort(l, standardComparator);
    }

    /**
     * A single instance is shared by every caller; its Collator takes the default locale when it
     * is created.
     */
    public static Comparator<DataObject> standardComparator = new Comparator<DataObject>() {
        private Collator collator = Collator.getInstance();

        /**
         * Les groupes (type 1) passent en premier, puis les objets de type 6 ; les autres sont
         * triés par nom avec collator. Les null sont placés en fin de liste.
         */
        @Override
        public int compare(DataObject lhs, DataObject rhs) {
            int res = 1;
            if (lhs == null) {
                if (rhs == null) {
                    res = 0;
                } else {
                    res = 1;
                }
            } else {
                if (rhs == null) {
                    res = -1;
                } else {
                    // XOR holds only when exactly one side is a group: a group against a device
                    // gives -1 and a device against a group gives 1. Two groups or two non-groups
                    // fall through to the shortcut test and then to name order.
                    if (lhs.dataObjectType == DataObjectTypeEnum.GROUP ^ rhs.dataObjectType == DataObjectTypeEnum.GROUP) {
                        res = lhs.dataObjectType == DataObjectTypeEnum.GROUP ? -1 : 1;
                    } else if (lhs.dataObjectType == DataObjectTypeEnum.SHORTCUT ^ rhs.dataObjectType == DataObjectTypeEnum.SHORTCUT) {
                        res = lhs.dataObjectType == DataObjectTypeEnum.SHORTCUT ? -1 : 1;
                    } else {
                        // Locale-aware name order, for example "Cuisine" before "Salon".
                        res = collator.compare(lhs.objectName, rhs.objectName);
                    }
                }
            }
            return res;
        }
    };

    /**
     * Stops at the first item whose type category is SHUTTER; an empty list returns false.
     */
    public static boolean containsShutter(List<DataObject> list) {
        boolean res = false;
        for (DataObject item : list) {
            if (ItemTypeEnum.getById(item.objectType).category == CategoryEnum.SHUTTER) {
                res = true;
                break;
            }
        }
        return res;
    }
    /**
     * Same scan as containsShutter, but for the LIGHTNINGS category.
     */
    public static boolean containsLights(List<DataObject> list) {
        boolean res = false;
        for (DataObject item : list) {
            if (ItemTypeEnum.getById(item.objectType).category == CategoryEnum.LIGHTNINGS) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Removes entries through the iterator, which avoids a ConcurrentModificationException; items
     * that are not Device are always kept.
     */
    public static void filterGroupAggregationExclusion(List<DataObject> devices) {
        Iterator<DataObject> iter = devices.iterator();
        while (iter.hasNext()) {
            DataObject child = iter.next();
            if (child instanceof Device) {
                Device device = (Device) child;
                if (BooleanUtils.parseBoolean(device.metadata.get(MetadataEnum.GROUP_AGGREGATION_EXCLUSION.id))) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Sorts the given list in place as a side effect, then joins the names, and returns null when
     * groups is null. Example: groups named "Kitchen" and "Attic" give "Attic, Kitchen".
     */
    public String getParentsDescription(List<Group> groups) {
        String description = null;
        if (groups != null) {
            Group.orderGroupList(groups);
            description = Group.getGroupListDescription(groups);
        }
        return description;
    }

    /**
     * The object's own description wins when it is non-empty; otherwise, when groups is given, the
     * parent group names are used. When groups is null, a null or empty description is returned as
     * it is.
     */
    public String getDescription(List<Group> groups) {
        String description = objectDescription;
        if ((description == null || description.length() == 0) && groups != null) {
            description = getParentsDescription(groups);
        }
        return description;
    }

    /**
     * True for the four alarm item types; every other type gives false.
     */
    public boolean isSecurityDevice() {
        return objectType == ItemTypeEnum.ALARM_CONTROL.id
                || objectType == ItemTypeEnum.ALARM_SENSOR.id
                || objectType == ItemTypeEnum.ALARM_ZONE.id
                || objectType == ItemTypeEnum.GLOBAL_ALARM_CONTROL.id;
    }

    @Override
    public String toString() {
        return objectName;
    }
}
