/*
 * Carries one device change event across a Parcel: a node id, a cloud id, a DeviceChangeType and a
 * Parcelable payload that describes the change. Callers build it with the no-argument constructor
 * and chain the setters, each of which returns this. writeToParcel writes the four fields in a
 * fixed order, and the protected Parcel constructor reads them back in that same order, so the two
 * must change together. The nested enum is written as its ordinal int, so reordering or inserting
 * constants changes what existing readers decode.
 */
package com.hihonor.devicemanager.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 各类信息变更封装
 */
public class DeviceChangeNotification implements Parcelable {
    /**
     * Because the Creator type is raw, this createFromParcel is the untyped overload. It delegates
     * to the protected Parcel constructor, and newArray returns an array of nulls of the requested
     * length.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public DeviceChangeNotification createFromParcel(Parcel p) {
            return new DeviceChangeNotification(p);
        }

        @Override
        public DeviceChangeNotification[] newArray(int nArraySize) {
            return new DeviceChangeNotification[nArraySize];
        }
    };

    private String nodeId;

    private String cloudId;

    private DeviceChangeType changeType;

    /**
     * The payload is any Parcelable whose meaning depends on changeType. Other Parcelables in this
     * package, such as OnlineStatusChangeInfo, ProfileChangeInfo or RegisterInfo, can be stored
     * here.
     */
    private Parcelable notificationInfo;

    public DeviceChangeNotification() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DeviceChangeType getChangeType() {
        return changeType;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public Parcelable getNotificationInfo() {
        return notificationInfo;
    }

    public DeviceChangeNotification setChangeType(DeviceChangeType deviceChangeType) {
        changeType = deviceChangeType;
        return this;
    }

    public DeviceChangeNotification setCloudId(String cloudId) {
        this.cloudId = cloudId;
        return this;
    }

    public DeviceChangeNotification setNodeId(String nodeId) {
        this.nodeId = nodeId;
        return this;
    }

    public DeviceChangeNotification setNotificationInfo(Parcelable notificationInfo) {
        this.notificationInfo = notificationInfo;
        return this;
    }

    @Override
    public void writeToParcel(Parcel p, int i) {
        p.writeString(nodeId);
        p.writeString(cloudId);
        // Flags are passed as 0 instead of the incoming i; the enum's writeToParcel ignores them
        // anyway. A null changeType or payload is written as a null marker and reads back as null.
        p.writeParcelable(changeType, 0);
        p.writeParcelable(notificationInfo, 0);
    }

    protected DeviceChangeNotification(Parcel p) {
        nodeId = p.readString();
        cloudId = p.readString();
        // This class's loader resolves the class names that writeParcelable recorded, so the
        // payload's concrete class must be loadable through it.
        changeType = p.readParcelable(getClass().getClassLoader());
        notificationInfo = p.readParcelable(getClass().getClassLoader());
    }

    /**
     * Type of data change notification
     */
    public enum DeviceChangeType implements Parcelable {
        /**
         * 设备在线状态改变
         */
        DeviceOnlineStatusChange,
        /**
         * 设备注册状态改变
         */
        DeviceRegisterChange,
        /**
         * 设备去注册状态改变
         */
        DeviceUnregisterChange,
        /**
         * 设备的属性发生了改变
         */
        DeviceProfileChange,
        /**
         * 子设备模块化子服务准备完成
         */
        ServiceReady,
        /**
         * 本端设备的NodeId改变通知
         */
        LocalDeviceNodeIdChange,
        /**
         * 设备OTA 状态实时更新
         */
        DeviceOtaStatusChanged,
        /**
         * 设备OTA超时，升级服务异常通知
         */
        DeviceOtaDownloadTimeoutChanged,
        /**
         * 设备检测到新版本的通知
         */
        DeviceOtaNewVersionChanged,
        /**
         * 模组升级新版本通知
         */
        DeviceOtaMCUNewVersionChanged,
        /**
         * 设备OTA 自动下载升级通知
         */
        DeviceOtaAutoSwitchChanged,
        /**
         * 设备升级进度实时更新
         */
        DeviceOtaProgressChanged,
        /**
         * 设备名称变化
         */
        DeviceNameChanged,
        /**
         * 设备状态（站立卧倒等）变化
         */
        DeviceStatusChanged,
        /**
         * 设备特征变化
         */
        DeviceCharacteristicChange;

        /**
         * Decodes the ordinal written by writeToParcel below. There are 15 constants (indices 0 to
         * 14), so a value of 15 or more, such as one from a sender with a longer list, yields
         * null. That means getChangeType can return null after unparcelling.
         */
        public static final Creator<DeviceChangeType> CREATOR = new Creator<DeviceChangeType>() {
            @Override
            public DeviceChangeType createFromParcel(Parcel p) {
                int ordinal = p.readInt();
                if (ordinal >= DeviceChangeType.values().length) {
                    return null;
                }
                return DeviceChangeType.values()[ordinal];
            }

            @Override
            public DeviceChangeType[] newArray(int size) {
                return new DeviceChangeType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel p, int i) {
            // Only the position is written, so constant order is the wire format. Adding a
            // constant anywhere but the end shifts every later value for peers compiled against
            // the old list.
            p.writeInt(ordinal());
        }
    }
}
