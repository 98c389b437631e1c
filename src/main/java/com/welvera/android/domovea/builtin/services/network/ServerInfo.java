package com.welvera.android.domovea.builtin.services.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A server found by discovery: its unique device name, its friendly name (the server's NetBIOS
 * name) and the address it answered from. Sorted by display name.
 */
public class ServerInfo implements Parcelable, Comparable<ServerInfo> {

    public final String udn;
    public final String friendlyName;
    public final String host;

    public ServerInfo(String udn, String friendlyName, String host) {
        this.udn = udn;
        this.friendlyName = friendlyName;
        this.host = host;
    }

    protected ServerInfo(Parcel in) {
        udn = in.readString();
        friendlyName = in.readString();
        host = in.readString();
    }

    /**
     * The friendly name, or the address when the server gave none.
     */
    public String getDisplayName() {
        return friendlyName != null && friendlyName.length() > 0 ? friendlyName : host;
    }

    @Override
    public int compareTo(ServerInfo another) {
        return getDisplayName().compareToIgnoreCase(another.getDisplayName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(udn);
        out.writeString(friendlyName);
        out.writeString(host);
    }

    public static final Parcelable.Creator<ServerInfo> CREATOR = new Parcelable.Creator<ServerInfo>() {
        public ServerInfo createFromParcel(Parcel in) {
            return new ServerInfo(in);
        }

        public ServerInfo[] newArray(int size) {
            return new ServerInfo[size];
        }
    };
}
