/*
 * Entity subclass carrying an archive's ids, camera URN, date and resource info, with a
 * date-descending sort and parcel support. Parcel serialization writes the parent's state first,
 * then the date, three strings and the resource info, and the Parcel constructor reads them back
 * in that same order.
 */
package com.welvera.android.domovea.builtin.bo;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.AResourceInfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Class Archive
 */
public class Archive extends Entity {

    public String archiveId;
    public String notificationId;
    public String cameraURN;
    public Date archiveDate;
    public AResourceInfo resourceInfo;
    public int fkCameraId;

    public Archive() {
    }

    /**
     * Sorts the list in place, newest first, by negating the date comparison; every archive must
     * have a non-null archiveDate or compare throws.
     */
    public static void orderArchiveListByDateDesc(List<Archive> archiveList) {
        Collections.sort(
                archiveList,
                new Comparator<Archive>() {
                    public int compare(Archive archive1, Archive archive2) {
                        return -1 * archive1.archiveDate.compareTo(archive2.archiveDate);
                    }
                }
        );
    }

    @Override
    public boolean equals(Object object) {
        // Equality rests on archiveId alone, which must be non-null on the receiver.
        if (object instanceof Archive)
            // "Minimal" equality test
            return archiveId.equals(((Archive)object).archiveId);
        else
            return false;
    }

    // Parcelable

    public static final Parcelable.Creator<Archive> CREATOR = new Parcelable.Creator<Archive>()
    {
        public Archive createFromParcel(Parcel in)
        {
            return new Archive(in);
        }

        public Archive[] newArray(int size)
        {
            return new Archive[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The order of writes must match the reads in the Parcel constructor exactly, since a
        // Parcel holds no field names.
        super.writeToParcel(out, flags);

        out.writeSerializable(this.archiveDate);
        out.writeString(this.archiveId);
        out.writeString(this.notificationId);
        out.writeString(this.cameraURN);
        out.writeSerializable(this.resourceInfo);
    }

    protected Archive(Parcel in)
    {
        super(in);

        this.archiveDate = (Date)in.readSerializable();
        this.archiveId = in.readString();
        this.notificationId = in.readString();
        this.cameraURN = in.readString();
        this.resourceInfo = (AResourceInfo)in.readSerializable();
    }
}
