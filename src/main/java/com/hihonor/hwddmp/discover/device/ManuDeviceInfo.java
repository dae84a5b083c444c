package com.hihonor.hwddmp.discover.device;

import app.keys.HwReflectUtil;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.hwddmp.discover.ConnectAddr;
import com.hihonor.hwddmp.discover.DeviceInfo;
import com.hihonor.hwddmp.discover.DeviceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device info carrying manufacturer product ids; everything else is read from a wrapped device info.
 */
public class ManuDeviceInfo extends DeviceInfo {
    /**
     * The constant CREATOR.
     */
    public static final Creator CREATOR = new Creator() {
        // Reads the JSON-then-list layout that writeToParcel produces.
        public ManuDeviceInfo createFromParcel(Parcel source) {
            return new ManuDeviceInfo(source);
        }

        public ManuDeviceInfo[] newArray(int size) {
            return new ManuDeviceInfo[size];
        }
    };
    private static final String TAG = "ManuDeviceInfo";
    /**
     * The three ids stay null when the JSON read fails.
     */
    private String mProductId;
    private String mSubProductId;
    private String mManuProductId;
    /**
     * Every delegating method dereferences this. The Parcel constructor assigns the unparcelled
     * info; the no-arg constructor assigns an empty one.
     */
    private DeviceInfo mDeviceInfo;

    ManuDeviceInfo() {
        this.mDeviceInfo = new DeviceInfo.DeviceInfoBuilder().build();
    }

    /**
     * Instantiates a new Manu device info.
     *
     * @param inputParcel the input parcel
     */
    protected ManuDeviceInfo(Parcel inputParcel) {
        HwReflectUtil.logInfo(TAG, "create from Parcel");

        try {
            // The layout is one JSON string holding the three ids, then a one-element list with
            // the wrapped DeviceInfo. Both reads must stay in this order.
            String outCome = inputParcel.readString();
            JSONObject object = new JSONObject(outCome);
            // getString throws on a missing key, so ids are set in order up to the first missing
            // one. For example, without SubProductId only mProductId is set.
            this.mProductId = object.getString("ProductId");
            this.mSubProductId = object.getString("SubProductId");
            this.mManuProductId = object.getString("ManuProductId");
        } catch (JSONException e) {
            // The failure is logged and swallowed. The list is still read next, so the parcel
            // position stays aligned.
            HwReflectUtil.logError(TAG, "create from Parcel failed");
        }

        ArrayList deviceInfos = new ArrayList(1);
        // The DeviceInfo class loader lets readList find DeviceInfo and its subclasses when
        // unparcelling.
        inputParcel.readList(deviceInfos, DeviceInfo.class.getClassLoader());
        // Only the first element is kept; writeToParcel always writes exactly one.
        this.mDeviceInfo = (DeviceInfo) deviceInfos.get(0);
    }

    /**
     * Add connect addr.
     *
     * @param ConnectAddr the connect addr
     */
    @Deprecated
    public void addConnectAddr(ConnectAddr ConnectAddr) {
        // Changes go to the wrapped info; this object holds no address list of its own.
        this.mDeviceInfo.addConnectAddr(ConnectAddr);
    }

    /**
     * Describe contents int.
     *
     * @return the int
     */
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Gets auth code id.
     *
     * @return the auth code id
     */
    @Deprecated
    public String getAuthCodeId() {
        return this.mDeviceInfo.getAuthCodeId();
    }

    /**
     * Gets broadcast seq num.
     *
     * @return the broadcast seq num
     */
    @Deprecated
    public byte getBroadcastSeqNum() {
        return this.mDeviceInfo.getBroadcastSeqNum();
    }

    /**
     * Gets bth basic features.
     *
     * @return the bth basic features
     */
    @Deprecated
    public byte getBthBasicFeatures() {
        return this.mDeviceInfo.getBthBasicFeatures();
    }

    /**
     * Gets capability list.
     *
     * @return the capability list
     */
    public List getCapabilityList() {
        return this.mDeviceInfo.getCapabilityList();
    }

    /**
     * Gets charging box power.
     *
     * @return the charging box power
     */
    @Deprecated
    public byte getChargingBoxPower() {
        return this.mDeviceInfo.getChargingBoxPower();
    }

    /**
     * Gets cloud dev id.
     *
     * @return the cloud dev id
     */
    @Deprecated
    public String getCloudDevId() {
        return this.mDeviceInfo.getCloudDevId();
    }

    /**
     * Gets connect addrs.
     *
     * @return the connect addrs
     */
    public List getConnectAddrs() {
        return this.mDeviceInfo.getConnectAddrs();
    }

    /**
     * Gets connected device num.
     *
     * @return the connected device num
     */
    @Deprecated
    public byte getConnectedDeviceNum() {
        return this.mDeviceInfo.getConnectedDeviceNum();
    }

    /**
     * Gets cust data map.
     *
     * @return the cust data map
     */
    public HashMap getCustDataMap() {
        return this.mDeviceInfo.getCustDataMap();
    }

    /**
     * Gets dev id hash.
     *
     * @return the dev id hash
     */
    public String getDevIdHash() {
        return this.mDeviceInfo.getDevIdHash();
    }

    /**
     * Gets device name.
     *
     * @return the device name
     */
    @Deprecated
    public String getDeviceName() {
        return this.mDeviceInfo.getDeviceName();
    }

    /**
     * Gets device type.
     *
     * @return the device type
     */
    public DeviceType getDeviceType() {
        return this.mDeviceInfo.getDeviceType();
    }

    /**
     * Get dual mode device code byte [ ].
     *
     * @return the byte [ ]
     */
    @Deprecated
    public byte[] getDualModeDeviceCode() {
        return this.mDeviceInfo.getDualModeDeviceCode();
    }

    /**
     * Gets exist root key idx.
     *
     * @return the exist root key idx
     */
    @Deprecated
    public String getExistRootKeyIdx() {
        return this.mDeviceInfo.getExistRootKeyIdx();
    }

    /**
     * Gets hw account hash.
     *
     * @return the hw account hash
     */
    public String getHwAccountHash() {
        return this.mDeviceInfo.getHwAccountHash();
    }

    /**
     * Gets iconnect.
     *
     * @return the iconnect
     */
    @Deprecated
    public byte getIconnect() {
        return this.mDeviceInfo.getIconnect();
    }

    /**
     * Gets left ear battery.
     *
     * @return the left ear battery
     */
    @Deprecated
    public byte getLeftEarBattery() {
        return this.mDeviceInfo.getLeftEarBattery();
    }

    /**
     * Gets macro adv power.
     *
     * @return the macro adv power
     */
    @Deprecated
    public byte getMacroAdvPower() {
        return this.mDeviceInfo.getMacroAdvPower();
    }

    /**
     * Gets manu product id.
     *
     * @return the manu product id
     */
    public String getManuProductId() {
        // The three product ids are held here, not in the wrapped info.
        return this.mManuProductId;
    }

    /**
     * Gets max connect num.
     *
     * @return the max connect num
     */
    @Deprecated
    public byte getMaxConnectNum() {
        return this.mDeviceInfo.getMaxConnectNum();
    }

    /**
     * Gets max paired num.
     *
     * @return the max paired num
     */
    @Deprecated
    public byte getMaxPairedNum() {
        return this.mDeviceInfo.getMaxPairedNum();
    }

    /**
     * Get model id byte [ ].
     *
     * @return the byte [ ]
     */
    @Deprecated
    public byte[] getModelId() {
        return this.mDeviceInfo.getModelId();
    }

    /**
     * Gets near discovery device type.
     *
     * @return the near discovery device type
     */
    @Deprecated
    public int getNearDiscoveryDeviceType() {
        return this.mDeviceInfo.getNearDiscoveryDeviceType();
    }

    /**
     * Gets net protocol type.
     *
     * @return the net protocol type
     */
    @Deprecated
    public byte getNetProtocolType() {
        return this.mDeviceInfo.getNetProtocolType();
    }

    /**
     * Get new model id byte [ ].
     *
     * @return the byte [ ]
     */
    @Deprecated
    public byte[] getNewModelId() {
        return this.mDeviceInfo.getNewModelId();
    }

    /**
     * Get paired device id byte [ ].
     *
     * @return the byte [ ]
     */
    @Deprecated
    public byte[] getPairedDeviceId() {
        return this.mDeviceInfo.getPairedDeviceId();
    }

    /**
     * Gets paired device num.
     *
     * @return the paired device num
     */
    @Deprecated
    public byte getPairedDeviceNum() {
        return this.mDeviceInfo.getPairedDeviceNum();
    }

    /**
     * Gets product id.
     *
     * @return the product id
     */
    public String getProductId() {
        return this.mProductId;
    }

    /**
     * Gets publish name.
     *
     * @return the publish name
     */
    public String getPublishName() {
        return this.mDeviceInfo.getPublishName();
    }

    /**
     * Gets right ear battery.
     *
     * @return the right ear battery
     */
    @Deprecated
    public byte getRightEarBattery() {
        return this.mDeviceInfo.getRightEarBattery();
    }

    /**
     * Gets rssi.
     *
     * @return the rssi
     */
    @Deprecated
    public byte getRssi() {
        return this.mDeviceInfo.getRssi();
    }

    /**
     * Gets sub model id.
     *
     * @return the sub model id
     */
    @Deprecated
    public byte getSubModelId() {
        return this.mDeviceInfo.getSubModelId();
    }

    /**
     * Gets sub product id.
     *
     * @return the sub product id
     */
    public String getSubProductId() {
        return this.mSubProductId;
    }

    /**
     * Gets total battery.
     *
     * @return the total battery
     */
    @Deprecated
    public byte getTotalBattery() {
        return this.mDeviceInfo.getTotalBattery();
    }

    /**
     * Get custdata byte [ ].
     *
     * @return the byte [ ]
     */
    @Deprecated
    public byte[] getmCustdata() {
        return this.mDeviceInfo.getmCustdata();
    }

    /**
     * Get device icon byte [ ].
     *
     * @return the byte [ ]
     */
    @Deprecated
    public byte[] getmDeviceIcon() {
        return this.mDeviceInfo.getmDeviceIcon();
    }

    /**
     * Sets connect addrs.
     *
     * @param connectAddrs the connect addrs
     */
    @Deprecated
    public void setConnectAddrs(List connectAddrs) {
        this.mDeviceInfo.setConnectAddrs(connectAddrs);
    }

    /**
     * Sets cust data map.
     *
     * @param custDataMap the cust data map
     */
    @Deprecated
    public void setCustDataMap(HashMap custDataMap) {
        this.mDeviceInfo.setCustDataMap(custDataMap);
    }

    /**
     * To string string.
     *
     * @return the string
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceInfo{");
        sb.append("mDevIdHash='").append(this.mDeviceInfo.getDevIdHash()).append("', ");
        sb.append("mDeviceType=").append(this.mDeviceInfo.getDeviceType()).append(", ");
        // Only the publish name's length is printed. For example, a seven-character name prints as
        // mDeviceName='7', and null prints as null.
        sb.append("mDeviceName='")
                .append(this.mDeviceInfo.getPublishName() == null ? "null" : Integer.valueOf(this.mDeviceInfo.getPublishName().length())).append("', ");
        sb.append("mProductId=").append(this.mProductId).append(", ");
        sb.append("mSubProductId=").append(this.mSubProductId).append(", ");
        sb.append("mManuProductId=").append(this.mManuProductId).append(", ");
        sb.append("mConnectAddrs=").append(this.mDeviceInfo.getConnectAddrs()).append(", ");
        sb.append("mCapabilityList=").append(this.mDeviceInfo.getCapabilityList());
        sb.append('}');
        return sb.toString();
    }

    /**
     * Write to parcel.
     *
     * @param dest  the dest
     * @param flags the flags
     */
    public void writeToParcel(Parcel dest, int flags) {
        try {
            JSONObject outCome = new JSONObject();
            // JSONObject.put with a null value removes the key instead of storing it. A null id is
            // therefore absent from the string and makes the reader's getString throw.
            outCome.put("ProductId", this.mProductId);
            outCome.put("SubProductId", this.mSubProductId);
            outCome.put("ManuProductId", this.mManuProductId);
            dest.writeString(outCome.toString());
        } catch (JSONException e) {
            HwReflectUtil.logError(TAG, "writeToParcel: failed");
            // An empty string still fills the slot the reader expects; parsing it fails there,
            // leaving all three ids null.
            dest.writeString("");
        }

        // Wrapped in a list so writeList records the element's class, which the reader needs to
        // recreate the right DeviceInfo type.
        ArrayList deviceInfos = new ArrayList(1);
        deviceInfos.add(this.mDeviceInfo);
        dest.writeList(deviceInfos);
    }

    /**
     * Add connect addr.
     *
     * @param index       the index
     * @param ConnectAddr the connect addr
     */
    @Deprecated
    public void addConnectAddr(int index, ConnectAddr ConnectAddr) {
        this.mDeviceInfo.addConnectAddr(index, ConnectAddr);
    }
}
