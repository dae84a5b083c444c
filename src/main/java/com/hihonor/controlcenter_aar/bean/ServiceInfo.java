package com.hihonor.controlcenter_aar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.controlcenter_aar.ParcelMapUtils;
import com.hihonor.controlcenter_aar.utils.AppUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parcelable record of one business and the devices connected to it. writeToParcel, the Parcel
 * constructor and readFromParcel must handle the same fields in the same order: two strings, three
 * ints, two strings, then the map.
 */
public class ServiceInfo implements Parcelable {

    /**
     * Android uses this field to rebuild instances from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ServiceInfo createFromParcel(Parcel parcel) {
            return new ServiceInfo(parcel);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };

    /**
     * 连接的设备id和name
     */
    private Map connectedDevIdNameMap;

    /**
     * 业务id
     */
    private String businessId;

    /**
     * 业务名称
     */
    private String businessName;

    /**
     * 业务状态
     */
    private int status;

    /**
     * 设备连接类型
     */
    private int physicalConnectType;

    /**
     * 分布式操作类型
     */
    private int businessConnectType;

    /**
     * 设备udid
     */
    private String deviceUdid;

    /**
     * 设备name
     */
    private String deviceName;

    /**
     * Instantiates a new Service info.
     */
    public ServiceInfo() {
        // Only this constructor guarantees a non-null map. The other two paths take whatever
        // ParcelMapUtils.readMap returns.
        connectedDevIdNameMap = new ConcurrentHashMap<>();
    }

    /**
     * Instantiates a new Service info.
     *
     * @param in the in
     */
    public ServiceInfo(final Parcel in) {
        // Reads fields in exactly the writeToParcel order; any mismatch shifts every later field.
        businessId = in.readString();
        businessName = in.readString();
        status = in.readInt();
        physicalConnectType = in.readInt();
        businessConnectType = in.readInt();
        deviceUdid = in.readString();
        deviceName = in.readString();
        // Read last because writeToParcel writes the map last with Parcel.writeMap, so readMap has
        // to consume that format.
        connectedDevIdNameMap = ParcelMapUtils
            .readMap(in, getClass().getClassLoader());
    }

    /**
     * Describe contents int.
     *
     * @return the int
     */
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Gets business connect type.
     *
     * @return the business connect type
     */
    public int getBusinessConnectType() {
        return businessConnectType;
    }

    /**
     * Gets businessId.
     *
     * @return the businessId
     */
    public String getBusinessId() {
        return businessId;
    }

    /**
     * Gets business name.
     *
     * @return the business name
     */
    public String getBusinessName() {
        return businessName;
    }

    /**
     * getConnectedDevIdNameMap
     *
     * @return Map
     */
    public Map getConnectedDevIdNameMap() {
        return connectedDevIdNameMap;
    }

    /**
     * Gets device name.
     *
     * @return the device name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Gets device udid.
     *
     * @return the device udid
     */
    public String getDeviceUdid() {
        return deviceUdid;
    }

    /**
     * Gets physical connect type.
     *
     * @return the physical connect type
     */
    public int getPhysicalConnectType() {
        return physicalConnectType;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Reads the fields from a parcel.
     *
     * @param in the parcel to read from
     */
    public void readFromParcel(final Parcel in) {
        // Uses the same order as the Parcel constructor; change both together with writeToParcel.
        businessId = in.readString();
        businessName = in.readString();
        status = in.readInt();
        physicalConnectType = in.readInt();
        businessConnectType = in.readInt();
        deviceUdid = in.readString();
        deviceName = in.readString();
        connectedDevIdNameMap = ParcelMapUtils
            .readMap(in, getClass().getClassLoader());
    }

    /**
     * setBusinessConnectType
     *
     * @param businessConnectType businessConnectType
     */
    public void setBusinessConnectType(final int businessConnectType) {
        this.businessConnectType = businessConnectType;
    }

    /**
     * Sets businessId.
     *
     * @param businessId the businessId
     */
    public void setBusinessId(final String businessId) {
        this.businessId = businessId;
    }

    /**
     * Sets business name.
     *
     * @param businessName the businessName
     */
    public void setBusinessName(final String businessName) {
        this.businessName = businessName;
    }

    /**
     * setConnectedDevIdNameMap
     *
     * @param connectedDevIdNameMap connectedDevIdNameMap
     */
    public void setConnectedDevIdNameMap(final Map connectedDevIdNameMap) {
        // Keeps the given map itself, not a copy. Null is accepted but makes toString throw.
        this.connectedDevIdNameMap = connectedDevIdNameMap;
    }

    /**
     * Sets device name.
     *
     * @param deviceName the deviceName
     */
    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Sets device udid.
     *
     * @param deviceUdid the deviceUdid
     */
    public void setDeviceUdid(final String deviceUdid) {
        this.deviceUdid = deviceUdid;
    }

    /**
     * setPhysicalConnectType
     *
     * @param physicalConnectType physicalConnectType
     */
    public void setPhysicalConnectType(final int physicalConnectType) {
        this.physicalConnectType = physicalConnectType;
    }

    /**
     * setStatus
     *
     * @param status status
     */
    public void setStatus(final int status) {
        this.status = status;
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        // The udid and device name are masked, while businessId and businessName are printed as
        // is. Only the size of the map is shown.
        return "ServiceInfo{" + "businessId='" + businessId + '\''
            + ", businessName='" + businessName + '\'' + ", status=" + status
            + ", deviceUdid='" + AppUtils.getPrivacyPrint(
            deviceUdid) + '\'' + ", deviceName='" + AppUtils
            .getPrivacyPrint(deviceName) + '\''
            + ", physicalConnectType=" + physicalConnectType
            + ", businessConnectType=" + businessConnectType
            + ", connectedDevIdNameMap: " + connectedDevIdNameMap.size()
            + '}';
    }

    /**
     * Write to parcel.
     *
     * @param parcel the parcel to be written to.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or {@link Parcelable#PARCELABLE_ELIDE_DUPLICATES}.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // The field order here defines the format that both readers consume. flags is not used.
        parcel.writeString(businessId);
        parcel.writeString(businessName);
        parcel.writeInt(status);
        parcel.writeInt(physicalConnectType);
        parcel.writeInt(businessConnectType);
        parcel.writeString(deviceUdid);
        parcel.writeString(deviceName);
        parcel.writeMap(connectedDevIdNameMap);
    }
}
