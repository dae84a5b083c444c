/*
 * Carries a characteristic's type and service UUID across binder calls such as
 * IDataBus.sendMessageExMLink. writeToParcel writes the int type and then the string, and CREATOR
 * reads them back in that same order, so the two must change together.
 */
package com.hihonor.hwddmp.servicebus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A characteristic of the sheer (BLE) route that a message goes through: its type and service UUID.
 */
public class MLCharacteristic implements Parcelable {
    public static final Creator<MLCharacteristic> CREATOR = new Creator<MLCharacteristic>() {
        @Override
        public MLCharacteristic createFromParcel(Parcel in) {
            // Reads in writeToParcel's order, int first and then the string, which may come back
            // null if null was written.
            return new MLCharacteristic(in.readInt(), in.readString());
        }

        @Override
        public MLCharacteristic[] newArray(int size) {
            return new MLCharacteristic[size];
        }
    };

    private final int type;
    private final String sUuid;

    public MLCharacteristic(int type, String sUuid) {
        this.type = type;
        this.sUuid = sUuid;
    }

    public int getType() {
        return type;
    }

    public String getSUUID() {
        return sUuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(sUuid);
    }
}
