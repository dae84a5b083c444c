/*
 * Models one discovered peer device as a mutable record holding identity, connection state, timing
 * values and a map of per-transport DeviceInfo. Equality uses uuid, name, address and the
 * DeviceInfo map, while hashing uses uuid, name and the map. Instances therefore work as hash keys
 * only while those fields stay unchanged. The payload bytes are guarded by the instance lock:
 * setPayload, getPayload and clearPayload all synchronize, copy on the way in and out, and zero
 * old contents before replacement.
 */
package device;

import android.text.TextUtils;

import app.keys.HwReflectUtil;

import com.hihonor.hwddmp.discover.ConnectType;
import com.hihonor.hwddmp.discover.DeviceInfo;

import java.util.HashMap;
import java.util.Objects;

public final class TorriNiaDevice {
    private String address;
    private String alias;
    private int capability;
    private int category;
    /**
     * Holds one DeviceInfo per ConnectType the device is known on; it is created empty in the
     * constructor and exposed live by getDeviceInfo.
     */
    private HashMap<ConnectType, DeviceInfo> deviceInfo;
    private int deviceType;
    private String message;
    private String model;
    private String name;
    private byte[] payload = new byte[0];
    private String pairingCode = null;
    private boolean paired = false;
    private String secret;
    private long startTime;
    private String serial;
    private int status = 0;
    private int subDeviceType;
    private long timestamp;
    private long ttl;
    private String uuid;
    private int deviceFlag = 0;
    private long disconnectTime;
    private boolean normalDisconnect;
    private long foundTime;

    /**
     * New devices start with capability 32, subDeviceType 0, an empty message and no connect
     * types, so getConnectionType returns unknown until a DeviceInfo is added.
     */
    public TorriNiaDevice(int deviceType, int category, String name, String uuid, String model) {
        this.name = name;
        this.uuid = uuid;
        this.deviceType = deviceType;
        this.model = model;
        this.category = category;
        this.subDeviceType = 0;
        this.message = "";
        this.capability = 32;
        this.deviceInfo = new HashMap<>();
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getIpAddress() {
        return this.address;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSubDeviceType(int subDeviceType) {
        this.subDeviceType = subDeviceType;
    }

    public final void setDeviceType() {
        this.deviceType = 7;
    }

    public final void setTtl(long liveTime) {
        this.ttl = liveTime;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setUuid(String udid) {
        this.uuid = udid;
    }

    public final void setPaired(boolean paired) {
        this.paired = paired;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final void setPairingCode(String pairingCode) {
        this.pairingCode = pairingCode;
    }

    public final void setSerial(String serial) {
        this.serial = serial;
    }

    // The start time is only recorded once.
    public final void setStartTime(long startTime) {
        // A zero value counts as unset, so the first nonzero time sticks. For example,
        // setStartTime(100) then setStartTime(200) leaves 100, while setStartTime(0) leaves the
        // field open for a later call.
        if (this.startTime == 0) {
            this.startTime = startTime;
        }
    }

    public final void setAlias(String alias) {
        this.alias = alias;
    }

    public final synchronized void setPayload(byte[] payload) {
        if (payload != null) {
            // Null arrays and arrays shorter than 16 bytes are ignored, and the previous payload
            // is kept; for example, an 8-byte array leaves an earlier 32-byte payload untouched.
            if (payload.length >= 16) {
                // The old bytes are zeroed before the reference is replaced. The new bytes are
                // copied, so later changes to the caller's array do not reach this object.
                clearPayload();
                int payLoadLen = payload.length;
                this.payload = new byte[payLoadLen];
                System.arraycopy(payload, 0, this.payload, 0, payLoadLen);
            }
        }
    }

    public final void resetStatus() {
        this.status = 0;
    }

    public final long getDisconnectTime() {
        return this.disconnectTime;
    }

    public final void setDisconnectTime(long disconnectTime) {
        this.disconnectTime = disconnectTime;
    }

    public final boolean isDisconnectNormally() {
        return this.normalDisconnect;
    }

    public final void setNormalDisconnect(boolean normalDisconnect) {
        this.normalDisconnect = normalDisconnect;
    }

    public final void setFoundTime(long foundTime) {
        this.foundTime = foundTime;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final String getSecret() {
        return this.secret;
    }

    public final int getCapability() {
        return this.capability;
    }

    public final int getDeviceFlag() {
        return this.deviceFlag;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Returns the internal map itself, not a copy, so changes made through it alter equals,
     * hashCode and getConnectionType.
     */
    public final HashMap<ConnectType, DeviceInfo> getDeviceInfo() {
        return this.deviceInfo;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof TorriNiaDevice)) {
            return false;
        }
        TorriNiaDevice device = (TorriNiaDevice) obj;
        // Requires this side's uuid and name to be non-null and equal to the other's. Address and
        // the DeviceInfo map are compared with Objects.equals, so two nulls count as equal.
        if (this.uuid == null || !this.uuid.equals(device.uuid) || this.name == null || !this.name.equals(device.name) || !Objects.equals(this.address, device.address) || !Objects.equals(this.deviceInfo, device.deviceInfo)) {
            return false;
        }
        return true;
    }

    public final String getName() {
        return this.name;
    }

    public final int getSubDeviceType() {
        return this.subDeviceType;
    }

    public final int getDeviceType() {
        return this.deviceType;
    }

    public final int hashCode() {
        // Sums the hashes of uuid, name and the DeviceInfo map, skipping nulls. Address is left
        // out, which still keeps equal devices hashing equally because equals checks it in
        // addition.
        int result = 0;
        if (this.uuid != null) {
            result = 0 + this.uuid.hashCode();
        }
        if (this.name != null) {
            result += this.name.hashCode();
        }
        if (this.deviceInfo != null) {
            return result + this.deviceInfo.hashCode();
        }
        return result;
    }

    public final String getConnectionType() {
        if (this.deviceInfo == null) {
            return "";
        }
        // Checks LAN, then BLE, then COAP, so a device known over both BLE and COAP reports BLE.
        if (this.deviceInfo.containsKey(ConnectType.LAN)) {
            return "LAN";
        }
        if (this.deviceInfo.containsKey(ConnectType.BLE)) {
            return "BLE";
        }
        if (this.deviceInfo.containsKey(ConnectType.COAP)) {
            return "COAP";
        }
        return "unknown";
    }

    public final long getTtl() {
        return this.ttl;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final boolean isPaired() {
        return this.paired;
    }

    public final String getModel() {
        return this.model;
    }

    public final int getCategory() {
        return this.category;
    }

    public final String getPairingCode() {
        return this.pairingCode;
    }

    public final String getSerial() {
        return this.serial;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final String getDisplayName() {
        // An empty or null alias falls back to the uuid.
        return TextUtils.isEmpty(this.alias) ? this.uuid : this.alias;
    }

    public final synchronized byte[] getPayload() {
        // Returns a copy, so callers cannot change the stored bytes or see a later clearPayload.
        return (byte[]) this.payload.clone();
    }

    public final String toString() {
        // The name passes through HwReflectUtil.maskLastTwo, and only the connect-type keys of
        // deviceInfo are printed, not their contents.
        return "TorriNiaDevice[ name: " + HwReflectUtil.maskLastTwo(this.name) + ",deviceType:" + this.deviceType + ", subDevType:" + this.subDeviceType + ", capability:" + this.capability + ", deviceInfo:" + this.deviceInfo.keySet() + "]";
    }

    public final int getStatus() {
        return this.status;
    }

    // Overwrites the current payload bytes with zeros.
    public final synchronized void clearPayload() {
        int payloadLen;
        if (this.payload != null && (payloadLen = this.payload.length) > 0) {
            // Keeps the array length, so getPayload afterwards returns that many zero bytes rather
            // than an empty array.
            System.arraycopy(new byte[payloadLen], 0, this.payload, 0, payloadLen);
        }
    }

    public final void setSecret(String secret) {
        this.secret = secret;
    }

    public final void setCapability(int capability) {
        this.capability = capability;
    }

    public final void setDeviceFlag(int deviceFlag) {
        this.deviceFlag = deviceFlag;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
