/*
 * Parcelable request to write a byte array to a characteristic on a node, which also carries the
 * write's outcome. setResult records an ErrorCode and sets isResultSet to true, and both travel in
 * the Parcel with the request. The bytes are written as an explicit length followed by
 * writeByteArray, and readData checks that length before allocating.
 */
package com.hihonor.devicemanager.device;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.Characteristic;
import com.hihonor.devicemanager.ErrorCode;
import com.hihonor.devicemanager.parcelabledata.ParcelableBoolean;

public class CharacteristicWriteRequest implements Parcelable {
    public Characteristic characteristic;
    public byte[] data;
    /**
     * Starts false in the public constructor and becomes true only in setResult.
     */
    private ParcelableBoolean isResultSet;
    public String nodeId;
    private ErrorCode writeResult;

    public static final Creator<CharacteristicWriteRequest> CREATOR = new Creator<CharacteristicWriteRequest>() {
        @Override
        public CharacteristicWriteRequest createFromParcel(Parcel parcel) {
            return new CharacteristicWriteRequest(parcel);
        }

        @Override
        public CharacteristicWriteRequest[] newArray(int size) {
            return new CharacteristicWriteRequest[size];
        }
    };
    private static final String TAG = "CharacteristicWriteRequest";

    public CharacteristicWriteRequest(String nodeId, Characteristic characteristic, byte[] bArr) {
        this.nodeId = nodeId;
        this.characteristic = characteristic;
        this.data = bArr;
        this.isResultSet = new ParcelableBoolean(false);
    }

    public ErrorCode getWriteResult() {
        return this.writeResult;
    }

    public boolean isResultSet() {
        return this.isResultSet.getVal();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel inParcel) {
        this.nodeId = inParcel.readString();
        this.characteristic = (Characteristic) inParcel.readParcelable(Characteristic.class.getClassLoader());
        this.data = readData(inParcel);
        this.writeResult = (ErrorCode) inParcel.readParcelable(ErrorCode.class.getClassLoader());
        this.isResultSet = (ParcelableBoolean) inParcel.readParcelable(ParcelableBoolean.class.getClassLoader());
    }

    public void setResult(ErrorCode errorCode) {
        this.writeResult = errorCode;
        this.isResultSet = new ParcelableBoolean(true);
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.nodeId);
        parcel.writeParcelable(this.characteristic, 0);
        byte[] bArr = this.data;
        // Null data is sent as length 0 plus an empty array, so the receiver gets an empty array
        // rather than null.
        int length = bArr == null ? 0 : bArr.length;
        parcel.writeInt(length);
        parcel.writeByteArray(bArr == null ? new byte[0] : bArr);
        parcel.writeParcelable(this.writeResult, 0);
        parcel.writeParcelable(this.isResultSet, 0);
    }

    protected CharacteristicWriteRequest(Parcel parcel) {
        this.nodeId = parcel.readString();
        this.characteristic = (Characteristic) parcel.readParcelable(Characteristic.class.getClassLoader());
        this.data = readData(parcel);
        this.writeResult = (ErrorCode) parcel.readParcelable(ErrorCode.class.getClassLoader());
        this.isResultSet = (ParcelableBoolean) parcel.readParcelable(ParcelableBoolean.class.getClassLoader());
    }

    private static byte[] readData(Parcel parcel) {
        int size = parcel.readInt();
        // Rejects negative sizes and sizes larger than the bytes left in the Parcel before
        // allocating; for example, a size of 1000 with 40 bytes remaining throws
        // BadParcelableException instead of creating a 1000-byte array.
        if (size < 0 || size > parcel.dataAvail()) {
            throw new BadParcelableException("Invalid data length: " + size);
        }
        byte[] bytes = new byte[size];
        // writeByteArray adds its own length prefix after the explicit one, and readByteArray
        // checks that prefix against bytes.length, so the two written lengths must agree.
        parcel.readByteArray(bytes);
        return bytes;
    }
}
