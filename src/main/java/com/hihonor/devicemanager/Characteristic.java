/*
 * Identifies a BLE characteristic by its service UUID, its characteristic UUID and an access type
 * taken from the TYPE_ constants. The class passes these values between processes as a Parcelable.
 * getHashValue turns the UUID strings into a hash value.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ble 特征
 *
 */
public class Characteristic implements Parcelable {
    public static final String TAG = Characteristic.class.getSimpleName();

    /**
     * Codes for uuidType are 0 for read, 1 for write without response, 2 for write, 3 for notify
     * and 4 for indicate. Nothing checks uuidType against these values.
     */
    public static int TYPE_WRITE_NO_RESP = 1;

    public static int TYPE_WRITE = 2;

    public static int TYPE_NOTIFY = 3;

    public static int TYPE_INDICATE = 4;
    public static int TYPE_READ = 0;

    public int uuidType;

    public String serviceUUID;

    public String chrctUUID;

    private String desUUID;

    public Characteristic() {

    }

    /**
     * Characteristic Construction Method
     *
     * @param serviceUUID serviceUUID
     * @param chrctUUID chrctUUID
     * @param uuidType uuidType
     */
    public Characteristic(String serviceUUID, String chrctUUID, int uuidType) {
        this.serviceUUID = serviceUUID;
        this.chrctUUID = chrctUUID;
        this.uuidType = uuidType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is serviceUUID, chrctUUID, uuidType. The Parcel constructor must read in
        // the same order, and desUUID is not written.
        dest.writeString(this.serviceUUID);
        dest.writeString(this.chrctUUID);
        dest.writeInt(this.uuidType);
    }

    /**
     * getHashValue
     *
     * @return hashValue.
     */
    public int getHashValue() {
        // Null parts are joined as the text null. desUUID is not set anywhere in this class, so
        // for example serviceUUID "s" and chrctUUID "c" hash the string "scnull".
        String cacheString = serviceUUID + chrctUUID + desUUID;
        return cacheString.hashCode();
    }

    protected Characteristic(Parcel in) {
        this.serviceUUID = in.readString();
        this.chrctUUID = in.readString();
        this.uuidType = in.readInt();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Characteristic createFromParcel(Parcel source) {
            return new Characteristic(source);
        }

        @Override
        public Characteristic[] newArray(int size) {
            return new Characteristic[size];
        }
    };
}
