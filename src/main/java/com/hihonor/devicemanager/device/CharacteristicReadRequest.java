/*
 * Parcelable request to read a characteristic on the node named by nodeId, carrying the
 * RemoteFuture that will receive the answer. Only the future's binder crosses the Parcel, so the
 * receiving process gets an IBinder proxy through which it can reach the future's getResult and
 * setResult transactions rather than a copy of the object.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.Characteristic;
import com.hihonor.devicemanager.RemoteFuture;

public class CharacteristicReadRequest implements Parcelable {
    private Characteristic characteristic;
    /**
     * Typed as IBinder rather than RemoteFuture because after unparceling it holds whatever
     * readStrongBinder returns, which in another process is a proxy and not the local future.
     */
    private IBinder future;
    private String nodeId;

    public static final Creator<CharacteristicReadRequest> CREATOR = new Creator<CharacteristicReadRequest>() {
        @Override
        public CharacteristicReadRequest createFromParcel(Parcel parcel) {
            return new CharacteristicReadRequest(parcel);
        }

        @Override
        public CharacteristicReadRequest[] newArray(int size) {
            return new CharacteristicReadRequest[size];
        }
    };
    private static final String TAG = "CharacteristicReadRequest";

    public CharacteristicReadRequest(String str, Characteristic characteristic, RemoteFuture remoteFuture) {
        this.nodeId = str;
        this.characteristic = characteristic;
        this.future = remoteFuture;
    }

    public Characteristic getCharacteristic() {
        return this.characteristic;
    }

    public IBinder getFuture() {
        return this.future;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // The order nodeId, characteristic, future must stay the same in the Parcel constructor
        // and in readFromParcel, or fields are read into the wrong slots.
        parcel.writeString(this.nodeId);
        parcel.writeParcelable(this.characteristic, 0);
        parcel.writeStrongBinder(this.future);
    }

    protected CharacteristicReadRequest(Parcel parcel) {
        this.nodeId = parcel.readString();
        this.characteristic = (Characteristic) parcel.readParcelable(Characteristic.class.getClassLoader());
        this.future = parcel.readStrongBinder();
    }

    /**
     * Refills an existing instance, reading the same three fields in the same order as the Parcel
     * constructor.
     */
    public void readFromParcel(Parcel inParcel) {
        this.nodeId = inParcel.readString();
        this.characteristic = (Characteristic) inParcel.readParcelable(Characteristic.class.getClassLoader());
        this.future = inParcel.readStrongBinder();
    }
}
