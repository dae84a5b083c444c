/*
 * Base for a discovered Miracast sink, built by create from a WifiDisplayWrapper and a type code,
 * with subclasses supplying id, MAC, port, connection state and disconnect. Capability bits
 * accumulate, and equals and hashCode both rest on display name, capability, MAC and device type.
 */
package com.hihonor.android.zenravik.miracast;

import app.reflect.WifiDisplayWrapper;
import zenravik.linkspeed.DisplayAdapter;
import zenravik.linkspeed.ReflectiveDisplay;

public abstract class MiracastDisplay {
    protected int capability;

    protected String name = "";

    protected int deviceType = 0;

    protected String port = "";


    protected int deviceId = -1;
    /**
     * Types 50000 and 50001 pick the two subclasses; any other type returns null, so callers must
     * check the result.
     */
    public static MiracastDisplay create(int type, WifiDisplayWrapper device) {
        if (type == 50000) {
            return new ReflectiveDisplay(device);
        }
        if (type == 50001) {
            return new DisplayAdapter(device);
        }
        return null;
    }

    /**
     * Bits are ORed in and never cleared here: adding 4 then 8 leaves 12.
     */
    public final void addCapability(int capabilities) {
        this.capability |= capabilities;
    }

    public final int getCapability() {
        return this.capability;
    }

    /**
     * Because capability is compared, the same sink before and after addCapability is no longer
     * equal; isSameDevice compares only MAC and device id for that case.
     */
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof MiracastDisplay)) {
            return false;
        }
        MiracastDisplay to = (MiracastDisplay)object;
        if (!getDisplayName().equals(to.getDisplayName()) || this.capability != to.capability ||
                !getMacAddress().equals(to.getMacAddress()) || this.deviceType != to.deviceType)
            return false;
        return true;
    }

    public abstract String getDeviceId();

    public final int getDeviceType() {
        return this.deviceType;
    }
    /**
     * Type 2 shows the stored name; every other type shows its device id instead.
     */
    public final String getDisplayName() {
        if (this.deviceType == 2)
            return this.name;
        return getDeviceId();
    }

    public abstract int getPort();

    /**
     * Uses the same four fields as equals, so equal displays hash alike.
     */
    public final int hashCode() {
        return 0 + this.capability + ((getDisplayName() == null) ? 0 : (getDisplayName().hashCode() >> 2)) + ((getMacAddress() == null) ? 0 : (getMacAddress().hashCode() >> 2)) + this.deviceType + 527;
    }

    public abstract boolean isConnected();

    public abstract void setCapability(int capability);

    public abstract void setDisplayName(String displayName);

    public final String getName() {
        return this.name;
    }

    public final boolean isSameDevice(MiracastDisplay d) {
        if (d == null)
            return false;
        return (d.getMacAddress().equals(getMacAddress()) && d
                .getDeviceId().equals(getDeviceId()));
    }

    public abstract String getMacAddress();

    public abstract void disconnect();

    public String toString() {
        return "MiraCastDisplay[ capability:" + this.capability + ", deviceType:" + this.deviceType + "]";
    }
}
