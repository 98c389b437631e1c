/*
 * Shortcut data object: the constructor tags it with the SHORTCUT data object type and item type,
 * and the Parcel code carries groupObjectId after DataObject's fields.
 */
package com.welvera.android.domovea.builtin.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

/**
 * dataObjectType 6: a link, placed in one group, to another group whose objectId is
 * groupObjectId.
 */
public class Shortcut extends DataObject {

    public String groupObjectId;

    public Shortcut() {
        super();
        this.dataObjectType = DataObjectTypeEnum.SHORTCUT;
        this.objectType = ItemTypeEnum.SHORTCUT.id;
    }

    protected Shortcut(Parcel in) {
        super(in);
        groupObjectId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel constructor reads groupObjectId right after super(in), so this write must
        // stay after super.writeToParcel; changing either order breaks unparcelling.
        super.writeToParcel(out, flags);
        out.writeString(groupObjectId);
    }

    /**
     * Android uses this CREATOR to rebuild Shortcuts from a Parcel.
     */
    public static final Parcelable.Creator<Shortcut> CREATOR = new Parcelable.Creator<Shortcut>() {
        public Shortcut createFromParcel(Parcel in) {
            return new Shortcut(in);
        }

        public Shortcut[] newArray(int size) {
            return new Shortcut[size];
        }
    };
}
