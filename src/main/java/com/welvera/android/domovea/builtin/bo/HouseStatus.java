/*
 * A DataObject whose type is set to HOUSE_STATUS and which adds no fields, so its Parcel holds
 * only the base fields, read back through the super constructor.
 */
package com.welvera.android.domovea.builtin.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

public class HouseStatus extends DataObject {
    public HouseStatus() {
        super();
        this.dataObjectType = DataObjectTypeEnum.HOUSE_STATUS;
    }

    protected HouseStatus(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<HouseStatus> CREATOR = new Parcelable.Creator<HouseStatus>() {
        public HouseStatus createFromParcel(Parcel in) {
            return new HouseStatus(in);
        }

        public HouseStatus[] newArray(int size) {
            return new HouseStatus[size];
        }
    };
}
