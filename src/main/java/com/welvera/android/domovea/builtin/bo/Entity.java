package com.welvera.android.domovea.builtin.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the business objects: the local database id, parcelled first by every subclass so that
 * objects can travel in intents and bundles.
 */
public class Entity implements Parcelable {

    public int id;

    public Entity() {
    }

    protected Entity(Parcel in) {
        id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses call this first and then write their own fields.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
    }
}
