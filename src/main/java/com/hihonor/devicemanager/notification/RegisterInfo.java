/*
 * An immutable holder for one registration id string. It crosses process boundaries as a Parcel
 * containing only that string, written by writeToParcel and read back by the protected constructor
 * through CREATOR.
 */
package com.hihonor.devicemanager.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The type Register info.
 */
public class RegisterInfo implements Parcelable {
    public static final Creator<RegisterInfo> CREATOR = new Creator<RegisterInfo>() {
        @Override
        public RegisterInfo createFromParcel(Parcel in) {
            return new RegisterInfo(in);
        }

        @Override
        public RegisterInfo[] newArray(int size) {
            return new RegisterInfo[size];
        }
    };

    private final String registerId;

    public RegisterInfo(String registerId) {
        this.registerId = registerId;
    }

    protected RegisterInfo(Parcel in) {
        // Reads the single string written by writeToParcel; a null id written by writeString reads
        // back as null.
        this.registerId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRegisterId() {
        return this.registerId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.registerId);
    }
}
