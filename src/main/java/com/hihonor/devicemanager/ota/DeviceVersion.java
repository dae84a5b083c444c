/*
 * A value object that pairs a version string with its description. It can be changed through plain
 * setters and is parcelled as two strings, version first and then description. equals and hashCode
 * both use exactly these two fields through Objects, so null fields compare equal to null. Two
 * instances holding the same strings are interchangeable as map keys or set members until a setter
 * changes one of them.
 */
package com.hihonor.devicemanager.ota;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class DeviceVersion implements Parcelable {
    private String version;

    private String description;

    public DeviceVersion() {
    }

    public DeviceVersion(String version, String description) {
        this.version = version;
        this.description = description;
    }

    protected DeviceVersion(Parcel in) {
        this.version = in.readString();
        this.description = in.readString();
    }

    public static final Creator<DeviceVersion> CREATOR = new Creator<DeviceVersion>() {
        @Override
        public DeviceVersion createFromParcel(Parcel in) {
            return new DeviceVersion(in);
        }

        @Override
        public DeviceVersion[] newArray(int size) {
            return new DeviceVersion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass instead of using instanceof means a subclass instance is never equal
        // to a plain DeviceVersion, even when both fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeviceVersion that = (DeviceVersion) o;
        return Objects.equals(this.version, that.version) && Objects.equals(this.description, that.description);
    }

    public String getDescription() {
        return this.description;
    }

    public String getVersion() {
        return this.version;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.version, this.description);
    }

    /**
     * Changing either field changes hashCode, so an instance must not be modified while it is held
     * in a hash-based collection.
     */
    public void setDescription(String str) {
        this.description = str;
    }

    public void setVersion(String str) {
        this.version = str;
    }

    @Override
    public String toString() {
        return "DeviceVersion{version='" + this.version + '\'' + ", description='" + this.description + '\'' + '}';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.version);
        out.writeString(this.description);
    }
}
