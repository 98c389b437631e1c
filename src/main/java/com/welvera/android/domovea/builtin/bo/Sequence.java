/*
 * Sequence data object whose constructor tags it SEQUENCE and whose CREATOR rebuilds it from a
 * Parcel through DataObject's reading constructor.
 */
package com.welvera.android.domovea.builtin.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

/**
 * dataObjectType 2. It adds no fields, so its Parcel holds only DataObject's part.
 */
public class Sequence extends DataObject {
    public Sequence() {
        super();
        this.dataObjectType = DataObjectTypeEnum.SEQUENCE;
    }

    protected Sequence(Parcel in) {
        super(in);
    }

    /**
     * Android looks up this public static CREATOR by name to unparcel a Sequence or an array of
     * them.
     */
    public static final Parcelable.Creator<Sequence> CREATOR = new Parcelable.Creator<Sequence>() {
        public Sequence createFromParcel(Parcel in) {
            return new Sequence(in);
        }

        public Sequence[] newArray(int size) {
            return new Sequence[size];
        }
    };
}
