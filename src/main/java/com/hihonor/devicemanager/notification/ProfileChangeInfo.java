/*
 * Wraps a list of Parcelable change entries and parcels it with writeList and readList. These
 * record each element's class, so a mix of element types survives the round trip. The private
 * Parcel constructor starts from a fresh ArrayList and fills it in place, while the public
 * constructor keeps the caller's list exactly as given.
 */
package com.hihonor.devicemanager.notification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProfileChangeInfo implements Parcelable {
    /**
     * This initial empty list is replaced by both constructors, so it never survives construction.
     */
    private List<Parcelable> allChangedInfo = new ArrayList<>();

    public ProfileChangeInfo(List<Parcelable> allChangedInfo) {
        this.allChangedInfo = allChangedInfo;
    }

    private ProfileChangeInfo(Parcel in) {
        this.allChangedInfo = new ArrayList<>();
        // Element classes are resolved with this class's loader, so each element class must be
        // reachable through it.
        in.readList(this.allChangedInfo, getClass().getClassLoader());
    }

    public static final Parcelable.Creator<ProfileChangeInfo> CREATOR =
            new Parcelable.Creator<ProfileChangeInfo>() {
                @Override
                public ProfileChangeInfo createFromParcel(Parcel in) {
                    return new ProfileChangeInfo(in);
                }

                @Override
                public ProfileChangeInfo[] newArray(int size) {
                    return new ProfileChangeInfo[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    public List getAllChangedInfo() {
        return this.allChangedInfo;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(this.allChangedInfo);
    }
}
