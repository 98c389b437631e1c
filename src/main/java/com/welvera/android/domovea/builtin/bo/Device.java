/*
 * A data object that adds a group exclusion flag, a URN and an integer-keyed metadata map, carried
 * through a Parcel after the base fields. The measure history methods turn a MeasureHistoryType
 * into a metadata key and then read that key from the map. hasMeasureHistory tests whether the key
 * is present, getMeasureHistoryId parses its value as an integer, and clearMeasures removes all
 * nine measure keys.
 */
package com.welvera.android.domovea.builtin.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;

import java.util.HashMap;

public class Device extends DataObject {

    public boolean excludedFromGroup;
    /**
     * Keys are MetadataEnum ids and values are strings; measure entries hold decimal text that
     * getMeasureHistoryId parses.
     */
    public HashMap<Integer, String> metadata = new HashMap<Integer, String>();
    public String urn;

    /**
     * Used by Android to rebuild a Device from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public Device() {
        super();
        this.dataObjectType = DataObjectTypeEnum.DEVICE;
    }

    /**
     * Reads the base fields first through super, then the three Device fields in the same order
     * writeToParcel writes them.
     */
    protected Device(Parcel in) {
        super(in);
        excludedFromGroup = (in.readByte() == 1);
        // The map travels as a single Serializable object and is cast back to the HashMap type
        // writeToParcel stored.
        metadata = (HashMap<Integer, String>) in.readSerializable();
        urn = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte((byte) (excludedFromGroup ? 1 : 0));
        out.writeSerializable(metadata);
        out.writeString(urn);

    }

    /**
     * Maps each measure type to its metadata key and reports whether the device holds that key.
     * NONE gives false without touching the map, and any value not listed throws
     * IllegalStateException.
     */
    public boolean hasMeasureHistory(MeasureHistoryType measureHistoryType) {
        MetadataEnum meta;
        switch (measureHistoryType) {
            case ELECTRICAL_CONSUMPTION:
                meta = MetadataEnum.MEASURE_ELECTRICAL_CONSUMPTION_ID;
                break;
            case ELECTRICAL_PRODUCTION:
                meta = MetadataEnum.MEASURE_ELECTRICAL_PRODUCTION_ID;
                break;
            case WIND_SPEED:
                meta = MetadataEnum.MEASURE_WIND_SPEED_ID;
                break;
            case LUMINOSITY:
                meta = MetadataEnum.MEASURE_LUMINOSITY_ID;
                break;
            case TEMPERATURE:
                meta = MetadataEnum.MEASURE_TEMPERATURE_ID;
                break;
            case HUMIDITY:
                meta = MetadataEnum.MEASURE_HUMIDITY_ID;
                break;
            case CO2:
                meta = MetadataEnum.MEASURE_CO2_ID;
                break;
            case WATER:
                meta = MetadataEnum.MEASURE_WATER_ID;
                break;
            case GAS:
                meta = MetadataEnum.MEASURE_GAS_ID;
                break;
            case NONE:
                meta = null;
                break;
            default:
                throw new IllegalStateException("Unhandled measureHistoryType : "+measureHistoryType);
        }
        // Tests presence only, so a key mapped to null or to an empty string still counts as true.
        return meta==null?false:metadata.containsKey(meta.id);
    }

    /**
     * Uses the same type-to-key mapping as hasMeasureHistory but has no NONE branch, so NONE
     * reaches default and throws IllegalStateException.
     */
    public Integer getMeasureHistoryId(MeasureHistoryType measureHistoryType) {
        MetadataEnum meta;
        switch (measureHistoryType) {
            case ELECTRICAL_CONSUMPTION:
                meta = MetadataEnum.MEASURE_ELECTRICAL_CONSUMPTION_ID;
                break;
            case ELECTRICAL_PRODUCTION:
                meta = MetadataEnum.MEASURE_ELECTRICAL_PRODUCTION_ID;
                break;
            case WIND_SPEED:
                meta = MetadataEnum.MEASURE_WIND_SPEED_ID;
                break;
            case LUMINOSITY:
                meta = MetadataEnum.MEASURE_LUMINOSITY_ID;
                break;
            case TEMPERATURE:
                meta = MetadataEnum.MEASURE_TEMPERATURE_ID;
                break;
            case HUMIDITY:
                meta = MetadataEnum.MEASURE_HUMIDITY_ID;
                break;
            case CO2:
                meta = MetadataEnum.MEASURE_CO2_ID;
                break;
            case WATER:
                meta = MetadataEnum.MEASURE_WATER_ID;
                break;
            case GAS:
                meta = MetadataEnum.MEASURE_GAS_ID;
                break;
            default:
                throw new IllegalStateException("Unhandled measureHistoryType : "+measureHistoryType);
        }
        // A missing key passes null to Integer.parseInt, which throws NumberFormatException, so
        // callers check hasMeasureHistory first. Example: a stored "42" returns 42.
        return meta==null?null:Integer.parseInt(metadata.get(meta.id));
    }

    /**
     * Removes the nine measure keys that the two lookups above map to and leaves every other
     * metadata entry in place; afterwards hasMeasureHistory returns false for each measure type.
     */
    public void clearMeasures() {
        metadata.remove(MetadataEnum.MEASURE_CO2_ID.id);
        metadata.remove(MetadataEnum.MEASURE_ELECTRICAL_CONSUMPTION_ID.id);
        metadata.remove(MetadataEnum.MEASURE_ELECTRICAL_PRODUCTION_ID.id);
        metadata.remove(MetadataEnum.MEASURE_HUMIDITY_ID.id);
        metadata.remove(MetadataEnum.MEASURE_LUMINOSITY_ID.id);
        metadata.remove(MetadataEnum.MEASURE_TEMPERATURE_ID.id);
        metadata.remove(MetadataEnum.MEASURE_WIND_SPEED_ID.id);
        metadata.remove(MetadataEnum.MEASURE_GAS_ID.id);
        metadata.remove(MetadataEnum.MEASURE_WATER_ID.id);
    }
}
