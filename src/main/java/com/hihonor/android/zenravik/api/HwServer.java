/*
 * Describes the renderer a client connects to: a name, a uuid, an int point and an address. All
 * four are fixed at construction and parcelled in that order, and only the point has a getter.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The renderer a client is connected to; the point tells which protocol serves it.
 */
public class HwServer implements Parcelable {
    public static final Parcelable.Creator<HwServer> CREATOR = new Parcelable.Creator<HwServer>() {
        @Override
        public HwServer createFromParcel(Parcel in) {
            return new HwServer(in);
        }

        @Override
        public HwServer[] newArray(int size) {
            return new HwServer[size];
        }
    };

    private String name;
    private String uuid;
    private int point;
    private String address;

    public HwServer(String name, String uuid, int point, String address) {
        this.name = name;
        this.uuid = uuid;
        this.point = point;
        this.address = address;
    }

    /**
     * Must read the four fields in the order writeToParcel writes them; the uuid and address come
     * back null if they were null when written.
     */
    private HwServer(Parcel in) {
        name = in.readString();
        uuid = in.readString();
        point = in.readInt();
        address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(uuid);
        dest.writeInt(point);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPoint() {
        return point;
    }
}
