/*
 * A client's auth answer that cannot be changed once built. It travels as an int followed by a
 * string, and CREATOR rebuilds it through the private Parcel constructor.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A client's answer to an auth request: the action (0 rejects) and the code entered.
 */
public class AuthenticationInfo implements Parcelable {
    /**
     * Parcel readers call this to rebuild the object on the receiving side, for example when it
     * arrives as an AIDL argument.
     */
    public static final Parcelable.Creator<AuthenticationInfo> CREATOR = new Parcelable.Creator<AuthenticationInfo>() {
        @Override
        public AuthenticationInfo createFromParcel(Parcel in) {
            return new AuthenticationInfo(in);
        }

        @Override
        public AuthenticationInfo[] newArray(int size) {
            return new AuthenticationInfo[size];
        }
    };

    private int authAction;
    /**
     * May be null, for example when the client rejects the request; writeString and readString
     * carry null through unchanged.
     */
    private String authCode;

    public AuthenticationInfo(int authAction, String authCode) {
        this.authAction = authAction;
        this.authCode = authCode;
    }

    /**
     * Reads the action, then the code, mirroring writeToParcel. Changing one order without the
     * other would put the int of the next field into the wrong place.
     */
    private AuthenticationInfo(Parcel in) {
        authAction = in.readInt();
        authCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(authAction);
        dest.writeString(authCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAuthAction() {
        return authAction;
    }

    public String getAuthCode() {
        return authCode;
    }
}
