/*
 * A data object holding a metadata map of string flags, a background path and an optional custom
 * order, carried through a Parcel after the base fields. Its has... methods read capability flags
 * from the map. Static helpers sort group lists with the shared DataObject comparator and join
 * group names into one description string.
 */
package com.welvera.android.domovea.builtin.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Group extends DataObject {

    public HashMap<Integer, String> metadata = new HashMap<Integer, String>();
    public String backgroundPath;
    public String customOrder = null;

    public Group() {
        super();
        this.dataObjectType = DataObjectTypeEnum.GROUP;
    }

    /**
     * Reads metadata, backgroundPath and customOrder in the exact order writeToParcel writes them.
     */
    protected Group(Parcel in) {
        super(in);
		metadata = (HashMap<Integer, String>)in.readSerializable();
		backgroundPath = in.readString();
		customOrder = in.readString();
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    /**
     * Joins the object names with ", " and puts no separator after the last one; a null or empty
     * list gives "". Example: groups A, B and C yield "A, B, C".
     */
    public final static String getGroupListDescription(List<Group> groupList) {
        String description = "";
        if (groupList != null && groupList.size() != 0) {
            // The loop stops one short of the end, so the last name is appended after it without a
            // trailing separator.
            for (int i = 0; i < groupList.size() - 1; i++) {
                description += groupList.get(i).objectName;
                description += ", ";
            }
            description += groupList.get(groupList.size() - 1).objectName;
        }
        return description;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeSerializable(metadata);
        out.writeString(backgroundPath);
        out.writeString(customOrder);
    }

    /**
     * Only the exact lowercase string "true" counts; a missing key, null or "TRUE" gives false,
     * and each of the has... methods below follows the same rule for its own flag.
     */
    public boolean hasLight() {
        return "true".equals(metadata.get(MetadataEnum.GROUP_HAS_LIGHT.id));
    }

    public boolean hasShutter() {
        return "true".equals(metadata.get(MetadataEnum.GROUP_HAS_SHUTTER.id));
    }
    public boolean hasShutterWithStatus() {
        return "true".equals(metadata.get(MetadataEnum.GROUP_HAS_SHUTTER_WITH_STATUS.id));
    }

    public boolean hasEnergy() {
        return "true".equals(metadata.get(MetadataEnum.GROUP_HAS_ENERGY.id));
    }
    public boolean hasElectricDevices() {
        return "true".equals(metadata.get(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE.id));
    }
    public boolean hasWaterDevices() {
        return "true".equals(metadata.get(MetadataEnum.GROUP_HAS_WATER_DEVICE.id));
    }
    public boolean hasGasDevices() {
        return "true".equals(metadata.get(MetadataEnum.GROUP_HAS_GAS_DEVICE.id));
    }
    public boolean hasElectricDevicesWithMeasure() {
        return "true".equals(metadata.get(MetadataEnum.GROUP_HAS_ELECTRIC_DEVICE_WITH_ENERGY.id));
    }
    public boolean hasWaterDevicesWithMeasure() {
        return "true".equals(metadata.get(MetadataEnum.GROUP_HAS_WATER_DEVICE_WITH_ENERGY.id));
    }
    public boolean hasGasDevicesWithMeasure() {
        return "true".equals(metadata.get(MetadataEnum.GROUP_HAS_GAS_DEVICE_WITH_ENERGY.id));
    }

    /**
     * Sorts in place with standardComparator, so null entries end up last.
     */
    public static void orderGroupList(List<Group> l) {
        Collections.sort(l, DataObject.standardComparator);
    }
}
