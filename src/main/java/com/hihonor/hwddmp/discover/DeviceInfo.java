package com.hihonor.hwddmp.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 远端设备描述
 */
public class DeviceInfo implements Parcelable, Cloneable {
    /**
     * Indexes into the parts of mDeviceName split on "::". For example, "Phone::P01::S2" gives
     * name "Phone", product ID "P01" and sub product ID "S2".
     */
    private static final int DEV_NAME = 0;
    private static final int PROD_ID = 1;
    private static final int SUB_PROD_ID = 2;
    /**
     * These are part counts, not indexes. WITH_PROD_ID has the same value as SUB_PROD_ID but means
     * a two-part name.
     */
    private static final int WITH_PROD_ID = 2;
    private static final int WITH_SUB_PROD_ID = 3;
    /*
     * 云上设备ID
     */
    private String cloudDevId;
    /*
     * 网络协议类型
     */
    private byte netProtocolType;
    /*
     * Hihonor Account Hash
     */
    private String mHwAccountHash;

    /*
     * 设备识别ID
     */
    private String mDevIdHash;

    /*
     * 设备类型
     */
    private DeviceType mDeviceType;

    /*
     * 认证的key本地设备的序号
     */
    private String existRootKeyIdx;

    /*
     * 认证码ID
     */
    private String authCodeId;

    /*
     * 设备名称
     */
    private String mDeviceName;

    /*
     * 设备ICON
     */
    private byte[] mDeviceIcon;

    /*
     * 设备支持连接的地址
     */
    private List<ConnectAddr> mConnectAddrs;

    /*
     * 设备支持的业务列表
     */
    private List<Capability> mCapabilityList;

    /*
     * 设备已经配对设备数量
     */
    private byte mPairedDeviceNum;

    /*
     * 支持配对设备的最大数量
     */
    private byte mMaxPairedNum;

    /*
     * 已经配对的设备ID
     */
    private byte[] mPairedDeviceId;

    /*
     * 设置近场发现设备的类型
     */
    private int mNearDiscoveryDeviceType;

    /**
     * 耳机左电池
     */
    private byte mLeftEarBattery;

    /**
     * 右电池
     */
    private byte mRightEarBattery;

    /**
     * 总电量
     */
    private byte mTotalBattery;

    /**
     * 充电仓电池
     */
    private byte mChargingBoxPower;

    /**
     * 修饰bit
     */
    private byte mIconnect;

    /**
     * 支持的最大双模设备数
     */
    private byte mMaxConnectNum;

    /**
     * 已经连接的设备数量
     */
    private byte mConnectedDeviceNum;

    /**
     * 宏观传播功率
     */
    private byte mMacroAdvPower;

    /**
     * 广播序号
     */
    private byte mBroadcastSeqNum;

    /**
     * 蓝牙基础操作系统特性位图，包含多种能力标识
     */
    private byte mBthBasicFeatures;

    /**
     * 双模设备码
     */
    private byte[] mDualModeDeviceCode;

    /*
     * 客户广播自定义数据
     */
    private HashMap<Capability, byte[]> mCustDataMap;
    /*
     * 自定义数据
     */
    private byte[] mCustdata;

    /**
     * MODELID
     */
    private byte[] mModeId;

    /**
     * NEW MODELID
     */
    private byte[] mNewModelId;

    /**
     * SUB MODELID
     */
    private byte mSubModelId;

    /**
     * RSSI
     */
    private byte mRssi;

    /**
     * Constructor
     */
    protected DeviceInfo() {
    }

    /**
     * add device connect address
     *
     * @param connectAddr device connect address
     */
    public void addConnectAddr(ConnectAddr connectAddr) {
        // The list is created on first add. A list given to setConnectAddrs or to the builder is
        // stored and changed directly, not copied.
        if (mConnectAddrs == null) {
            mConnectAddrs = new ArrayList<ConnectAddr>();
        }
        mConnectAddrs.add(connectAddr);
    }

    /**
     * add device connect address
     *
     * @param index       index
     * @param connectAddr device connect address
     */
    public void addConnectAddr(int index, ConnectAddr connectAddr) {
        if (mConnectAddrs == null) {
            mConnectAddrs = new ArrayList<ConnectAddr>();
        }
        // Follows List.add(int, E): index must be from 0 to the current size, or
        // IndexOutOfBoundsException is thrown.
        mConnectAddrs.add(index, connectAddr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!(obj instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo that = (DeviceInfo) obj;
        // Equality covers only the ID hash, account hash, type, name, connect addresses and
        // capability list. Battery, RSSI, model IDs and custom data are ignored. Keep this field
        // set the same as in hashCode.
        return !(!Objects.equals(mDevIdHash, that.mDevIdHash)
                || !Objects.equals(mHwAccountHash, that.mHwAccountHash)
                || mDeviceType != that.mDeviceType
                || !Objects.equals(mDeviceName, that.mDeviceName)
                || !Objects.equals(mConnectAddrs, that.mConnectAddrs)
                || !Objects.equals(mCapabilityList, that.mCapabilityList));
    }

    /*
     * 获取认证码ID
     */
    public String getAuthCodeId() {
        return authCodeId;
    }

    /**
     * get broadcast sequence number
     *
     * @return byte broadcast sequence number
     */
    public byte getBroadcastSeqNum() {
        return mBroadcastSeqNum;
    }

    /**
     * get bluetooth basic features
     *
     * @return byte bluetooth basic features
     */
    public byte getBthBasicFeatures() {
        return mBthBasicFeatures;
    }

    /**
     * get device capability list
     *
     * @return List device capability list
     */
    public List<Capability> getCapabilityList() {
        return mCapabilityList;
    }

    /**
     * get charing box battery
     *
     * @return byte charing box battery
     */
    public byte getChargingBoxPower() {
        return mChargingBoxPower;
    }

    /*
     * 获取云上设备ID
     */
    public String getCloudDevId() {
        return cloudDevId;
    }

    /**
     * get device connect address
     *
     * @return List device connect address
     */
    public List<ConnectAddr> getConnectAddrs() {
        return mConnectAddrs;
    }

    /**
     * get connected device number
     *
     * @return byte connected device number
     */
    public byte getConnectedDeviceNum() {
        return mConnectedDeviceNum;
    }

    /**
     * get customize data
     *
     * @return HashMap customize data
     */
    public HashMap<Capability, byte[]> getCustDataMap() {
        return mCustDataMap;
    }

    /**
     * get device identification code
     *
     * @return String device identification code
     */
    public String getDevIdHash() {
        return mDevIdHash;
    }

    /**
     * get device name
     *
     * @return device name
     */
    @Deprecated
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * get device type
     *
     * @return device type
     */
    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    /**
     * get dual mode device code
     *
     * @return the value is dual mode device code value
     */
    public byte[] getDualModeDeviceCode() {
        return mDualModeDeviceCode;
    }

    /*
     * 获取认证的key本地设备的序号
     */
    public String getExistRootKeyIdx() {
        return existRootKeyIdx;
    }

    /**
     * get hihonor account hash
     *
     * @return device hihonor account hash
     */
    public String getHwAccountHash() {
        return mHwAccountHash;
    }

    /**
     * get iconnect
     *
     * @return the value of mIconnect
     */
    public byte getIconnect() {
        return mIconnect;
    }

    /**
     * get Left ear battery
     *
     * @return byte Left ear battery
     */
    public byte getLeftEarBattery() {
        return mLeftEarBattery;
    }

    /**
     * get MacroAdvPower
     *
     * @return byte MacroAdvPower
     */
    public byte getMacroAdvPower() {
        return mMacroAdvPower;
    }

    /**
     * get manufacturer id
     *
     * @return String manufacturer id
     */
    public String getManuProductId() {
        return "";
    }

    /**
     * get max connect number
     *
     * @return byte max connect number
     */
    public byte getMaxConnectNum() {
        return mMaxConnectNum;
    }

    /**
     * get max paired device number
     *
     * @return byte  max paired device number
     */
    public byte getMaxPairedNum() {
        return mMaxPairedNum;
    }

    /**
     * get mode id
     *
     * @return mode id
     */
    public byte[] getModelId() {
        return mModeId;

    }

    /**
     * get near discovery device type
     *
     * @return mNearDiscoveryDeviceType mark device type for near discovery
     */
    public int getNearDiscoveryDeviceType() {
        return mNearDiscoveryDeviceType;
    }

    /*
     * 获取网络协议类型
     */
    public byte getNetProtocolType() {
        return netProtocolType;
    }

    /**
     * get new mode id
     *
     * @return new mode id
     */
    public byte[] getNewModelId() {
        return mNewModelId;
    }

    /**
     * pairedDeviceId
     *
     * @return array contain Paired Id
     */
    public byte[] getPairedDeviceId() {
        return mPairedDeviceId;
    }

    /**
     * get paired device number
     *
     * @return byte paired device number
     */
    public byte getPairedDeviceNum() {
        return mPairedDeviceNum;
    }

    /**
     * get Publish Name
     *
     * @return Publish Name
     */
    public String getPublishName() {
        if (mDeviceName == null) {
            return null;
        }
        // split drops trailing empty parts, so "Phone::" yields one part and the whole string is
        // returned.
        String[] devNames = mDeviceName.split("::");
        // Only two- or three-part names carry a product ID. Any other part count means the whole
        // string is the name.
        if (devNames.length == WITH_PROD_ID || devNames.length == WITH_SUB_PROD_ID) {
            return devNames[DEV_NAME];
        } else {
            return mDeviceName;
        }
    }

    /**
     * get product id
     *
     * @return String product id
     */
    public String getProductId() {
        if (mDeviceName == null) {
            return null;
        }
        String[] devNames = mDeviceName.split("::");
        if (devNames.length == WITH_PROD_ID || devNames.length == WITH_SUB_PROD_ID) {
            return devNames[PROD_ID];
        }
        return null;
    }

    /**
     * get right ear battery
     *
     * @return byte right ear battery
     */
    public byte getRightEarBattery() {
        return mRightEarBattery;
    }

    /**
     * get mRssi
     *
     * @return the value of mRssi
     */
    public byte getRssi() {
        return mRssi;
    }

    /**
     * get sub model id
     *
     * @return sub module id
     */
    public byte getSubModelId() {
        return mSubModelId;
    }

    /**
     * get sub product id
     *
     * @return String sub product id
     */
    public String getSubProductId() {
        if (mDeviceName == null) {
            return null;
        }
        String[] devNames = mDeviceName.split("::");
        // Only a three-part name carries a sub product ID. For example, "Phone::P01" returns null.
        if (devNames.length == WITH_SUB_PROD_ID) {
            return devNames[SUB_PROD_ID];
        }
        return null;
    }

    /**
     * get total battery
     *
     * @return total battery
     */
    public byte getTotalBattery() {
        return mTotalBattery;
    }

    /*
     * 获取自定义数据
     */
    public byte[] getmCustdata() {
        return mCustdata;
    }

    /**
     * get device icon
     *
     * @return the value is device icon
     */
    public byte[] getmDeviceIcon() {
        return mDeviceIcon;
    }

    @Override
    public int hashCode() {
        // Must hash exactly the fields that equals compares, or equal objects could hash
        // differently.
        return Objects.hash(mDevIdHash, mHwAccountHash, mDeviceType, mDeviceName,
                mConnectAddrs, mCapabilityList);
    }

    /**
     * SetConnectAddr
     *
     * @param connectAddrs connect addr list
     */
    public void setConnectAddrs(List<ConnectAddr> connectAddrs) {
        mConnectAddrs = connectAddrs;
    }

    /**
     * set custom data Map
     *
     * @param map custom data map
     */
    public void setCustDataMap(HashMap<Capability, byte[]> map) {
        mCustDataMap = map;
    }

    @Override
    public String toString() {
        // Prints only the length of the device name, not its text.
        return "DeviceInfo{"
                + "mDevIdHash='" + mDevIdHash
                + "', mDeviceType=" + mDeviceType
                + ", mDeviceName='"
                + ((mDeviceName == null) ? "null" : mDeviceName.length())
                + "', mConnectAddrs=" + mConnectAddrs
                + ", mCapabilityList=" + mCapabilityList
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the DeviceInfo(Parcel) constructor exactly. Only the ID hash,
        // account hash, type, name, both lists and custom data are written. Battery, RSSI, model
        // IDs and the other fields are not carried.
        dest.writeString(mDevIdHash);
        dest.writeString(mHwAccountHash);
        if (mDeviceType == null) {
            // -1 marks a null type, and the reader leaves mDeviceType null on -1.
            dest.writeInt(-1);
        } else {
            dest.writeInt(mDeviceType.getValue());
        }
        dest.writeString(mDeviceName);
        // A null list is read back as an empty list on the other side.
        dest.writeList(mConnectAddrs);
        dest.writeList(mCapabilityList);
        //写自定义数据
        if (mCustDataMap != null) {
            // Writes the count, then pairs of (key ordinal, bytes), with -1 for a null map. An
            // empty map writes 0, and the reader leaves the map null for that too.
            dest.writeInt(mCustDataMap.size());
            // Keys must be non-null Capability values and values must be byte[]. Other types fail
            // here with ClassCastException.
            for (Map.Entry<Capability, byte[]> entry : mCustDataMap.entrySet()) {
                // Keys travel as ordinals, so both sides need the same Capability constant order.
                dest.writeInt(entry.getKey().ordinal());
                dest.writeByteArray(entry.getValue());
            }
        } else {
            dest.writeInt(-1);
        }
    }

    /**
     * Constructor
     *
     * @param in in
     */
    protected DeviceInfo(Parcel in) {
        mDevIdHash = in.readString();
        mHwAccountHash = in.readString();
        int tempDeviceType = in.readInt();
        if (tempDeviceType != -1) {
            // Only the low 8 bits of the written value are passed on as the type byte.
            mDeviceType = DeviceType.fromValue((byte) (tempDeviceType & 0xFF));
        }
        mDeviceName = in.readString();
        // Always null in a freshly constructed object. readList appends into the new list.
        if (mConnectAddrs == null) {
            mConnectAddrs = new ArrayList<ConnectAddr>();
        }
        in.readList(mConnectAddrs, ConnectAddr.class.getClassLoader());
        if (mCapabilityList == null) {
            mCapabilityList = new ArrayList<Capability>();
        }
        in.readList(mCapabilityList, Capability.class.getClassLoader());
        //读自定义数据
        int capLens = in.readInt();
        // A count outside 1 to the number of Capability constants, including -1 and 0, leaves
        // mCustDataMap null.
        if (capLens > 0 && capLens <= Capability.values().length) {
            mCustDataMap = new HashMap<Capability, byte[]>();
            for (int i = 0; i < capLens; i++) {
                int index = in.readInt();
                // Only ordinals within the Capability range are stored.
                if (index >= 0 && index < Capability.values().length) {
                    mCustDataMap.put(Capability.values()[index], in.createByteArray());
                }
            }
        }
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public DeviceInfo clone() {
        DeviceInfo info = null;
        try {
            // super.clone copies fields by reference, so the lists, arrays and custom map are
            // shared with the original.
            info = (DeviceInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so this path is not expected. If it is reached,
            // null is returned.
            Log.d("DeviceInfo", "Clone not support");
        }
        return info;
    }

    /**
     * builder of device info
     */
    public static final class DeviceInfoBuilder {
        /**
         * Every build() call returns this same instance, so setters called after build() change
         * the already returned object.
         */
        DeviceInfo info = new DeviceInfo();

        public DeviceInfoBuilder() {

        }

        /**
         * set device identity hash
         *
         * @param devIdHash device identity hash
         */
        public void setDevIdHash(String devIdHash) {
            info.mDevIdHash = devIdHash;
        }

        /**
         * set  device name
         *
         * @param deviceName device name
         */
        public void setDeviceName(String deviceName) {
            // A new name without "::" keeps the product and sub product IDs already stored. For
            // example, stored "A::P01" plus new "B" gives "B::P01". A null name, a name containing
            // "::", a stored name without "::", or a stored name that does not split into two or
            // three parts (such as "A::") is replaced outright.
            if (deviceName == null || deviceName.contains("::") || info.mDeviceName == null
                    || !info.mDeviceName.contains("::")) {
                info.mDeviceName = deviceName;
                return;
            }
            String[] devNames = info.mDeviceName.split("::");
            if (devNames.length == WITH_PROD_ID) {
                info.mDeviceName = deviceName + "::" + devNames[PROD_ID];
            } else if (devNames.length == WITH_SUB_PROD_ID) {
                String subProductId = devNames[SUB_PROD_ID];
                info.mDeviceName = deviceName + "::" + devNames[PROD_ID] + "::" + subProductId;
            } else {
                info.mDeviceName = deviceName;
            }
        }

        /**
         * set device type as smart tv
         */
        public void setSmartTvType() {
            info.mDeviceType = DeviceType.SMART_TV;
        }

        /**
         * set device connect address list
         *
         * @param connectAddrs connect address list
         */
        public void setConnectAddrs(LinkedList<ConnectAddr> connectAddrs) {
            // Stored by reference, so later changes to the caller's list show up here.
            info.mConnectAddrs = connectAddrs;
        }

        /**
         * set capability list
         *
         * @param capabilityList capability list
         */
        public void setCapabilityList(LinkedList<Capability> capabilityList) {
            info.mCapabilityList = capabilityList;
        }

        /**
         * set custom data
         *
         * @param custDataMap custom data
         */
        public void setCustDataMap(HashMap<Capability, byte[]> custDataMap) {
            info.mCustDataMap = custDataMap;
        }

        /**
         * build deviceinfo
         *
         * @return deviceinfo
         */
        public DeviceInfo build() {
            return info;
        }
    }
}
