/*
 * Links a child business object to a parent group id with a position, and carries the three ints
 * through a Parcel after the Entity fields.
 */
package com.welvera.android.domovea.builtin.bo;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupChild extends Entity {

    public int order;
    public int parentId;
    public int businessObjectId;

    public static final Parcelable.Creator<GroupChild> CREATOR = new Parcelable.Creator<GroupChild>() {
        public GroupChild createFromParcel(Parcel in) {
            return new GroupChild(in);
        }

        public GroupChild[] newArray(int size) {
            return new GroupChild[size];
        }
    };

    public GroupChild() {
    }

    /**
     * Takes the parent id first and the item id second; order stays 0.
     */
    public GroupChild(int parentId, int itemId) {
        this.businessObjectId = itemId;
        this.parentId = parentId;
    }

    /**
     * Reads order, parentId and businessObjectId in the same order writeToParcel writes them.
     */
    protected GroupChild(Parcel in) {
        super(in);
        order = in.readInt();
        parentId = in.readInt();
        businessObjectId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(order);
        dest.writeInt(parentId);
        dest.writeInt(businessObjectId);
    }
}
